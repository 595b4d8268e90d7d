package com.zalvino.talkzilla.utils;

import android.os.AsyncTask;

public class ConcurrentAsyncTask {
	public static void execute(final AsyncTask<Void, Void, Void> as) {
	    if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
	        as.execute();
	    } else {
	        // Later API levels run tasks serially by default, so the thread pool lets tasks run in
	        // parallel.
	        as.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    }
	}
}
