/*
 * Shows a popup offering three invite channels when the current user has invites left, and an
 * out-of-stock layout with only a close button otherwise. Choosing SMS or email opens that screen
 * and closes this one. Choosing the social-network option first makes sure there is an open
 * Session, then launches PickFriendsActivity for a result. The chosen friends come back through
 * DialerApplication's shared selection. onActivityResult turns that selection into ids and
 * doSendInvite PUTs them to the server on a background task, together with the session access
 * token and the user's own id, which is fetched with a synchronous Graph "me" request. Closing the
 * popup or pressing back reports a failed referral to the StateMachine, and a logout broadcast
 * finishes the screen.
 */
package com.zalvino.talkzilla.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.zalvino.phone.integration.FacebookInvite;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.http.RESTfullClient;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.statemachine.StateMachine;
import com.zalvino.talkzilla.utils.AppException;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InviteFriendActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private static final String TAG="InviteFriendActivity"; 
	private BroadcastReceiver mLogoutReceiver;
	private User mCurrentUser;
	private TextView mTitle, mDescription;
	/**
	 * Filled only when the user has invites left; the array order is the order of positions
	 * handled in onItemClick.
	 */
	private InviteOption[] inviteOptions;
	private Button mCloseBtn;
	private ProgressDialog mInviteDialog;
	/**
	 * Set in onDestroy so a late task result does not try to show an alert on a destroyed
	 * activity.
	 */
	private boolean mDestroyed;
	
    /**
     * Request code for the friend picker; onActivityResult hands every other code to the active
     * Session.
     */
    private static final int PICK_FRIENDS_ACTIVITY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		IntentFilter filters = new IntentFilter();
		filters.addAction("com.zalvino.talkzilla.ACTION_LOGOUT");
        mLogoutReceiver= new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				AppLog.d(TAG, "Logout in progress");
				InviteFriendActivity.this.finish();
			}
        	
        };
        registerReceiver(mLogoutReceiver, filters);
    	// With no running service, mCurrentUser stays null and the out-of-stock layout is chosen.
    	if(WoowTalkService.GetService() != null) mCurrentUser=WoowTalkService.GetService().getCurrentUser();
    	// For example, a user with 0 invites left, or with no user at all, sees only the
    	// out-of-stock message and the close button.
    	if(mCurrentUser!=null && mCurrentUser.getTzInvites()>0)
    	{
    		setContentView(R.layout.invite_friend);
    		mTitle = (TextView) findViewById(R.id.title);
    		mDescription = (TextView) findViewById(R.id.description);
    		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Jester.ttf");
    		mTitle.setTypeface(tf);
    		mDescription.setTypeface(tf);
    		loadInviteOptions();
            InviteOptionAdapter adapter = new InviteOptionAdapter(this, inviteOptions);
            ListView list = (ListView)findViewById(R.id.list);
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);
    	}else{
    		setContentView(R.layout.invites_out_of_stock);
    		mTitle = (TextView) findViewById(R.id.title);
    		mDescription = (TextView) findViewById(R.id.description);
    		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Jester.ttf");
    		mTitle.setTypeface(tf);
    		mDescription.setTypeface(tf);
    	}
		// Looked up after either branch, so both layouts must contain close_button or the next
		// line throws.
		mCloseBtn = (Button) findViewById(R.id.close_button);
		mCloseBtn.setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // Analytics session begins in onStart and ends in onStop, so the two calls stay paired.
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	  }
	
	@Override
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	  }
	
	@Override
	public void onDestroy() {
		mDestroyed = true;
		if (mInviteDialog != null) mInviteDialog.dismiss();
		if (mLogoutReceiver != null) unregisterReceiver(mLogoutReceiver);
		super.onDestroy();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Like the close button, backing out counts as a failed referral; the key is still passed
    	// on so the activity closes.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		failReferal();
        } 
    	return super.onKeyDown(keyCode, event);
    }
    private void failReferal() {
        if (StateMachine.getInstance() != null) StateMachine.getInstance().doFailReferal();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                case PICK_FRIENDS_ACTIVITY:
                		// resultCode is ignored: the friends come from the shared selection, which
                		// startPickActivity cleared beforehand. If nothing was picked, the list is
                		// empty and doSendInvite shows the no-friend alert.
                		List<String> friendIDs = getSelectedFriends(resultCode);
                		doSendInvite(friendIDs);
                    break;
                default:
                   	// Any other request code belongs to the Session login flow started by
                   	// openActiveSession, so it is forwarded there.
                   	if (Session.getActiveSession() != null)Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
                    break;
            }
    }
    /**
     * Returns an empty list, never null, when the selection is null or empty; each entry is a
     * friend id.
     */
    private List<String> getSelectedFriends(int resultCode) {
    	List<String> friendIDs = new ArrayList<String>();
        DialerApplication application = (DialerApplication) getApplication();
        Collection<GraphUser> selection = application.getSelectedUsers();
        if (selection != null && selection.size() > 0) {
        	for (GraphUser user : selection) {
        		friendIDs.add(user.getId());
        	}
        }
		return friendIDs;
    }


	/**
	 * An empty list or a missing session or access token shows an alert and marks the referral as
	 * failed without calling the server. Otherwise the invite is sent in the background, provided
	 * DialerApplication has an instance.
	 */
	private void doSendInvite(List<String> friendIDs){
    	if(friendIDs == null || friendIDs.size() == 0){
    		AppUtils.getAlertDialog(InviteFriendActivity.this, R.string.alert,  R.drawable.icon_alert, R.string.invite_facebook_no_friend_selected).show();
    		failReferal();
    	} else if(Session.getActiveSession()==null || TextUtils.isEmpty(Session.getActiveSession().getAccessToken())){
    		AppUtils.getAlertDialog(InviteFriendActivity.this, R.string.alert,  R.drawable.icon_alert, R.string.invite_facebook_not_logged_in).show();
    		failReferal();
    	} else if(DialerApplication.getInstance() != null){
	    	// Stored in the field as well so onDestroy can dismiss it if the screen goes away
	    	// mid-request.
	    	final ProgressDialog  	dialog = mInviteDialog = ProgressDialog.show(InviteFriendActivity.this, "", getResources().getText(R.string.invite_facebook_in_progress), true);
	        new AsyncTask<Void, Void, Void>(){
	        	
	        	private boolean exceptionOccured;
	        	
	            @Override
	            protected void onPreExecute() {                
	                super.onPreExecute();            
	            }
	             
	            @Override
	            protected void onPostExecute(Void param) {
	            	// Unlike the email screen, success only logs and does not finish, so the popup
	            	// stays open.
	            	dialog.dismiss();
	            	if(exceptionOccured){
	            		if(!mDestroyed)
	            			AppUtils.getAlertDialog(InviteFriendActivity.this, R.string.alert,  R.drawable.icon_alert, getString(R.string.invite_facebook_error)).show();
	            	}else
	            		AppLog.d(TAG, "All ok with sending invite.");
	            }
	 
	            @Override
	            protected void onCancelled() {
	            }
	             
	            @Override
	            protected Void doInBackground(Void... params) {
	            	FlurryAgent.logEvent("SendInviteEggEmail");
	                try {
	                	// The username is appended directly to the base invite URL.
	                	URL sendInviteURL = new URL(DialerApplication.getInstance().getFacebookInviteURL() + AppUtils.getUsernameFromPrefs());
	            		AppLog.d(TAG, "###### URL PUT = " + sendInviteURL);
		            	FacebookInvite invite = new FacebookInvite();
		            	invite.setFriends(friendIDs);
		            	invite.setAccessToken(Session.getActiveSession().getAccessToken());
		            	// This Graph request blocks until it completes, which is allowed here
		            	// because doInBackground runs off the UI thread. Any exception raised
		            	// while reading the user's id is caught below and reported as a send
		            	// error.
		            	Request request = Request.newGraphPathRequest(Session.getActiveSession(), "me", null);
						Response resp = Request.executeAndWait(request);
		            	invite.setUserId(resp.getGraphObjectAs(GraphUser.class).getId());
		            	Object response = RESTfullClient.getClient().PUT(invite,  sendInviteURL, FacebookInvite.class);
		                // A null response or a response of another type is treated as success.
		                if(response!=null && response instanceof FacebookInvite){
		                    invite = (FacebookInvite)response;	                    
		                    if((invite.getFieldErrors()!=null || invite.getErrorMessage()!=null)){
		                    	// Thrown only so that the catch below sets exceptionOccured; the
		                    	// alert shows its own string.
		                    	throw new AppException(getResources().getString(R.string.invite_facebook_error));
		                    }
		                }
	             			                    
	                } catch(Exception e) {
	                	exceptionOccured=true;
	                    AppLog.e(TAG, "", e);               
	                }
	                 
	                return null;
	            }
	        }.execute();
    	}
	}
	
	/**
	 * Builds three rows whose val matches their index: 0 SMS, 1 email, 2 social network.
	 */
	private void loadInviteOptions(){  
		inviteOptions=new InviteOption[3];
		inviteOptions[0] = new InviteOption(getString(R.string.invite_via_sms), 0, getResources().getDrawable(R.drawable.ic_invite_sms));
		inviteOptions[1] = new InviteOption(getString(R.string.invite_via_email), 1, getResources().getDrawable(R.drawable.ic_invite_email));
		inviteOptions[2] = new InviteOption(getString(R.string.invite_via_facebook), 2, getResources().getDrawable(R.drawable.ic_invite_facebook));
	}  
	
	/**
	 * Row data for the adapter; the three-argument constructor leaves subtitle null, so the
	 * subtitle view is given null text.
	 */
	public static class InviteOption
	{
		private String title;
		private String subtitle;
		public int val;
		private Drawable img;
		public InviteOption(String title, int val, Drawable img)
		{
			this.title = title;
			this.val = val;
			this.img = img;
		}
		public InviteOption(String title, String subtitle, int val, Drawable img)
		{
			this.title = title;
			this.subtitle = subtitle;
			this.val = val;
			this.img = img;
		}
	}
	/**
	 * Uses the view-holder pattern: views are found once per inflated row and reused when the list
	 * recycles that row.
	 */
	static class InviteOptionAdapter extends ArrayAdapter
	{
	  // ViewHolder stores labels and ImageView found in a row.
	  static class ViewHolder
	  {
	    TextView title, subtitle;
	    ImageView img;
	  }
	   
	  private LayoutInflater inflater;
	   
	  // Layout used for each row.
	  private int RESOURCE = R.layout.invite_option_row;
		   
	  // The objects parameter contains the options to be displayed on the ListView.
	  public InviteOptionAdapter(Context context, InviteOption[] objects)
	  {
	    super(context, R.layout.invite_option_row, objects);
	    inflater = LayoutInflater.from(context);
	  }
	   
	  // Uses the given row layout instead of the default one.
	  public InviteOptionAdapter(Context context, int resource, InviteOption[] objects)
	  {
	    super(context, resource, objects);
	    RESOURCE = resource;
	    inflater = LayoutInflater.from(context);
	  }
	   
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent)
	  {
	    // ViewHolder will buffer the assess to the individual fields of the row
	    // layout
	    ViewHolder holder;
	     
	    // Inflate a new view if it else does not exist yet.
	    if (convertView == null)
	    {
	      // Inflated without a parent, so the row is not attached here; the ListView attaches it.
	      convertView = inflater.inflate(RESOURCE, null);
	      holder = new ViewHolder();
	      holder.title = (TextView) convertView.findViewById(R.id.invite_option_title);
	      holder.subtitle = (TextView) convertView.findViewById(R.id.invite_option_subtitle);
	      holder.img = (ImageView) convertView.findViewById(R.id.invite_option_icon);
	      // The holder is stored in the tag so a recycled row skips the findViewById lookups
	      // below.
	      convertView.setTag(holder);
	    }
	    // View already exists, assign the ViewHolder
	    else
	    {
	      holder = (ViewHolder) convertView.getTag();
	    }

	    // Get the business object
	    InviteOption option = (InviteOption) getItem(position);
	    if(option == null) 
	      AppLog.e(TAG, "Invalid option for position: " + position);
	    // Fill the view
	    holder.title.setText(option.title);
        // The subtitle view is optional in the row layout, so it is filled only when it exists.
        if(holder.subtitle !=null) holder.subtitle.setText(option.subtitle);
	    
	    holder.img.setImageDrawable(option.img);
	    return convertView;
	  }
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.close_button:
			failReferal();
			finish();
			break;
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		AppLog.d(TAG,"position = " + position);
		// Positions match the order set in loadInviteOptions; the option's val is not consulted.
		switch(position){
			case 0:
				FlurryAgent.logEvent("SendInviteEggSMS");
				Intent intent = new Intent(this, InviteSMSActivity.class);
            	startActivity(intent);
            	// Finishing after the start means returning from the chosen screen does not show
            	// this popup again.
            	finish();
				break;
			case 1:
				FlurryAgent.logEvent("SendInviteEggEmail");
            	Intent intent2 = new Intent(this, InviteEmailActivity.class);
            	startActivity(intent2);
            	finish();
				break;
			case 2:
				// With an open session the picker starts at once; otherwise a session is opened
				// with login UI allowed, and the picker starts only once the callback reports it
				// open.
				if(Session.getActiveSession() != null && Session.getActiveSession().isOpened())
					startPickActivity();
				else{
					Session.openActiveSession(this, true, new Session.StatusCallback() {
						@Override
						public void call(Session session, SessionState state, Exception exception) {
							if(session.isOpened()){
								startPickActivity();
							}
							
						}});
				}
		    	break;
		}
	}	
    private void startPickActivity()
    {
        DialerApplication application = (DialerApplication) getApplication();
        // Clears any earlier pick so onActivityResult cannot send a stale selection.
        application.setSelectedUsers(null);
        Intent intent = new Intent(this, PickFriendsActivity.class);
        PickFriendsActivity.populateParameters(intent, null, true, true);
        startActivityForResult(intent, PICK_FRIENDS_ACTIVITY);
    }
}
