package com.zalvino.talkzilla.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.animation.AnimationTextManager;
import com.zalvino.talkzilla.animation.AnimationView;
import com.zalvino.talkzilla.animation.DragController;
import com.zalvino.talkzilla.animation.DragLayer;
import com.zalvino.talkzilla.animation.DragSource;
import com.zalvino.talkzilla.animation.MovingImageView;
import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.controller.ChatController;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.controller.LoginController;
import com.zalvino.talkzilla.controller.TalkzillaController;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.statemachine.State;
import com.zalvino.talkzilla.statemachine.StateMachine;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.Utility;
import com.slidingmenu.lib.SlidingMenu;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that the user sees when clicking the talkzilla icon.
 * This activity handles also the sliding menus to the left and right (lifelines and achievements)
 */
public class TalkzillaActivity extends SlidingSherlockFragmentActivity implements View.OnClickListener, SlidingMenu.OnOpenListener, SlidingMenu.OnCloseListener, View.OnTouchListener, Observer {
	
	private AnimationView mAnimationView;
	public ImageButton mLifelineBtn;
	public ImageButton mAchievementBtn;
	public ImageButton mShowMessagesBtn;
	
	public View mCustomView;
	
	private LinearLayout mProgressLayout;
	private TextView mCurrentStageView;
	private TextView mNextStageView;
	private ImageView mProgressBarBg;
	private ImageView mProgressBar;
	
	private AnimationView.AnimationThread mAnimationThread;
	private boolean mMessagesActivityAlreadyStarted;
	
	public static boolean mNeedToDisplayDownloadScreen = false;
	public static boolean mBonusDisplayed = false;
	
	private View mMessagesLayout;
	
	private TextView mActivityTitle;
	
	private TextView mBadge;

	private TextView mAnimationTextView;
	private TextView mCookiesTextView;
	private TextView mInvitationsTextView;
	
	private MovingImageView mCookies;
	private ImageView mEggImg;
	private ImageView mTzInfo;
	private ImageView mTzRank;
	
	private int mCurrentPointsBalance;
	
	private static final String TAG = "TalkzillaActivity";
	
	private BroadcastReceiver mLogoutReceiver;
	private Handler mHandler = new Handler();
	private Timer timer = new Timer();
	
	private User mCurrentUser;
	// timer to update the text of the animation
	private Timer idleAnimTextTimer = new Timer();
	
	// animation is changed every 10 seconds while it remains for 5 seconds
	private static final int IDLE_ANIM_TEXT_CHANGE = 10000;
	private static final int IDLE_ANIM_TEXT_HOLD = 5000;
	
	private Runnable mUpdateIconsRunnable = new Runnable() {
		public void run() {
			updateIconsInfo();			
		}
	};
	
	private Runnable mIdleAnimTextRunnable = new Runnable() {
		@Override
		public void run() {
			State current = StateMachine.getInstance().getCurrent();
			if (current != null && current.name.contains("Idle")) {
				mAnimationTextView.setText(current.getIdleAnimationText());
				// after several seconds, clear the animation text
				mHandler.postDelayed(new Runnable(){

					@Override
					public void run() {
						State current = StateMachine.getInstance().getCurrent();
						if (current != null && current.name.contains("Idle")) {
							AppLog.d(TAG, "##### clear idle anim text");
							mAnimationTextView.setText("");
						}
					}
					
				}, IDLE_ANIM_TEXT_HOLD);
			}
		}
	};
	
	private DragLayer mDragLayer;
	private DragController mDragController;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// register broadcast receiver for logout
		IntentFilter logoutFilter = new IntentFilter();
		logoutFilter.addAction("com.zalvino.talkzilla.ACTION_LOGOUT");
		// This is registered here and unregistered in onDestroy, so it lives as long as the
		// activity.
		mLogoutReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// simply close this activity
				AppLog.d(TAG, "Logout in progress");
				finish();
			}
		};
		registerReceiver(mLogoutReceiver, logoutFilter);
		
		// remove gradient on action bars
		if (Build.VERSION.SDK_INT < 14) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFF0099CB));
			getSupportActionBar().setSplitBackgroundDrawable(new ColorDrawable(0xFF007297));
		}
		
		// The user and balance are read only if the service already exists. Otherwise mCurrentUser
		// stays null until login completes and the counters show zero.
		if (WoowTalkService.GetService() != null) {
			mCurrentUser = WoowTalkService.GetService().getCurrentUser();
			if (mCurrentUser != null) {
				mCurrentPointsBalance = (int) mCurrentUser.getTzCurrentBalance();
			}
		}
		
		setContentView(R.layout.talkzilla_main);
		// setup menus
		addLeft();
		addRight();
		
		setSlidingActionBarEnabled(true);
		
		mCustomView = getLayoutInflater().inflate(R.layout.talkzilla_screen_title_bar, null);
		
		mActivityTitle = (TextView) mCustomView.findViewById(R.id.activity_title);
		mActivityTitle.setText(R.string.talzilla_screen_title);
		
		// set up buttons in action bar
		mLifelineBtn = (ImageButton) mCustomView.findViewById(R.id.lifeline_button);
		mLifelineBtn.setOnClickListener(this);
		mAchievementBtn = (ImageButton) mCustomView.findViewById(R.id.achievement_button);
		mAchievementBtn.setOnClickListener(this);
		// the achievement field ends up referencing the lifeline button
		mAchievementBtn = (ImageButton) mCustomView.findViewById(R.id.lifeline_button);
		mAchievementBtn.setOnClickListener(this);
		
		//Get the messages layout and the show/hide messages button
		mMessagesLayout = findViewById(R.id.messages_layout);
		mMessagesLayout.setOnClickListener(this);
		mMessagesLayout.setOnTouchListener(this);
		mShowMessagesBtn = (ImageButton) findViewById(R.id.show_messages_btn);
		mShowMessagesBtn.setOnClickListener(this);
		
		// get references to interesting layouts and views on the main screen
		mCookies = (MovingImageView) findViewById(R.id.cookie_icon);
		mCookies.setOnClickListener(this);
		mCookies.setOnTouchListener(this);
		mEggImg = (ImageView) findViewById(R.id.icon_tz_egg);
		mEggImg.setOnClickListener(this);
		mTzInfo = (ImageView) findViewById(R.id.icon_tz_info);
		mTzInfo.setOnClickListener(this);
		mTzRank = (ImageView) findViewById(R.id.icon_tz_rank);
		mTzRank.setOnClickListener(this);
		
		mAnimationTextView = (TextView) findViewById(R.id.animation_text);
		mCookiesTextView = (TextView) findViewById(R.id.cookies_text);
		mInvitationsTextView = (TextView) findViewById(R.id.invitations_text);
		// get new font and set Jester font to the animation text view as well
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Jester.ttf");
        mAnimationTextView.setTypeface(tf);
		
		mBadge = (TextView) findViewById(R.id.badge);
		
		mProgressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		mCurrentStageView = (TextView) findViewById(R.id.current_stage);
		mNextStageView = (TextView) findViewById(R.id.next_stage);
		mProgressBarBg = (ImageView) findViewById(R.id.progress_bar_bg);
		mProgressBar = (ImageView) findViewById(R.id.progress_bar);
		mProgressBar.setAdjustViewBounds(true);
		
		updateCookieIcon(StateMachine.getInstance().getCurrent(), false);
		updateIconsInfo();
		
		updateBadge();
		
		LoginController.getInstance().addObserver(this);
		ChatController.getInstance().addObserver(this);
		TalkzillaController.getInstance().addObserver(this);
		
		// register ourselves as observer for state machine state change
		StateMachine.getInstance().addObserver(this);
		
		AnimationTextManager.getInstance().addObserver(this);
		
		// The custom title view is given the full action bar area, aligned to the right.
		getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(
		ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false); 
		
		mAnimationView = (AnimationView)findViewById(R.id.animation_view);
		
		mAnimationView.setAnimationTextView(mAnimationTextView);
		mAnimationView.setProgressLayout(mProgressLayout);
		mAnimationView.setCurrentStageView(mCurrentStageView);
		mAnimationView.setNextStageView(mNextStageView);
		mAnimationView.setProgressBarBg(mProgressBarBg);
		mAnimationView.setProgressBar(mProgressBar);
		mAnimationThread = mAnimationView.getThread();
		// specify a temp state to make sure it is not visible
		mAnimationThread.setState(3);
		
        mDragController = new DragController(this);
        mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
        mDragLayer.setDragController(mDragController);
        
        // The animation view is where a dragged cookie can be dropped.
        mDragController.addDropTarget(mAnimationView);
        mDragController.setDragListener(mDragLayer);
		
		getSlidingMenu().setOnOpenListener(this);
		getSlidingMenu().setOnCloseListener(this);
		
		// run a timer every minute and
		// set a runnable in the mainthread that will fetch again cookies and invitations count
		timer.scheduleAtFixedRate( new TimerTask() {
			public void run() {
				AppLog.d(TAG, "##### updating points balance and available invites");
				if (WoowTalkService.GetService() != null) {
					WoowTalkService.GetService().getPointsBalanceInThread();
					WoowTalkService.GetService().getInvites();
					// The refresh reads the values currently held by mCurrentUser; it does not
					// wait for the two fetches above to finish.
					mHandler.post(mUpdateIconsRunnable); // and process the information
				}
			}}, 5000, 1000 * 60);
		
		// timer to update the animation text
		idleAnimTextTimer.scheduleAtFixedRate( new TimerTask() {
			public void run() {
				AppLog.d(TAG, "##### updating idle anim text");
				mHandler.post(mIdleAnimTextRunnable);
			}}, 1000, IDLE_ANIM_TEXT_CHANGE);
		
		// see if this is the first time the user is entering this screen
		if (WoowTalkService.GetService() != null) {
			User user = WoowTalkService.GetService().getCurrentUser();
			if (user != null && user.isFirstTimeInTzScreen()) {
				// The tutorial opens 200 ms after creation. The flag is cleared and saved right
				// away, so it appears only once per user even if this screen is recreated.
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						Intent i = new Intent(TalkzillaActivity.this, TalkzillaTutorialActivity.class);
						startActivity(i);
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					}}, 200);
				// update user to remember that the user has visited this screen
				user.setFirstTimeInTzScreen(false);
				Utility.updateUser(DialerApplication.getInstance(), user);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// check if current animation state is good
		State current = StateMachine.getInstance().getCurrent();
		// A null state or an EGG state means the animation is not ready. The return keeps the rest
		// of the method from running on a finishing activity.
		if (current == null || current.getName().contains("EGG")) {
			AppLog.d(TAG, "##### current statemachine state is null or in EGG animation. This should not happen. Exit");
			Toast.makeText(TalkzillaActivity.this, getString(R.string.talkzilla_not_initialized), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		mProgressLayout.setVisibility(View.INVISIBLE);
		
		// show the main content above the slide menus
		this.showAbove();
		//this will modify the volume type. The user should modify the volume using the sounds
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// tell the messages layout that the messages activity was not yet started
		mMessagesActivityAlreadyStarted = false;
		// when this activity returns to focus, make sure that all data is fetched
		updateIconsInfo();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// make sure to unregister receiver when activity finishes
		if (mLogoutReceiver != null) {
			unregisterReceiver(mLogoutReceiver);
		}
		// The singletons keep references to their observers. Without these calls they would keep
		// notifying, and holding, a destroyed activity.
		StateMachine.getInstance().deleteObserver(this);
		AnimationTextManager.getInstance().deleteObserver(this);
		LoginController.getInstance().deleteObserver(this);
		ChatController.getInstance().deleteObserver(this);
		TalkzillaController.getInstance().deleteObserver(this);
		mHandler.removeCallbacks(mUpdateIconsRunnable);
		// Cancelled timers never run again; new ones are created only by a fresh instance.
		timer.cancel();
		idleAnimTextTimer.cancel();
		mAnimationThread.setRunning(false);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// start Flurry session
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * pause in background and resume on foreground of the animation
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// update() clears the running flag before opening another screen, so regaining focus
			// has to set it again before unpausing.
			if (!mAnimationThread.isRunning())
				mAnimationThread.setRunning(true);
			((AnimationView) findViewById(R.id.animation_view)).getThread().unpause();
		} else {			
			((AnimationView) findViewById(R.id.animation_view)).getThread().pause();
		}
    }
	
	private void addLeft() {
		FrameLayout left = new FrameLayout(this);
		// The same hash is used as the container id and as the fragment target below. Both must
		// stay identical or the fragment has no container to go into.
		left.setId("LEFT".hashCode());
		setBehindLeftContentView(left);
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		t.replace("LEFT".hashCode(), new TalkzillaLifelineFragment());
		t.commit();
		SlidingMenu sm = getSlidingMenu();
		// 256 marks the left menu here and 4096 the right one in addRight. onClick toggles with
		// the same values, so they must stay in step.
		sm.setShadowDrawable(R.drawable.shadow, 256);
		sm.setBehindOffsetRes(R.dimen.actionbar_home_width, 256);
		getSlidingMenu().setBehindScrollScale(0.25f, 256);
	}
	
	private void addRight() {
		FrameLayout right = new FrameLayout(this);
		right.setId("RIGHT".hashCode());
		setBehindRightContentView(right);
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		t.replace("RIGHT".hashCode(), new TalkzillaAchievementFragment());
		t.commit();
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowDrawable(R.drawable.shadow_right, 4096);
		sm.setBehindOffsetRes(R.dimen.actionbar_home_width, 4096);
		getSlidingMenu().setBehindScrollScale(0.25f, 4096);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
		// Item 2 is consumed without any action; every other item goes to the superclass.
		case 2:
		    break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cookie_icon:
			Intent i = new Intent(TalkzillaActivity.this, HowtoGetCookiesActivity.class);
			startActivity(i);
			break;
		case R.id.messages_layout:
			// now we check to see if no more picking should be done (because of the
			// messages activity just appeared)
			if (!mMessagesActivityAlreadyStarted) {
				Intent messageActivityIntent = new Intent(TalkzillaActivity.this, ThreadMessagesActivity.class);
				startActivity(messageActivityIntent);
				mMessagesActivityAlreadyStarted = true;
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
			break;
		case R.id.show_messages_btn:
			// messages activity appears
			Intent threadsActivityIntent = new Intent(TalkzillaActivity.this, ThreadMessagesActivity.class);
			startActivity(threadsActivityIntent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			mMessagesActivityAlreadyStarted = false;
			break;
			
		case R.id.icon_tz_info:
			// the same thing happens as when clicking the cookie
			Intent infoIntent = new Intent(TalkzillaActivity.this, HowtoGetCookiesActivity.class);
			startActivity(infoIntent);
			break;
		case R.id.icon_tz_egg:
			Intent invitationsActivityIntent = new Intent(TalkzillaActivity.this, InviteFriendActivity.class);
			startActivity(invitationsActivityIntent);
			break;
		case R.id.icon_tz_rank:
			if (mCurrentUser != null) {
				if (mCurrentUser.isAgreedTalkzillaRank())
					// display rankings
					startActivity(new Intent(TalkzillaActivity.this, TalkzillaRankActivity.class));
				else
					// ask whether the user wants to join talkzilla rank
					startActivity(new Intent(TalkzillaActivity.this, TalkzillaRankQuestionActivity.class));
			}
			break;
		case R.id.lifeline_button:
			toggle(256);
			break;
		case R.id.achievement_button:
			toggle(4096);
			break;
		}
	}
	
	@Override
	public void onClose() {
		mAnimationView.getThread().unpause();
	}

	@Override
	public void onOpen() {
		mAnimationView.getThread().pause();
		DialerApplication.getInstance().doDownloadAchievements();
		
		// notify so we get all available lifelines
		TalkzillaController.getInstance().notifyLifelineObservers();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		boolean handledHere = false;
		AppLog.d(TAG, "##### onTouch");

	    final int action = ev.getAction();
	    switch (action) {
	        case MotionEvent.ACTION_DOWN:
	        	// ACTION_DOWN on the messages layout opens the messages screen at once through
	        	// performClick. The flag checked here and in onClick stops a second start until
	        	// onResume clears it.
	        	if (v == mMessagesLayout) {
					// there should be no more picking until the messages activity finishes
					// now we check to see if no more picking should be done (because of the
					// messages activity just appeared)
					if (!mMessagesActivityAlreadyStarted) {
						AppLog.d(TAG, "##### messagesLayoutPressed");
						AppLog.d(TAG, "##### messagesLayout - performClick()");
						mMessagesLayout.performClick();
					}
	        	}
	    }
	    
	    // With zero cookies the touch is not consumed and no drag starts.
	    if (v == mCookies && mCurrentPointsBalance == 0)
	    	return handledHere;
	    
	    // Only views that implement DragSource can be dragged; startDrag casts to it without
	    // checking.
	    if (action == MotionEvent.ACTION_DOWN && v instanceof DragSource) {
	    	mCookies.setDropped(false);
	    	handledHere = startDrag(v);
	    }
	    
		return handledHere;
	}
	
	/**
	 * Returns true only when a drag actually started. With no network, an alert is shown and
	 * nothing moves.
	 */
	public boolean startDrag (View v){     
		boolean result = false;
        DragSource dragSource = (DragSource) v;
        
        if (!Utility.networkAvailable(this)) {
			AppUtils.getAlertDialog(this, R.string.no_network_title,
	        		0, R.string.talkzilla_no_net).show();
		} else {
			mDragController.startDrag(v, dragSource, dragSource, DragController.DRAG_ACTION_MOVE);
			// temporarily make the cookies text invisible
			mCookiesTextView.setVisibility(View.INVISIBLE);	        
	        result = true;
		}
		return result;
    }
	
	private void updateBadge() {
		AppLog.d(TAG, "##### in updateBadge()");
		if (DialerApplication.getInstance() != null) {
			int news = DialerApplication.getInstance().getNewMessages();
			// Singular label for exactly 1, plural for more; zero or negative hides the badge.
			if (news > 0) {
				if (news == 1)
					mBadge.setText(news + " " + getString(R.string.badge1_label));
				else
					mBadge.setText(news + " " + getString(R.string.badge2_label));
				mBadge.setVisibility(View.VISIBLE);
				
			} else
				mBadge.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * update information in this activity
	 * - points gotten
	 * - available invitations
	 */
	private void updateIconsInfo() {
		// With no user, both counters show "x 0".
		if (mCurrentUser != null)
			mCurrentPointsBalance = (int) mCurrentUser.getTzCurrentBalance();
		else
			mCurrentPointsBalance = 0;
		
		if (mCookiesTextView != null)
			mCookiesTextView.setText("x " + mCurrentPointsBalance);
		
		if (mInvitationsTextView != null) {
			mInvitationsTextView.setText("x " + (mCurrentUser != null ? mCurrentUser.getTzInvites() : 0));
		}
	}
	
	private void updateCookieText() {
		// Visibility is restored only after a drop, so text hidden for an active drag stays
		// hidden.
		if (mCookiesTextView.getVisibility() == View.INVISIBLE && mCookies.isDropped()) {
			mCookiesTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * method taking care of updating the cookie icon
	 * (only on the main screen; note that when the cookie is being dragged around, this icon
	 * is different!)
	 * 
	 * @param current	the state in the state machine
	 * @param bigIcon	whether we want the big icon (true) or the small icon (false)
	 */
	private int updateCookieIcon(State current, boolean bigIcon) {
		
		int level = 0;
		
		AppLog.d(TAG, "#### try to change cookie image");
		if (current == null) {
			AppLog.d(TAG, "##### state is null. Exit");
		} else {
			// Names are tested in this order and the first match wins. A name matching none of
			// them keeps the old icon and returns level 0, as a null state does.
			if (current.getName().contains("BABY")) {
				level = 0;
				AppLog.d(TAG, "#### changing cookie image for baby");
				if (bigIcon)
					mCookies.setImageDrawable(getResources().getDrawable(R.drawable.tz_cookie_baby_big));
				else
					mCookies.setImageDrawable(getResources().getDrawable(R.drawable.tz_cookie_baby));
			} else if (current.getName().contains("JUNIOR")) {
				level = 1;
				AppLog.d(TAG, "#### changing cookie image for JUNIOR");
				if (bigIcon)
					mCookies.setImageDrawable(getResources().getDrawable(R.drawable.tz_cookie_junior_big));
				else
					mCookies.setImageDrawable(getResources().getDrawable(R.drawable.tz_cookie_junior));
			} else if (current.getName().contains("TEEN")) {
				level = 2;
				AppLog.d(TAG, "#### changing cookie image for TEEN");
				if (bigIcon)
					mCookies.setImageDrawable(getResources().getDrawable(R.drawable.tz_cookie_teen_big));
				else
					mCookies.setImageDrawable(getResources().getDrawable(R.drawable.tz_cookie_teen));
			} else if (current.getName().contains("ADULT")) {
				level = 3;
				AppLog.d(TAG, "#### changing cookie image for ADULT");
				if (bigIcon)
					mCookies.setImageDrawable(getResources().getDrawable(R.drawable.tz_cookie_adult_big));
				else
					mCookies.setImageDrawable(getResources().getDrawable(R.drawable.tz_cookie_adult));
			} else if (current.getName().contains("MONSTER")) {
				level = 4;
				AppLog.d(TAG, "#### changing cookie image for MONSTER");
				if (bigIcon)
					mCookies.setImageDrawable(getResources().getDrawable(R.drawable.tz_cookie_monster_big));
				else
					mCookies.setImageDrawable(getResources().getDrawable(R.drawable.tz_cookie_monster));
			}
		}
		return level;
	}

	/**
	 * Observer callbacks can arrive on whatever thread notified the observable, so all handling is
	 * moved to the UI thread before any view is touched.
	 */
	@Override
	public void update(final Observable observable, final Object data) {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if (observable instanceof ChatController) {
					updateBadge();
				} else if (observable instanceof StateMachine) {
					// update the cookie state
					boolean newLevel = false;
					if (data != null && (data instanceof Boolean)) {
						// The observable's data is read as a new-level flag only when it is a
						// Boolean; anything else counts as false.
						newLevel = (Boolean) data;
					}
					int level = 0;
					State current = StateMachine.getInstance().getCurrent();
					if (current != null) {
						level = updateCookieIcon(current, false);
						// change the animation text
						mAnimationTextView.setText(current.getAnimationText());
					}
					AppLog.d(TAG, "##### level = " + level + ", newLevel? " + newLevel);
					// updateCookieIcon returns 0 to 4, so any true flag from the state machine
					// leads to the announcement screen. The animation is stopped first so it does
					// not keep drawing behind the new activity.
					if (newLevel && level >= 0) {
						// pause animation
						mAnimationView.getThread().pause();
						mAnimationThread.setRunning(false);
						// start medal earned activity
						Intent intent = new Intent(TalkzillaActivity.this, AdvanceNextLevelActivity.class);
						intent.putExtra("LEVEL_KEY", level);
						TalkzillaActivity.this.startActivity(intent);
						// This is static, so it outlives this instance. A later IMAGE_UNAVAILABLE
						// then sets mNeedToDisplayDownloadScreen instead of opening the download
						// screen on top of the announcement.
						mBonusDisplayed = true;
					}
				} else if (observable instanceof AnimationTextManager) {
					// Any non-null data from AnimationTextManager must be a String.
					if (data != null) {
						String animationText = (String) data;
						mAnimationTextView.setText(animationText);
						// when the animation text changes it's because the cookies or the invitations amount has changed
						updateIconsInfo();
						updateCookieText();
					}
				} else if (observable instanceof LoginController) {
					if (data != null) {
						// the user is logged in, do everything we need
						if (WoowTalkService.GetService() != null)
							mCurrentUser = WoowTalkService.GetService().getCurrentUser();
						updateIconsInfo();
					}
				} else if (observable instanceof TalkzillaController) {
					if (data != null) {
						// The data from TalkzillaController must be an Integer; any other non-null
						// type throws ClassCastException here.
						int x = (Integer) data;
						if (x == TalkzillaController.IMAGE_UNAVAILABLE) {
							// the image is not available, need to load it
							// pause animation
							mAnimationView.getThread().pause();
							mAnimationThread.setRunning(false);
							if (!mBonusDisplayed) {
								Intent i = new Intent(TalkzillaActivity.this, TalkzillaAskDownloadActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								TalkzillaActivity.this.startActivity(i);
							} else {
								mNeedToDisplayDownloadScreen = true;
							}
							// This activity finishes whether or not the download screen was
							// started.
							TalkzillaActivity.this.finish();
						}
						
					}
				}
			}
		});
		
	}
	
}
