package com.zalvino.talkzilla.views;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.MySherlockFragment;
import com.zalvino.talkzilla.utils.contactaccessor.ContactAccessor;
import com.zalvino.talkzilla.utils.contactaccessor.ContactInfo;

/**
 * Base for screens that pick a contact. A subclass starts the picker with CONTACT_PICKER_RESULT.
 * The loaded contact then reaches bindView.
 */
public abstract class ContactAccesorFragment extends MySherlockFragment

{
	private String TAG = "ContactAccesorFragment";
	
	/**
	 * Request code that routes a result to loadContactInfo. Any other code is ignored.
	 */
	protected static final int CONTACT_PICKER_RESULT = 1001;
	protected final ContactAccessor mContactAccessor = ContactAccessor.getInstance();
	
	/**
	 * Called from onPostExecute, so it runs on the UI thread, and only while the fragment is
	 * still attached.
	 */
	protected abstract void bindView(ContactInfo contactInfo);
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		AppLog.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		AppLog.d(TAG, "onActivityResult");
	    // Cancelled or failed picks are only logged.
	    if(resultCode==getActivity().RESULT_OK)
	    {	    	
		    switch (requestCode) 
		    {
		      case CONTACT_PICKER_RESULT:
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
	    // Taken now, while the fragment is attached: the task may end after it is detached.
	    final ContentResolver resolver = getActivity().getContentResolver();
	    // Put all the work in an AsyncTask
	    AsyncTask<Uri, Void, ContactInfo> task = new AsyncTask<Uri, Void, ContactInfo>() 
	    {
	      @Override
	      protected ContactInfo doInBackground(Uri... uris) 
	      {
	        // Runs off the UI thread. Only the first Uri is read.
	        return mContactAccessor.loadContact(resolver, uris[0]);
	      }
	 
	      @Override
	      protected void onPostExecute(ContactInfo result) 
	      {
	        // A fragment detached meanwhile has no view left to bind.
	        if (isAdded())
	          bindView(result);
	      }
	    };
	 
	    task.execute(contactUri);
	  }
}
