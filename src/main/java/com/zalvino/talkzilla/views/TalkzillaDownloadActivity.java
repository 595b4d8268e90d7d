/*
 * Downloads a fixed list of sprite files on a background thread and shows the progress. Each file
 * comes from the application's base URL plus a remote density directory and is saved to a local
 * directory. Files already on disk are skipped. The expected total comes from a hard-coded byte
 * table keyed by remote directory. mDownloadedSize grows by each finished file's content length.
 * After every attempted file, updateUi is posted to the main thread and redraws text and the bar
 * from these shared fields. Closing before mDownloadedSize reaches mTotalSize asks for
 * confirmation. onDestroy sets a flag that the loop checks between files.
 */
package com.zalvino.talkzilla.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class TalkzillaDownloadActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = TalkzillaDownloadActivity.class.getSimpleName();
	
	private TextView mTitle;
	private TextView mProgressDetails;
	private TextView mProgressPercent;
	private Button mCloseBtn;
	
	/**
	 * Expected bytes for this session, taken from getMappedTotalSize. It is 0 when the remote
	 * directory has no entry in the table.
	 */
	private long mTotalSize;
	private long mStartTime;
	/**
	 * Written on the download thread and read on the UI thread by updateUi and attemptToClose.
	 * Files skipped because they already exist add nothing.
	 */
	private long mDownloadedSize;
	/**
	 * Checked only before each file starts, so a file already being streamed still finishes.
	 */
	private boolean mCancelDownload;
	
	private ImageView mProgressBarBg;
	private ImageView mProgressBar;
	
	/**
	 * Created during construction on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Read once when the activity is constructed. Every file URL starts with it.
	 */
	private String mUrlBase = DialerApplication.getInstance().getAnimationsDownloadURL();
	
	// total download size in bytes per remote density directory
	private Map<String, Integer> densityTotalSizeMap = new HashMap<String, Integer>();
	
	/**
	 * Each name is appended both to the remote URL and to the local directory path, so local names
	 * match remote names.
	 */
	private String[] mFileList = {
			"ADULTAngry.plist",
			"ADULTAngry.png",
			"ADULTChewing.plist",
			"ADULTChewing.png",
			"ADULTDrinkingCoffeeBase01.plist",
			"ADULTDrinkingCoffeeBase01.png",
			"ADULTDrinkingCoffeeBase02.plist",
			"ADULTDrinkingCoffeeBase02.png",
			"ADULTIdle01.plist",
			"ADULTIdle01.png",
			"ADULTIdle02.plist",
			"ADULTIdle02.png",
			"ADULTPuzzledAndIrritatedBase01.plist",
			"ADULTPuzzledAndIrritatedBase01.png",
			"ADULTPuzzledAndIrritatedBase02.plist",
			"ADULTPuzzledAndIrritatedBase02.png",
			"ADULTTalkingPhoneBetween.plist",
			"ADULTTalkingPhoneBetween.png",
			"ADULTTalkingPhoneTalk.plist",
			"ADULTTalkingPhoneTalk.png",
			"ADULTTalkingPhoneTaping.plist",
			"ADULTTalkingPhoneTaping.png",
			"JUNIORDisappointedBase.plist",
			"JUNIORDisappointedBase.png",
			"JUNIORDisappointedBlink.plist",
			"JUNIORDisappointedBlink.png",
			"JUNIOREating.plist",
			"JUNIOREating.png",
			"JUNIORFeedMe.plist",
			"JUNIORFeedMe.png",
			"JUNIORGrumpy.plist",
			"JUNIORGrumpy.png",
			"JUNIORIdle01.plist",
			"JUNIORIdle01.png",
			"JUNIORIdle02.plist",
			"JUNIORIdle02.png",
			"JUNIORLaughingBase.plist",
			"JUNIORLaughingBase.png",
			"JUNIORLaughingBite.plist",
			"JUNIORLaughingBite.png",
			"JUNIORLaughingIntro.plist",
			"JUNIORLaughingIntro.png",
			"JUNIORPlayingYoYo01.plist",
			"JUNIORPlayingYoYo01.png",
			"JUNIORPlayingYoYo02.plist",
			"JUNIORPlayingYoYo02.png",
			"JUNIORSleeping01.plist",
			"JUNIORSleeping01.png",
			"JUNIORSleeping02.plist",
			"JUNIORSleeping02.png",
			"MONSTERAngry01.plist",
			"MONSTERAngry01.png",
			"MONSTERAngry02.plist",
			"MONSTERAngry02.png",
			"MONSTERBodyBuilding.plist",
			"MONSTERBodyBuilding.png",
			"MONSTERChewingAndSatisfied01.plist",
			"MONSTERChewingAndSatisfied01.png",
			"MONSTERChewingAndSatisfied02.plist",
			"MONSTERChewingAndSatisfied02.png",
			"MONSTERDrooling.plist",
			"MONSTERDrooling.png",
			"MONSTERIdleBase.plist",
			"MONSTERIdleBase.png",
			"MONSTERIdleIntro.plist",
			"MONSTERIdleIntro.png",
			"MONSTERJohnnyBravoPoses.plist",
			"MONSTERJohnnyBravoPoses.png",
			"TEENChewing.plist",
			"TEENChewing.png",
			"TEENDisappointedBase.plist",
			"TEENDisappointedBase.png",
			"TEENDisappointedIntro.plist",
			"TEENDisappointedIntro.png",
			"TEENFeedMe.plist",
			"TEENFeedMe.png",
			"TEENIdle01.plist",
			"TEENIdle01.png",
			"TEENIdle02.plist",
			"TEENIdle02.png",
			"TEENLeaveMeAlone.plist",
			"TEENLeaveMeAlone.png",
			"TEENListeningMusic.plist",
			"TEENListeningMusic.png",
			"TEENSkateBoardingBase.plist",
			"TEENSkateBoardingBase.png",
			"TEENSkateBoardingIntro.plist",
			"TEENSkateBoardingIntro.png",
			"TEENSkateBoardingOutro.plist",
			"TEENSkateBoardingOutro.png",
			"TEENSkateBoardingSlideAndBrake.plist",
			"TEENSkateBoardingSlideAndBrake.png",
			"TEENSkateBoardingStart.plist",
			"TEENSkateBoardingStart.png",
			};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talkzilla_download);
		mTitle = (TextView) findViewById(R.id.title);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Jester.ttf");
		mTitle.setTypeface(tf);
		mProgressDetails = (TextView) findViewById(R.id.progress_details);
		mProgressPercent = (TextView) findViewById(R.id.progress_percent);
		
		mCloseBtn = (Button) findViewById(R.id.close_button);
		mCloseBtn.setOnClickListener(this);
		
		mProgressBarBg = (ImageView) findViewById(R.id.progress_bar_bg);
		mProgressBar = (ImageView) findViewById(R.id.progress_bar);
		
		// hard-coded total file size per density
		densityTotalSizeMap.put("mdpi/", 5626988);
		densityTotalSizeMap.put("hdpi/", 14766096);
		densityTotalSizeMap.put("xhdpi/", 21627553);
		densityTotalSizeMap.put("xxhdpi/", 36982657);

		
		// Network reads run on a separate thread so the UI stays responsive. The thread is not
		// kept, and it is stopped only through mCancelDownload.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				downloadSprites(TalkzillaDownloadActivity.this);
			}
		});
		t.start();
	}
	
	@Override
	protected void onDestroy() {
		// Setting the flag stops the loop before its next file. It does not interrupt the current
		// transfer.
		mCancelDownload = true;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through attemptToClose so it gets the same confirmation as the close button.
		// Returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			attemptToClose();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close_button:
				attemptToClose();
				break;
		}
	}

	/**
	 * Example: with mTotalSize 5626988 and 3000000 bytes downloaded, the dialog appears. Yes opens
	 * Dashboard with CLEAR_TOP and finishes, and No just dismisses the dialog. When mTotalSize is
	 * 0, 0 < 0 is false, so the screen finishes at once.
	 */
	private void attemptToClose() {
		if (mDownloadedSize < mTotalSize) { // download not finished yet, confirm before going to the dashboard
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.alert)
			.setMessage(R.string.tz_download_confirm_cancel_download)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent(TalkzillaDownloadActivity.this, Dashboard.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			})
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create()
			.show();
		} else {
			finish();
		}
	}
	
	
	/**
	 * Without an SD card it returns before setting any sizes, so the totals stay 0.
	 */
	public void downloadSprites(Context context) {
		if (AppUtils.isSDCardPresent()) {
			AppLog.d(TAG, "SDCard is found. Start download anim");
		} else {
			AppLog.d(TAG, "sdcard not found. Skip downloading anim");
			return;
		}

		// Both directories are joined directly to file names, so each must already end with a
		// separator. The table keys such as "hdpi/" follow this.
		String localAnimDirectory = AppUtils.getLocalAnimDirectory();
		String remoteAnimDirectory = AppUtils.getHttpRemoteAnimDirectory();
		
		try {
			int i;

			mTotalSize = getMappedTotalSize();
			AppLog.d(TAG, "##### totalSize = " + mTotalSize);
			// The start time is taken just before the loop, so the speed in updateUi covers only
			// this run.
			mStartTime = System.currentTimeMillis();
			
			OutputStream output = null;
			for (i = 0; i < mFileList.length && !mCancelDownload; i++) {
				AppLog.d(TAG, "File is " + mFileList[i]);
				boolean dir_created = true;
				// The directory is checked on every pass. If mkdirs fails, that file is only
				// logged and the loop moves on.
				File dir = new File(localAnimDirectory);
				if (!dir.exists()) {
					dir_created = dir.mkdirs();
				}
				if (dir_created) {
					File lf = new File(localAnimDirectory + mFileList[i]);
					// An existing file is skipped without any network request, and no UI update is
					// posted for it.
					if (!lf.exists()) {
						try {
							URL url = new URL(mUrlBase + remoteAnimDirectory + mFileList[i]);
							// This first connection is used only to read the content length.
							// url.openStream opens a separate connection for the body.
							URLConnection connection = url.openConnection();
							connection.connect();
							int lenghtOfFile = connection.getContentLength();
							InputStream input = new BufferedInputStream(url.openStream());
							output = new FileOutputStream(localAnimDirectory + mFileList[i]);
							// The body is copied in 1024-byte chunks, and each chunk is written as
							// soon as it is read.
							byte data[] = new byte[1024];
							long total = 0;
							int count;
							while ((count = input.read(data)) != -1) {
								total += count;
								Bundle resultData = new Bundle();
								resultData.putInt("progress" ,(int) (total * 100 / lenghtOfFile));
								output.write(data, 0, count);
							}	
							output.flush();
							output.close();
							input.close();
							
							// The whole file's length is added only after the streams close, so
							// progress moves once per file, not per chunk.
							mDownloadedSize += lenghtOfFile;
							
						} catch (Exception e) {
							// Any failure on one file is confined to this catch. The loop
							// continues with the next file, and mDownloadedSize is not increased.
							e.printStackTrace();
							// a file not written whole is removed, so the next download fetches it again
							new File(localAnimDirectory + mFileList[i]).delete();
						}
						
						// Posted after every file that was attempted, whether it succeeded or
						// failed, because updateUi touches views and must run on the main thread.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								updateUi();
							}
						});
					}
				} else { // the directory for the downloaded files cannot be created
					AppLog.d(TAG, "##### cannot create directory " + localAnimDirectory);
				}
			}// for i
			
			// Reached whether the loop ended by finishing the list or through mCancelDownload. The
			// preference below is written in both cases.
			finish();
			
		} catch (Exception e) {
			// An exception escaping the loop returns here, so the preference flag is not set.
			return;
		}
		
		if (DialerApplication.getInstance() != null) {
			AppUtils.setBooleanToPrefs(DialerApplication.getInstance(), "com.zalvino.phone.android.anim_downloaded", true);
		}
	}


	/**
	 * Sums the content lengths of files not yet on disk, using one connection per file. A file
	 * whose request throws is left out of the sum.
	 */
	private long getTotalSize() {
		String localAnimDirectory = AppUtils.getLocalAnimDirectory();
		String remoteAnimDirectory = AppUtils.getHttpRemoteAnimDirectory();
		long totalSize = 0;
		
		for (int i = 0; i < mFileList.length; i++) {
			AppLog.d(TAG, "processing file " + mFileList[i]);
			File lf = new File(localAnimDirectory + mFileList[i]);
			if (lf.exists()) {
				AppLog.d(TAG, "##### " + localAnimDirectory + mFileList[i] + " already downloaded. Skip");
			} else {
				try {
					URL url = new URL(mUrlBase + remoteAnimDirectory + mFileList[i]);
					URLConnection connection = url.openConnection();
					connection.connect();
					int lenghtOfFile = connection.getContentLength();
					totalSize += lenghtOfFile;
					AppLog.d(TAG, "##### " + remoteAnimDirectory + mFileList[i] + " size: " + lenghtOfFile);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return totalSize;
	}
	
	/**
	 * Example: "hdpi/" maps to 14766096. A directory missing from the table gives 0.
	 */
	private int getMappedTotalSize() {
		String remoteAnimDirectory = AppUtils.getHttpRemoteAnimDirectory();
		int totalSize = 0;
		Integer tmp = densityTotalSizeMap.get(remoteAnimDirectory);
		if (tmp != null) {
			totalSize = tmp;
		}
		
		return totalSize;
	}
	
	/**
	 * Example: with mTotalSize 14766096 and mDownloadedSize 7383048 after 10000 ms, the sizes are
	 * about 14.08 and 7.04 MB. The speed is 7383048/1024 = 7209 (integer division), divided by
	 * 10.0, giving 720 KB/sec. The percentage is 7383048*100/14766096 = 50.
	 */
	private void updateUi() {
		double totalSizeInMb = (double)mTotalSize / 1024 / 1024;
		double downloadedSizeInMb = (double)mDownloadedSize / 1024 / 1024;
		
		long elapsedTime = System.currentTimeMillis() - mStartTime;
		// The elapsed-time check keeps the speed division from dividing by zero.
		if (elapsedTime > 0) {
			int downloadSpeed = (int) ((mDownloadedSize / 1024) / (elapsedTime / 1000.0));
			long percentDone = mDownloadedSize * 100 / mTotalSize;
			
			mProgressDetails.setText("" + AppUtils.decimalFormatOne.format(downloadedSizeInMb) + " MB of " + AppUtils.decimalFormatOne.format(totalSizeInMb) + " MB at " + downloadSpeed + " KB/sec");
			mProgressPercent.setText(percentDone + "%");
			
			// resize the progress bar to the percentage done
			int totalWidth = mProgressBarBg.getWidth();
			ViewGroup.LayoutParams layoutParams = mProgressBar.getLayoutParams();
			// The bar's width is scaled to the background's measured width, so 50% on a 400-pixel
			// background gives a 200-pixel bar.
			layoutParams.width = (int) (totalWidth * percentDone / 100.0);
			mProgressBar.setLayoutParams(layoutParams);
			AppLog.d(TAG, "##### progress bar width = " + mProgressBar.getLayoutParams().width);
			mProgressBar.invalidate();
			
			// The screen closes itself only when the two sizes are exactly equal.
			if (mDownloadedSize == mTotalSize) {
				finish();
			}
		}
	}
}
