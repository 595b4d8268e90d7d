/*
 * Owns a dedicated looper thread named "Plugin-Queue" through which calls into the IWoowTalk
 * instance are routed. The constructor starts the thread; its run() prepares a Looper and
 * publishes mHandler. initialize waits for that handler and then posts the creation and setup of
 * talk. Operations either post a Runnable and return at once, or wrap a Callable in Work and block
 * in runWork until the looper thread has run it and notified them. Because the handler queue is
 * first-in first-out, work posted after initialize sees a configured talk. When runWork is called
 * from the looper thread itself, it runs the callable inline instead of queueing.
 */
package com.zalvino.talkzilla.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalvino.talkzilla.misc.CallWrapper;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.Constants;
import com.velvevel.talk.api.ICallInstance;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IMediaEngine;
import com.velvevel.talk.api.IWoowTalk;
import com.velvevel.talk.api.WoowTalkFactory;
import com.velvevel.talk.api.listeners.ICallInstanceListener;
import com.velvevel.talk.api.listeners.IMediaEngineListener;
import com.velvevel.talk.api.listeners.IWoowTalkListener;

import java.io.File;
import java.util.concurrent.Callable;

class PluginThread implements Runnable {
    /**
     * Created on the first getInstance call. Its constructor immediately starts the looper thread.
     */
    private static PluginThread mInstance = null; 
	private static final String TAG = "PluginThread";
    /**
     * Volatile so that the polling loop in initialize sees the handler written by the looper
     * thread.
     */
    private volatile Handler mHandler;
    /**
     * runWork compares the current thread with this one to choose between running inline and
     * queueing.
     */
    private Thread myThread; 
    private Context mContext;
    /**
     * Assigned in the runnable that initialize posts, and read by later queued tasks, which run
     * after it because of queue order.
     */
    private IWoowTalk talk;

    public static PluginThread getInstance() {
        if (mInstance == null) {
        	mInstance = new PluginThread();
        }
        return mInstance;
    }

    private PluginThread() {
		AppLog.d(TAG, "constructor" );
        myThread = new Thread(this, "Plugin-Queue");
        myThread.start();
    }

    /**
     * Quitting from inside a posted message lets everything queued before it run first. After the
     * quit, run() returns and the thread ends.
     */
    public void stop() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Looper.myLooper().quit();
            }
        });
    }

    public void initialize(final Context context) throws Exception {
		AppLog.d(TAG, "before sleep" );
        // Polls every 50 ms until run() has created the handler, blocking the calling thread
        // meanwhile.
        while (mHandler == null) {
            Thread.sleep(50);
        }
		AppLog.d(TAG, "after sleep" );
        mContext = context;

        mHandler.post(new Runnable(){
            @Override
            public void run() {
        		AppLog.d(TAG, "in run()" );
                try {
        			talk = WoowTalkFactory.GetNewInstance(context);
            		AppLog.d(TAG, "succes getting new instance" );
				} catch (Exception e) {
					e.printStackTrace();
				}
        		File extStore = DialerApplication.getInstance().getFilesDir();
				try {
					// creating the talkzilla directory
					(new File(extStore.getAbsolutePath()+"/talkzilla/")).mkdirs();
				} catch (Exception e) {
				}
        		AppLog.d(TAG, "##### dump file " + (extStore.getAbsolutePath()+"/talkzilla/xmppdump.txt"));
        		talk.SetXMPPDumpToFile(extStore.getAbsolutePath()+"/talkzilla/xmppdump.txt");
        		talk.SetLogToFile(extStore.getAbsolutePath()+"/talkzilla/api_log.txt");
        		// Configured here so that a login queued later already has the connection server
        		// set.
        		talk.SetConnectionServer(Constants.XMPP_HOST, Constants.XMPP_PORT);
        		AppLog.d(TAG, "finished" );
            }
        });
    }

    public void addListener(final IWoowTalkListener listener) throws Exception {
        // Returns immediately. The listener is added when the looper reaches this message, after
        // everything posted before it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                talk.AddListener(listener);
            }
        });
    }

    public void addMediaListener(final IMediaEngineListener listener) throws Exception {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                talk.GetMediaEngine().AddListener(listener);
            }
        });
    }

    public void removeListener(final IWoowTalkListener listener) throws Exception {
        // Waits through runWork, so the removal attempt has finished when this method returns.
        runWork(new Work<Object>(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                talk.RemoveListener(listener);
                return null;
            }
        }));
    }

    public void removeMediaListener(final IMediaEngineListener listener) throws Exception {
        runWork(new Work<Object>(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                talk.GetMediaEngine().RemoveListener(listener);
                return null;
            }
        }));
    }

    public void addCallListener(final ICallInstance call, final ICallInstanceListener listener) throws Exception {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
            	call.AddListener(listener);
            }
        });
    }

    public void login(final String username, final String password, final String sipDomain) throws Exception {
        runWork(new Work<Object>(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
        		AppLog.d(TAG, "before login in pluginthread" );
                talk.Login(username + "@" + sipDomain, password, true);
                IMediaEngine call_engine = talk.GetMediaEngine();
                call_engine.SetSipDomain(sipDomain);
        		AppLog.d(TAG, "after login in pluginthread" );
                return null;
            }
        }));
    }

    public void setCodec(final int codecId) throws Exception {
        runWork(new Work<Object>(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                IMediaEngine call_engine = talk.GetMediaEngine();
        		// Logs whether the media engine is initialized before setting the codec, since the
        		// call is made either way.
        		AppLog.d(TAG, "##### call_engine.IsInitialized() in setCodec = " + call_engine.IsInitialized());
                call_engine.SetPreferredAudioCodec(codecId);
                return null;
            }
        }));
    }

    public void logout() throws Exception {
        runWork(new Work<Object>(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                talk.Logout();
                return null;
            }
        }));
    }


    public boolean isLoggedIn() throws Exception {
    	Work<Boolean> work = new Work<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
        		AppLog.d(TAG, "calling talk.UserLoggedIn()" );
            	try {
            		return talk.UserLoggedIn();
            	} finally {
            		AppLog.d(TAG, "just called talk.UserLoggedIn()");
            	}
            }
        });
    	Boolean ret = runWork(work);
		AppLog.d(TAG, "## ret = " + ret);
        return ret;
    }

    public boolean placeCall(final String numberToCall) throws Exception {
    	Work<Boolean> work = new Work<Boolean>(new Callable<Boolean>() {
    		@Override
    		public Boolean call() throws Exception {
    			try {
    				IMediaEngine call_engine = talk.GetMediaEngine();
    				String destination = "+" + numberToCall + "@" + call_engine.GetSipDomain();
    				AppLog.d(TAG, "Call:" + destination);
    				IJid jid = talk.GetFactory().CreateIJid();
    				jid.SetJidStr(destination);
    				return call_engine.PlaceCall(jid, false);
    			} finally {
    				AppLog.d(TAG, "just called PlaceCall()");
    			}
    		}
    	});
    	Boolean ret = runWork(work);
    	// If the callable threw, Work leaves the result null, and unboxing it to boolean here
    	// throws a NullPointerException. Phone.placeCall catches that and returns false.
    	return ret;
    }

    public void hangupCall() throws Exception {
        runWork(new Work<Object>(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Exceptions thrown here are caught and printed by Work.run, so the waiting caller
                // returns normally with no sign of failure.
                final CallWrapper call = CallController.getInstance().getActiveCall();
                call.GetNative().Hangup();
                return null;
            }
        }));
    }
    
    public void muteCall(final boolean val) throws Exception {
        runWork(new Work<Object>(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                final CallWrapper call = CallController.getInstance().getActiveCall();
                call.GetNative().SetMute(val);
                return null;
            }
        }));
    }

    public void sendDTMF(final Integer val) throws Exception {
        runWork(new Work<Object>(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
            	// A null digit is ignored instead of being sent.
            	if(val != null) {
            		final CallWrapper call = CallController.getInstance().getActiveCall();
                    call.GetNative().PressDTMF(val);
            	}
                return null;
            }
        }));
    }

    public long GetCallsCount() throws Exception {
    	Work<Long> work = new Work<Long>(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
        		AppLog.d(TAG, "calling talk.GetCallsCount()" );
            	try {
            		return talk.GetMediaEngine().GetCallsCount();
            	} finally {
            		AppLog.d(TAG, "just called talk.GetCallsCount()");
            	}
            }
        });
        // A failed query leaves the result null, and unboxing it to long on return throws a
        // NullPointerException.
        Long ret = runWork(work);
		AppLog.d(TAG, "## ret = " + ret);
        return ret;
    }

    /**
     * Carries one Callable across to the looper thread. run() stores the result, or prints the
     * exception and leaves the result null, then sets done and wakes the thread waiting in
     * runWork.
     */
    static class Work<T> implements Runnable {
        private Callable<T> work;
        private T result;
        private boolean done;

        Work(Callable<T> w) {
            work = w;
        }

        @Override
        public void run() {
            try {
                result = work.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The waiter checks done under the same lock before each wait. A notify that fires
            // before the waiter starts waiting is therefore not lost: the waiter sees done and
            // never waits.
            done = true;
            synchronized (this) {
                this.notify();
            }
        }
    }

    /**
     * Runs the callable on the calling thread without going through the queue.
     */
    public <T> T runWorkNow(Work<T> work) throws Exception {
        return work.work.call();
    }

    public <T> T runWork(Work<T> work) throws Exception {
        // Posting from the looper thread and then waiting would block the only thread that can run
        // the work, so that case runs inline below.
        if (Thread.currentThread() != myThread) {
            submitWork(work);
            synchronized (work) {
                while (! work.done) {
                    try {
                        work.wait();
                    } catch (InterruptedException e) {
                        // After an interrupt the method stops waiting and returns whatever result
                        // holds, possibly null, while the work may still run later.
                        break;
                    }
                }
            }
            return work.result;
        } else {
            // On this path exceptions propagate to the caller instead of being printed by
            // Work.run.
            return work.work.call();
        }
    }

    private void submitWork(Work<?> work) {
        mHandler.post(work);
    }

    @Override
    public void run() {
		AppLog.d(TAG, "starting thread" );
        // prepare attaches a Looper to this thread, so the Handler created next posts to it.
        // loop() then processes messages until stop() quits it.
        Looper.prepare();
        mHandler = new Handler();
		AppLog.d(TAG, "handler created" );
        Looper.loop();
    }
}
