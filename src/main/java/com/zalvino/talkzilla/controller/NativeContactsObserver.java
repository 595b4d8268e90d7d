/*
 * Throttles contact-change notifications so that a contact sync runs on a background task at most
 * once per threshold window. onChange records the time of each change, and it schedules the sync
 * only when more than threshold_time milliseconds have passed since the last one was scheduled.
 */
package com.zalvino.talkzilla.controller;

import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Handler;

import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.ConcurrentAsyncTask;

public class NativeContactsObserver extends ContentObserver {

	private static final String TAG = "NativeContactsObserver";
	
	
	long lastTimeofCall = 0;
	long lastTimeofUpdate = 0;
	/**
	 * Window in milliseconds: 10000 means at most one sync is scheduled every 10 seconds.
	 */
	long threshold_time = 10000;
	
	public NativeContactsObserver(Handler handler) {
		super(handler);
	}

	@Override
	public void onChange(boolean selfChange) {
		lastTimeofCall  = System.currentTimeMillis();
		
		// Example: last sync at t=1000 and a change at t=8000 gives 7000, which is not above
		// 10000, so nothing runs. The change is dropped, not deferred.
		if(lastTimeofCall -lastTimeofUpdate > threshold_time) {
			//updating only for every threshold time
			ConcurrentAsyncTask.execute(new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... arg0) {
					try {
						// The sync is skipped quietly while the application instance or its web
						// service domain is not yet available.
						if (DialerApplication.getInstance() != null
								&& DialerApplication.getInstance().getWebserviceDomain() != null) {
							AppLog.d(TAG, "##### synch contacts from NativeContactsObserver");
							DialerApplication.getInstance().synchContacts();
						}
					} catch (Exception e) {
						AppLog.e(TAG, "", e);
					}
					return null;
				}
			});
			// The timestamp is taken when the task is submitted, not when it finishes, so the
			// window counts from scheduling.
			lastTimeofUpdate = System.currentTimeMillis();
		}
		
	}
	
}
