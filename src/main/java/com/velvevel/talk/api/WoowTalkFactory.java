/*
 * Loads the native library once when the class is first used, then hands out IWoowTalk instances
 * and one shared native crash handler. GetNewInstance remembers the thread of its first call and
 * throws on any later call from a different thread, so every instance is created on that one
 * thread. Both static fields are shared by all callers.
 */
package com.velvevel.talk.api;

import android.content.Context;
import android.util.Log;

import com.velvevel.talk.api.impl.WoowTalkImpl;
import com.velvevel.talk.crashhandler.NativeCrashHandlerImpl;

public class WoowTalkFactory
{
    static private Thread                                 parent_thread;
    static private INativeCrashHandler                    native_crash_handler_;
    
    /**
     * A load failure is only logged, not rethrown, so class initialization still succeeds even
     * when the library is absent.
     */
    static
    {
        // Loading the woowtalk native library
        try
        {
            Log.i("JNI", "Trying to load libwoowtalk.so");
            System.loadLibrary("woowtalk");
        }
        catch (UnsatisfiedLinkError | Exception e)
        {
            Log.e("JNI","WARNING: Could not load libwoowtalk.so:" + e.getMessage());
        }
        
        parent_thread = null;
        native_crash_handler_ = null;
    }
    
    
    /**
     * Creates a native handler for native crashes.
     */
    
    static public INativeCrashHandler GetNativeCrashHandler()
    {
        // Built on the first call; every later call returns the same object.
        if(null == native_crash_handler_)
        {
            native_crash_handler_ = new NativeCrashHandlerImpl();
        }
        
        return native_crash_handler_;
    }
    
	/*
	 *  Creates a new IWoowTalk instance
	 */

	static public IWoowTalk GetNewInstance(Context context)
	throws Exception
	{
	    // The first caller's thread is stored and never reset here, so it decides the allowed
	    // thread for all later calls.
	    if(null == parent_thread)
	    {
	        parent_thread = Thread.currentThread();
	    }
	    else if(parent_thread != Thread.currentThread())
	    {
	        /**
	         * All IWoowTalk instances should be created in the same thread.
	         */
	        
	        throw new Exception("All IWoowTalk instances should be created on the same thread.");
	    }
	    
		return new WoowTalkImpl(context);
	}
	
}
