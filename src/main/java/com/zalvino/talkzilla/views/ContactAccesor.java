/*
 * Lets an activity pick a contact and receive its details. onActivityResult takes the picked Uri,
 * loadContactInfo reads the contact on a background thread through the shared ContactAccessor, and
 * the result comes back to bindView on the UI thread.
 */
package com.zalvino.talkzilla.views;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.MySherlockActivity;
import com.zalvino.talkzilla.utils.contactaccessor.ContactAccessor;
import com.zalvino.talkzilla.utils.contactaccessor.ContactInfo;

/**
 * Base for activities that pick a contact, the activity twin of ContactAccesorFragment. A subclass
 * starts the picker with CONTACT_PICKER_RESULT. The loaded contact then reaches bindView.
 */
public abstract class ContactAccesor extends MySherlockActivity
{
	private String TAG = "ContactAccesor";

	/**
	 * Request code that routes a result to loadContactInfo. Any other code is ignored.
	 */
	protected static final int CONTACT_PICKER_RESULT = 1001;
	protected final ContactAccessor mContactAccessor = ContactAccessor.getInstance();

	/**
	 * Called from onPostExecute, so it runs on the UI thread.
	 */
	protected abstract void bindView(ContactInfo contactInfo);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		AppLog.d(TAG, "onActivityResult");
		// Cancelled or failed picks are only logged.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case CONTACT_PICKER_RESULT:
				// getData is the picked contact's Uri, the form loadContact expects.
				loadContactInfo(data.getData());
				break;
			default:
				break;
			}
		}
		else
		{
			Log.w(TAG, "Warning: activity result not ok");
		}
	}

	private void loadContactInfo(Uri contactUri)
	{
		AppLog.d(TAG, "loadContactInfo");
		// Put all the work in an AsyncTask
		AsyncTask<Uri, Void, ContactInfo> task = new AsyncTask<Uri, Void, ContactInfo>()
		{
			@Override
			protected ContactInfo doInBackground(Uri... uris)
			{
				// Runs off the UI thread. Only the first Uri is read.
				return mContactAccessor.loadContact(getContentResolver(), uris[0]);
			}

			@Override
			protected void onPostExecute(ContactInfo result)
			{
				bindView(result);
			}
		};

		// A new task for each result, since an AsyncTask can be executed only once.
		task.execute(contactUri);
	}
}
