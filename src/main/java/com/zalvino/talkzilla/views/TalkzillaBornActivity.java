/*
 * Shows a screen that plays only the egg part of AnimationView and keeps a caption updated from
 * observable singletons. StateMachine notifications refresh the caption from the current State. A
 * Boolean true from StateMachine ends the screen: the animation is hidden and paused,
 * TalkzillaActivity is started and this activity finishes. AnimationTextManager notifications set
 * the caption directly. A logout broadcast also finishes the screen. Every registration made in
 * onCreate is undone in onDestroy.
 */
package com.zalvino.talkzilla.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.animation.AnimationTextManager;
import com.zalvino.talkzilla.animation.AnimationView;
import com.zalvino.talkzilla.controller.LoginController;
import com.zalvino.talkzilla.statemachine.State;
import com.zalvino.talkzilla.statemachine.StateMachine;
import com.zalvino.talkzilla.utils.AppLog;

import java.util.Observable;
import java.util.Observer;

public class TalkzillaBornActivity extends Activity implements Observer {

	private final static String TAG = TalkzillaBornActivity.class.getSimpleName();
	
	private TextView mTitle;
	private TextView mDescription;
	private TextView mAnimationTextView;
	
	private BroadcastReceiver mLogoutReceiver;

	private AnimationView mAnimationView;
	
	private AnimationView.AnimationThread mAnimationThread;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.talzilla_screen_title);
		
		// This receiver reacts only to the logout action and simply finishes the screen. It is
		// unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zalvino.talkzilla.ACTION_LOGOUT");
		mLogoutReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				AppLog.d(TAG, "Logout in progress");
				finish();
			}
		};
		registerReceiver(mLogoutReceiver, intentFilter);

		setContentView(R.layout.talkzilla_born);
		mTitle = (TextView) findViewById(R.id.title);
		mDescription = (TextView) findViewById(R.id.description);
		mAnimationTextView = (TextView) findViewById(R.id.animation_text);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Jester.ttf");
		mTitle.setTypeface(tf);
		mDescription.setTypeface(tf);
		mAnimationTextView.setTypeface(tf);
		
		// Each singleton keeps a reference to this activity until onDestroy deletes it, so every
		// addObserver here needs a matching deleteObserver there.
		LoginController.getInstance().addObserver(this);
		StateMachine.getInstance().addObserver(this);
		AnimationTextManager.getInstance().addObserver(this);
		
		mAnimationView = (AnimationView) findViewById(R.id.animation_view);
		// The thread is read once here for setState. The focus and update code fetch it again from
		// the view.
		mAnimationThread = mAnimationView.getThread();
		// only play the egg animation
		mAnimationView.setPlayOnlyEgg(true);
		mAnimationThread.setState(3);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// While this screen is in front, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The receiver is registered unconditionally in onCreate, so the null check only matters
		// if onCreate failed before registering it.
		if (mLogoutReceiver != null) unregisterReceiver(mLogoutReceiver);
		StateMachine.getInstance().deleteObserver(this);
		AnimationTextManager.getInstance().deleteObserver(this);
		LoginController.getInstance().deleteObserver(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) { // resume when the activity gains focus
			mAnimationView.getThread().unpause();
		} else { // pause when the activity loses focus
			mAnimationView.getThread().pause();
		}
	}


	@Override
	public void update(final Observable observable, final Object data) {
		// Observables call update on whatever thread notified them, so all view changes are moved
		// onto the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (observable instanceof StateMachine) {
					// newLvl stays false unless data is a Boolean. A null or non-Boolean payload
					// only refreshes the caption and keeps the screen open.
					boolean newLvl = false;
					if (data != null && data instanceof Boolean) {
						newLvl = (Boolean) data;
					}
					// If there is no current state, the caption keeps its previous text.
					State state = StateMachine.getInstance().getCurrent();
					if (state != null) {
						mAnimationTextView.setText(state.getAnimationText());
					} 
					if (newLvl) {
						// The view is hidden and its thread paused before switching screens, so
						// the animation stops drawing while the next activity starts.
						mAnimationView.setVisibility(View.GONE);
						AppLog.d(TAG, "##### animation view set to gone");
						mAnimationView.getThread().pause();
						Intent intent = new Intent(TalkzillaBornActivity.this, TalkzillaActivity.class);
						startActivity(intent);
						finish();
					}
				} else if (observable instanceof AnimationTextManager) {
					if (data != null) {
						mAnimationTextView.setText((String) data);
					}
				}
			}
		});
	}
	
}
