/*
 * Runs IMediaEngineNative.AttachJavaContext for a stored native pointer and Context on an
 * AsyncTask worker thread, then notifies an optional delegate.
 */
package com.velvevel.talk.api.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.velvevel.talk.api.jni.IMediaEngineNative;

public class AsyncWebrtcJavaObjectSetupTask  extends AsyncTask<Void, Void, Void> {

	private final long cpp_ptr;
	private final Context context;
	
	private final AsyncWebrtcJavaObjectSetupTaskDelegate delegate;
	
	public AsyncWebrtcJavaObjectSetupTask(long cpp_ptr, Context context, AsyncWebrtcJavaObjectSetupTaskDelegate delegate) {
		this.cpp_ptr = cpp_ptr;
		this.context = context;
		this.delegate = delegate;
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		// Runs off the calling thread, so a slow native attach does not block it.
		IMediaEngineNative.AttachJavaContext(cpp_ptr, context);
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// onPostExecute runs on the main thread; with a null delegate, completion is just not
		// reported.
		if(delegate != null)
			delegate.OnAsyncWebrtcJavaObjectSetupTaskCompleted();
	}
}
