package com.zalvino.talkzilla.animation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.controller.TalkzillaController;
import com.zalvino.talkzilla.http.RESTfullClient;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.statemachine.Condition;
import com.zalvino.talkzilla.statemachine.State;
import com.zalvino.talkzilla.statemachine.StateMachine;
import com.zalvino.talkzilla.utils.AppException;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.Constants;
import com.zalvino.talkzilla.utils.SoundHandler;
import com.zalvino.talkzilla.utils.Utility;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Surface view that renders the animated sprites of the current state machine state,
 * accepts dropped food and reacts to taps and rubs.
 */
public class AnimationView extends SurfaceView implements SurfaceHolder.Callback,
DropTarget, GestureDetector.OnGestureListener{

	private static final String TAG = "AnimationView";

	/**
	 * Progress of the current feeding: points used within the stage and the target after the food
	 * is eaten. They are set in onDrop and read by the drawing thread.
	 */
	private double mCurrentLevel;
	private double mFinalLevel;
	private boolean mChewingRunning;
	private int mCurrStage;
	private boolean mAdvanceToNextLevel;

	/** Handle to the context. */
	private Context mContext;

	/** Pointer to the text view drawn over the animation */
	private TextView mAnimationTextView;

	/** Pointer to the progress layout view */
	private LinearLayout mProgressLayout;

	/** Pointer to the progress bar Image view */
	private ImageView mProgressBar;

	/** Pointed to the progress bar background Image view */
	private ImageView mProgressBarBg;

	/** Pointed to the current stage text view */
	private TextView mCurrentStageView;

	/** Pointed to the next stage text view */
	private TextView mNextStageView;

	/** The thread that actually renders the talking animation */
	private AnimationThread thread;

	/** num of taps un egg animation */
	private int mNumTapsOnEgg;

	/** Provides drag-and-drop services. */
	private DragController mDragController;

	/** Is touch enabled */
	private boolean mEnabled = true;

	private int rubCount;
	private int flingRightCount;
	private int flingLeftCount;

	private GestureDetector gDetector;

	private boolean playOnlyEgg;

	/**
	 * Constructs an AnimationView based on an Animation.
	 */
	public AnimationView(Context context, AttributeSet attrs) {

		super(context, attrs);

		// register our interest in hearing about changes to our surface
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		// make transparent background so all that will be displayed is the
		// animated sprites.
		this.setZOrderOnTop(true);
		holder.setFormat(PixelFormat.TRANSLUCENT);

		// create thread only; it's started in surfaceCreated()
		thread = new AnimationThread(holder, context, new Handler() {
			@Override
			public void handleMessage(Message m) {
			}
		});

		gDetector = new GestureDetector(this);
		
		setFocusable(true); // make sure we get key events
	}

	public DragController getDragController() {
		return mDragController;
	}

	public void setDragController(DragController newValue) {
		this.mDragController = newValue;
	}

	/** {@inheritDoc} */
	public boolean onTouchEvent(MotionEvent ev) {
		// true is returned so this view keeps receiving the rest of each gesture for the detector.
		gDetector.onTouchEvent(ev);
		return true;
	}

	/**
	 * Fetches the animation thread corresponding to this AnimationView.
	 *
	 * @return the animation thread
	 */
	public AnimationThread getThread() {
		return thread;
	}

	/**
	 * @param val the playOnlyEgg to set
	 */
	public void setPlayOnlyEgg(boolean val) {
		this.playOnlyEgg = val;
	}

	/**
	 * Pauses the animation when the window loses focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Pause our physics updates when window loses focus
		if (!hasWindowFocus) {
			thread.pause();
		}
	}

	/**
	 * Installs a pointer to the text view used for animation text.
	 *
	 * @param animationTextView
	 */
	public void setAnimationTextView(TextView animationTextView) {
		mAnimationTextView = animationTextView;
	}

	/**
	 * Installs a pointer to the progress layout.
	 */
	public void setProgressLayout(LinearLayout view) {
		mProgressLayout = view;
	}

	/**
	 * Installs a pointer to the current stage name.
	 */
	public void setCurrentStageView(TextView view) {
		mCurrentStageView = view;
	}

	/**
	 * Installs a pointer to the next stage name.
	 */
	public void setNextStageView(TextView view) {
		mNextStageView = view;
	}

	/**
	 * Installs a pointer to the progress bar background.
	 */
	public void setProgressBarBg(ImageView view) {
		mProgressBarBg = view;
	}

	/**
	 * Installs a pointer to the progress bar.
	 */
	public void setProgressBar(ImageView view) {
		mProgressBar = view;
	}

	/* Callback invoked when the surface dimensions change. */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		thread.setSurfaceSize(width, height);
	}

	/* Callback invoked when the Surface has been created and is ready to be drawn. */
	public void surfaceCreated(SurfaceHolder holder) {
		AppLog.d(TAG, "thread state = " + thread.getState());

		// A Java thread cannot be started twice. A thread that has already run and ended is
		// replaced by a new one, whose constructor registers it with the state machine again.
		if (thread.getState() != Thread.State.NEW && !thread.isAlive()) {
			// mContext is assigned only by the AnimationThread constructor. The first thread,
			// built in the view constructor, has already set it by the time this runs.
			thread = new AnimationThread(holder, mContext ,new Handler() {
				@Override
				public void handleMessage(Message m) {
				}
			});
		}
		thread.setRunning(true);
		// start() throws if this thread was already started, for example when the surface is
		// recreated while the old thread is still alive. That case is only logged.
		try
		{	
			thread.start();
		}
		catch (Exception e)
		{
			AppLog.d(TAG, "##### Tried to start the thread but was already started");
		}

		thread.setState(AnimationThread.STATE_RUNNING);
	}

	/* Callback invoked when the Surface has been destroyed and must no longer  be touched.
	 * WARNING: after this method returns, the Surface/Canvas must never be touched again!
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		// we have to tell thread to shut down & wait for it to finish, or else
		// it might touch the Surface after we return and explode

		// release all the allocated objects
		synchronized (thread.mSprites) 
		{
			for (AnimatedSpriteGroup sprite : thread.mSprites) 
			{
				sprite.recycle();
			}
			thread.clearSprites();
		}

		// stop talking sound
		SoundHandler.getInstance().stopCurrentSound();
		// setRunning(false) ends the run loop and also removes the thread from the state machine's
		// observers.
		thread.setRunning(false);
		AppLog.d(TAG, "se opreste thread-ul");
		boolean retry = true;
		// join is retried until it succeeds, so the thread has stopped touching the surface before
		// this callback returns.
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				// we will try it again and again...
			}
		}
	}

	/* Callback invoked by the drag controller when a successful drop has occured.
	 */
	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {

		AppLog.d(TAG, "Cookies droped on Talkzilla");
		
		State state = StateMachine.getInstance().getCurrent();
		if (state != null) {
			AppLog.d(TAG, "Feed event on state " + state.getName());
		}

		User currentUser = null;
		if (WoowTalkService.GetService() != null) { 
			currentUser = WoowTalkService.GetService().getCurrentUser();
		}
		AppLog.d(TAG, "##### calculate data for progress");
		if (currentUser != null) {
			mCurrStage = AppUtils.getCurrentStageByUsedPoints(currentUser.getTzPointsUsed());
			AppLog.d(TAG, "##### mCurrStage = " + mCurrStage);
			// mCurrentLevel is the number of points used within the current stage. If
			// tzStageLimits[mCurrStage] were 100 and 130 points were used, it would be 30.
			// mFinalLevel adds the unspent balance, so a balance of 50 gives 80.
			mCurrentLevel = currentUser.getTzPointsUsed() - Constants.tzStageLimits[mCurrStage];
			mFinalLevel = mCurrentLevel + currentUser.getTzCurrentBalance();
			
			mCurrentStageView.setText(Constants.tzStageNames[mCurrStage]);
			// A next stage name is shown, and advancement checked, only below stage 4.
			if (mCurrStage < 4)
			{
				mNextStageView.setText(Constants.tzStageNames[mCurrStage + 1]);
				int nextStage = AppUtils.getCurrentStageByUsedPoints(currentUser.getTzPointsEarned());
				// Advancement happens when the points earned reach a higher stage than the points
				// used.
				mAdvanceToNextLevel =  (mCurrStage < nextStage);
			}
			
			AppLog.d(TAG, "##### mCurrentLevel = " + mCurrentLevel + ", mFinalLevel = " + mFinalLevel);

			// The balance is zeroed before the request is sent. The task keeps the amount,
			// mFinalLevel - mCurrentLevel, and onPostExecute puts it back if the request fails.
			currentUser.setTzCurrentBalance(0.0);
			callUsePointsWebservice(currentUser);
		}

		Condition feed = new Condition("tzFed");
		Set<Condition> set = new HashSet<Condition>();
		set.add(feed);
		StateMachine.getInstance().apply (set);
	}

	private void callUsePointsWebservice(final User currentUser) {
		new AsyncTask<Void, Void, Void>() {
			private boolean exceptionOccured;
			private final double amount = mFinalLevel - mCurrentLevel;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			};

			@Override
			protected void onCancelled() {
			};

			@Override
			protected void onPostExecute(Void result) {
				if (exceptionOccured) {
					try {
						if (mContext != null) {
							AppUtils.getAlertDialog(mContext, R.string.alert,R.drawable.icon_alert, mContext.getString(R.string.use_points_error)).show();
						}
						currentUser.setTzCurrentBalance(amount);
					} catch (Exception e) {
					}
				} else {
					// On success, all earned points count as used, which matches zeroing the
					// balance above.
					currentUser.setTzPointsUsed(currentUser.getTzPointsEarned());
					Utility.updateUser(mContext, currentUser);
					AnimationTextManager.getInstance().updateAnimationText();
					AppLog.d(TAG, "All ok with sending use points.");
				}
			};

			@Override
			protected Void doInBackground(Void... params) {
				try {
					URL usePointsURL = new URL(DialerApplication.getInstance().getUsePointsURL() + AppUtils.getUsernameFromPrefs());
					AppLog.d(TAG, "###### URL PUT = " + usePointsURL);
					com.zalvino.phone.integration.common.Number usePoints = new com.zalvino.phone.integration.common.Number();
					// The amount sent is the balance that was zeroed above.
					usePoints.setNumber( amount ); // send the same amount  
					Object obj = RESTfullClient
							.getClient()
							.PUT(usePoints,
									usePointsURL,
									com.zalvino.phone.integration.common.Number.class);

					// A response that carries field errors or an error message is turned into an
					// exception. That sets exceptionOccured, so the balance is restored in
					// onPostExecute.
					if (obj != null && obj instanceof com.zalvino.phone.integration.common.Number) {
						usePoints = (com.zalvino.phone.integration.common.Number) obj;
						if (usePoints.getFieldErrors() != null
								|| usePoints.getErrorMessage() != null) {
							throw new AppException(getResources().getString(
									R.string.use_points_error));
						}
					}
				} catch (Exception e) {
					exceptionOccured = true;
					AppLog.e(TAG, "", e);
				}
				return null;
			}

		}.execute();
	}


	/* Drag-related callback methods */

	/* Callback invoked by the DragSource when an item being dragged enters this drop target */
	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
	}

	/* Callback invoked by the DragSource when an item being dragged moves over this drop target */
	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
	}

	/* Callback invoked by the Drag Source when an item being dragged moves off of this drop target */
	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {		
	}

	/* Callback invoked by the DragSource to check whether this drop target accepts the drop */
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		boolean inside = false;
		if (isEnabled()) {
			/*
			 * get the layout parent and drop the cookies in the central area
			 */
			int restrictionZoneXMin = ((View) getParent()).getWidth() / 4;
			int restrictionZoneXMax = ((View) getParent()).getWidth() - restrictionZoneXMin;
			int restrictionZoneYMin = ((View) getParent()).getHeight() / 4;
			int restrictionZoneYMax = ((View) getParent()).getHeight() - restrictionZoneYMin;
			
			AppLog.d(TAG, "drop with params x = " + x + " - y = " + y + " - xOffset = " + xOffset + " - yOffset = " + yOffset);
			AppLog.d(TAG, "restrictionZoneMin = " + restrictionZoneXMin + " - restrictionZoneMax = " + restrictionZoneXMax);
			
			inside = ((x > restrictionZoneXMin) && (x < restrictionZoneXMax) && (y > restrictionZoneYMin) && (y < restrictionZoneYMax));
		} 
		return inside;
	}

	public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo, Rect recycle) {
		return null;
	}


	/**
	 * Touch and drops are accepted only while enabled and visible.
	 */
	public boolean isEnabled() {
		return mEnabled && getVisibility() == VISIBLE;
	}

	/**
	 * Registers this view as a drop target, so food dropped by the drag controller reaches onDrop.
	 */
	public void setup(DragController dragController) {
		mDragController = dragController;
		if (mDragController != null) {
			mDragController.addDropTarget (this);
		}
	}

	/**
	 * Renders the current state's sprite on the surface holder. It observes the state machine and
	 * swaps the sprite whenever the state changes.
	 */
	public class AnimationThread extends Thread implements Observer {

		/** State-tracking constants */
		public static final int STATE_FINISHED = 1;
		public static final int STATE_PAUSE = 2;
		public static final int STATE_READY = 3;
		public static final int STATE_RUNNING = 4;

		/** Message handler used by thread to post UI updates */
		private Handler mHandler;

		private ArrayList<AnimatedSpriteGroup> mSprites;
		private ArrayList<AnimatedSpriteGroup> mSpritestoRemove;
		private Paint textPaint;

		/** Resource stuff */
		private Resources res;
		/** Used in determining the elapsed time between ticks in the simulation */
		private long mLastTime;
		/** The state of the animation. */
		private int mMode;
		/** Indicate whether the surface has been created & is ready to draw */
		private boolean mRun = false;
		/** Handle to the surface manager object we interact with */
		private SurfaceHolder mSurfaceHolder;

		private int numSprites;
		private int frameSamplesCollected = 0;
		private int frameSampleTime = 0;
		private int fps = 0;


		public AnimationThread(SurfaceHolder surfaceHolder, Context context, Handler handler) {
			// get handles to some important objects
			mSurfaceHolder = surfaceHolder;
			mHandler = handler;
			mContext = context;
			res = context.getResources();

			mSprites = new ArrayList<AnimatedSpriteGroup>();
			mSpritestoRemove = new ArrayList<AnimatedSpriteGroup>();
			
			textPaint = new Paint();
			textPaint.setARGB(255, 255, 255, 255);
			textPaint.setTextSize(16);

			numSprites = 0;
			
			if (StateMachine.getInstance().getCurrent() != null) {
				setSprite(StateMachine.getInstance().getCurrent().getName());
			}			
			
			StateMachine.getInstance().addObserver (this);
		}

		@Override
		public void run() {
			while (mRun) {
				Canvas c = null;
				try {
					// The loop sleeps 50 ms per frame while running and 300 ms otherwise, to poll
					// cheaply while paused.
					if (mMode == STATE_RUNNING)
						Thread.sleep(50);
					else
						Thread.sleep(300);
				
					
					// don't build the canvas if it isn't needed.
					if (!playOnlyEgg || (StateMachine.getInstance().getCurrent() == null) || (StateMachine.getInstance().getCurrent() != null && StateMachine.getInstance().getCurrent().getName().contains("EGG"))) {
						c = mSurfaceHolder.lockCanvas(null);
						synchronized (mSurfaceHolder) {
							if (mMode == STATE_RUNNING) 
							{
								updatePhysics();
								doDraw(c);
							}
						}
					}					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) {
						mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}

		private void doDraw(Canvas canvas) {
			synchronized (mSprites)
			{
				
				if (mSprites != null && mSprites.size() < 1) {
					AppLog.d(TAG, "##### no animation to play!!");
					return;
				}
				
				for (AnimatedSpriteGroup sprite : mSprites) {

					// An x position of 0 marks a sprite that has not been placed yet. It is then
					// centred in the view.
					if (sprite.getXPos() == 0) {
						sprite.setXPos(getWidth() / 2);
						sprite.setYPos(getHeight() / 2);
					}

					// A recycled sprite is replaced by a fresh one for the current state, and
					// drawing stops for this frame.
					if (sprite.isRecycled()) {
						AppLog.d(TAG, "##### animation was recycled!. Set current sprite.");
						com.zalvino.talkzilla.statemachine.State state = StateMachine.getInstance().getCurrent();
						if (state != null) {
							setSprite(state.getName());
						}
						return;
					}

					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);					
					
				    if (sprite.getSpriteList() != null && sprite.getSpriteList().get(sprite.getCurrentSprite()).equals("JUNIORPlayingYoYo01"))
				    {
				        sprite.draw (canvas, sprite.getYoYoExtraOffset());
				    }
				    else
				    {
					    sprite.draw (canvas, 0);
				    }

					if (!sprite.getName().contains("MONSTER")) 
					{
						if (sprite.getName().contains("Chewing") || sprite.getName().contains("Eating")) {
							// advance the progress bar along with the frames of the eating animation
							double step = (mFinalLevel - mCurrentLevel)  / sprite.numFrames / sprite.getSpriteList().size();
							int totalWidth = mProgressBarBg.getWidth();
							int interval;
							if (mCurrStage < Constants.tzStageLimits.length - 1) {
								interval = Constants.tzStageLimits[mCurrStage + 1] - Constants.tzStageLimits[mCurrStage] ;
							}
							else {
								// last stage
								interval = 1;
							}
							// progress is the fraction of the stage interval filled so far: the
							// points already in the stage plus the share of the food for every
							// frame shown. With mCurrentLevel 30, step 2, frame 4 of sprite 1 (10
							// frames each) and interval 100, progress is (30 + 14 * 2) / 100 =
							// 0.58.
							final double progress = (mCurrentLevel + (sprite.currentFrame + sprite.getCurrentSprite() * sprite.numFrames) * step ) / interval;
							AppLog.d(TAG, "##### totalWidth = " + totalWidth + ", interval = " + interval + ", step = " + (int)step + ", progress = " + progress + ", bar width = " + (int)(totalWidth * progress));
							// The bar is resized through mHandler because this runs on the
							// animation thread. The handler was created on the thread that built
							// it, which is the thread that calls the view constructor and
							// surfaceCreated.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams((int)(totalWidth * progress), mProgressBar.getLayoutParams().height);
									mProgressBar.setLayoutParams(parms);
								}
							});

							mChewingRunning = true;

							canvas.save();
							AppLog.d(TAG, "##### translate on x with " + ((canvas.getWidth() - mProgressLayout.getWidth()) / 2 ) + ", on y = " + (canvas.getHeight() / 2) );
							canvas.translate((canvas.getWidth() - mProgressLayout.getWidth()) / 2, (canvas.getHeight() / 2));
							mProgressLayout.draw(canvas);		
							canvas.restore();
						}

						// The end of chewing is detected as the first non-chewing sprite drawn
						// after a chewing one. Only then are feed observers notified and the level
						// advance applied.
						if (!sprite.getName().contains("Chewing") && !sprite.getName().contains("Eating") && mChewingRunning) 
						{	
							AppLog.d(TAG, "##### finished Chewing animation");
							mChewingRunning = false;
							
							// notify the feed observer for advancement in level
							AppLog.d(TAG, "##### Call talkzilla controller updateObservers()");
							TalkzillaController.getInstance().notifyFeedObservers();

							if (mAdvanceToNextLevel) {
								AppLog.d(TAG, "##### food was enough - advance to next level");
								Condition feed = new Condition("advanceNextLevel");
								Set<Condition> set = new HashSet<Condition>();
								set.add(feed);
								StateMachine.getInstance().apply (set);
							}
							else {
								AppLog.d(TAG, "##### food not enough to advance to next level. Maybe next time.");
							}
						}
					} 
					
					if (mAnimationTextView != null) {
						canvas.save();
						canvas.translate(20, 20);
						mAnimationTextView.draw(canvas);
						canvas.restore();
					}
				}
			}
		}

		/**
		 * Advances the sprites to the current time, removes disposed ones and collects frame rate samples.
		 */
		private void updatePhysics() 
		{
			long now = System.currentTimeMillis();

			// Do nothing if the mLastTime is in the future.
			// This allows the game-start to delay the start of the physics
			// by 100ms or whatever.
			if (mLastTime > now)
				return;

			if (mLastTime != 0) 
			{
				// Calculate time spent
				int time = (int) (now - mLastTime);
				
				frameSampleTime += time;
				frameSamplesCollected++;
				if (frameSamplesCollected == 10) 
				{
					// fps is 10 frames times 1000 ms divided by the time they took. For example,
					// 10 frames in 500 ms give 20.
					fps = 10000 / frameSampleTime;
					frameSampleTime = 0;
					frameSamplesCollected = 0;
				}				
			}
			
			// protect ArrayList using a mutex during animation processing!
			synchronized (mSprites) 
			{
				for (AnimatedSpriteGroup sprite : mSprites) 
				{
					sprite.Update(now);
					if (sprite.dispose) {
						mSpritestoRemove.add(sprite);
					}
				}
			}

			// Disposed sprites are collected during the loop and removed afterwards, because
			// removing them while iterating mSprites would break the iteration.
			synchronized (mSprites) 
			{
				mSprites.removeAll(mSpritestoRemove);
				mSpritestoRemove.clear();
			}
			

			numSprites = mSprites.size();
			
			mLastTime = now;
		}

		/** Reads the touch event; nothing is done with it. */
		public void doTouch (MotionEvent event)
		{
			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();
		}

		/**
		 * Sets the sprite according to activity / animation to be run. Only the given sprite will be shown.
		 * @param animName
		 */
		public void setSprite(String animName)
		{
			// The new sprite is built outside the lock. Only the swap holds mSprites, so the list
			// always holds exactly this one sprite afterwards.
			AnimatedSpriteGroup sprite = new AnimatedSpriteGroup(animName);
			
			synchronized (mSprites) 
			{						
				for (AnimatedSpriteGroup anim : mSprites) {
					anim.recycle();
				}				
				
				mSprites.clear();

				sprite.Initialize(AnimatedSpriteGroup.SPRITE_WIDTH, AnimatedSpriteGroup.SPRITE_WIDTH, 24, false);
				sprite.playSound();
				mSprites.add(sprite);				
			}
		}

		/**
		 * Sets the animation mode; the message is ignored.
		 *
		 * @param mode one of the STATE_* constants
		 * @param message unused
		 */
		public void setState(int mode, CharSequence message)
		{
			synchronized (mSurfaceHolder) {
				mMode = mode;
			}
		}

		/**
		 * Used to signal the thread whether it should be running or not. Stopping also
		 * unregisters the thread from the state machine.
		 *
		 * @param b true to run, false to shut down
		 */
		public void setRunning(boolean b) 
		{
			// A thread stopped this way is no longer notified of state changes even if set running
			// again.
			mRun = b;
			if (!mRun)
				StateMachine.getInstance().deleteObserver(this);
		}

		public boolean isRunning()
		{
			return(mRun);
		}

		/**
		 * Sets the animation mode.
		 *
		 * @see #setState(int, CharSequence)
		 * @param mode one of the STATE_* constants
		 */
		public void setState(int mode)
		{
			synchronized (mSurfaceHolder) {
				setState(mode, null);
			}
		}

		/**
		 * Callback invoked when the surface dimensions change.
		 */
		public void setSurfaceSize(int width, int height) 
		{
			// synchronized to make sure these all change atomically
			synchronized (mSurfaceHolder) 
			{					
			}
		}

		/**
		 * Resumes from a pause.
		 */
		public void unpause() 
		{
			// Move the real time clock up to now
			synchronized (mSurfaceHolder)
			{
				mLastTime = System.currentTimeMillis() + 100;
			}
			setState (STATE_RUNNING);

			// resume talking sound if any
			SoundHandler.getInstance().resumeSounds();
		}

		/**
		 * Starts the animation with the default sprite
		 */
		public void doStart() 
		{
			synchronized (mSurfaceHolder) 
			{
				// Move the real time clock up to now
				mLastTime = System.currentTimeMillis() + 100;
				setState(STATE_RUNNING);
			}
		}

		/**
		 * Pauses the animation and its sounds if it is running.
		 */
		public void pause() 
		{
			synchronized (mSurfaceHolder) 
			{
				if (mMode == STATE_RUNNING) {
					setState(STATE_PAUSE);

					// pause talking sound
					SoundHandler.getInstance().pauseSounds();
				}
			}
		}

		/**
		 * Empties all animated sprites from the animation.
		 */
		public void clearSprites() 
		{
			synchronized (mSprites) {
				mSprites.clear();
			}
		}

		/**
		 * This is called by the state machine on every state change, and it shows the sprite named
		 * after the new state.
		 */
		@Override
		public void update(Observable observable, Object data) {
			com.zalvino.talkzilla.statemachine.State state = StateMachine.getInstance().getCurrent();
			if (state != null) {
				setSprite(state.getName());
			}			
		}		
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {		
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		return;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// distanceX is the previous x minus the current x, so a negative value means the finger
		// moved right. Only moves wider than 20 px within 2400 ms of the gesture's start count.
		if (Math.abs(distanceX) > 20 && e2.getEventTime() - e1.getEventTime() < 2400) {
			if (distanceX < 0) {
				flingLeftCount = 0;
				flingRightCount++;
			}
			else {
				flingRightCount = 0;
				flingLeftCount++;				
			}

			// Any counted move adds one to rubCount, so two qualifying scroll events make a rub.
			if (flingLeftCount >= 1 || flingRightCount >= 1) {
				rubCount++;
				flingLeftCount = 0;
				flingRightCount = 0;
			}

			if (rubCount >= 2) 
			{
				AppLog.d(TAG, "##### this was a rub");

				flingLeftCount = 0;
				flingRightCount = 0;
				rubCount = 0;
				
				State state = StateMachine.getInstance().getCurrent();
				if (state != null) {
					AppLog.d(TAG, "Rub event on state " + StateMachine.getInstance().getCurrent().getName());
					Condition rub = new Condition("rub");
					Set<Condition> set = new HashSet<Condition>();
					set.add(rub);
					StateMachine.getInstance().apply (set);
				}
			}
		}		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		AppLog.d(TAG, "onSingleTapUp - action " + e.getAction());
		float x = e.getX();
		float y = e.getY();
		// for simplicity use now the same restriction zone that will work on single tap and drag 
		int restrictionZoneXMin = ((View) getParent()).getWidth() / 4;
		int restrictionZoneXMax = ((View) getParent()).getWidth() - restrictionZoneXMin;
		int restrictionZoneYMin = ((View) getParent()).getHeight() / 4;
		int restrictionZoneYMax = ((View) getParent()).getHeight() - restrictionZoneYMin;
		
		AppLog.d(TAG, "restrictionZoneMin = " + restrictionZoneXMin + " - restrictionZoneMax = " + restrictionZoneXMax  + 
				" - restrictionZoneYMin = " + restrictionZoneYMin  + " - restrictionZoneYMax = " + restrictionZoneYMax  + " - x = " + x + " - y = " + y);
		// test only in central zone
		if ((x > restrictionZoneXMin) && (x < restrictionZoneXMax) && (y > restrictionZoneYMin) && (y < restrictionZoneYMax))
		{
			State currState = StateMachine.getInstance().getCurrent();

			if (currState != null) {
				AppLog.d(TAG, "Tap event on state " + currState.getName());

				if (currState.getName().contains("EGG")) {

					Integer soundId = AnimatedSprite.animSoundsMap.get("EGGTap");
					if (soundId != null && soundId > 0 ) {
						SoundHandler.getInstance().playSound(soundId, false);
					}
					mNumTapsOnEgg++;
					AppLog.d(TAG, "##### taps on egg = " + mNumTapsOnEgg);
					// mNumTapsOnEgg is not reset here, so every tap on the egg from the third on
					// applies the crack condition.
					if (mNumTapsOnEgg >= 3) {
						AppLog.d(TAG, "##### this will cracks the egg dude");
						Condition tapToCrack3Times = new Condition("tapToCrack3Times");
						Set<Condition> set = new HashSet<Condition>();
						set.add(tapToCrack3Times);
						StateMachine.getInstance().apply (set);
					}
				}
				else {
					Condition tap = new Condition("tap");
					Set<Condition> set = new HashSet<Condition>();
					set.add(tap);
					StateMachine.getInstance().apply (set);
				}
			}
		}
		return true;
	}

}
