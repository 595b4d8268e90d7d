/*
 * Shows a five-row list of lifeline levels for the current user, each row drawn by comparing the
 * user's used points with the per-level thresholds in Constants.tzStageLimits. The fragment
 * registers with the login and Talkzilla controllers once its activity exists and unregisters in
 * onDestroy. Talkzilla notifications are moved onto the UI thread and rebuild the rows through
 * updateList. The user is fetched lazily from the running service and cached in mCurrentUser, so
 * the rows show that cached object's points at the moment they are built. Tapping a row opens the
 * level details screen, with the row position and the user's levels as extras.
 */
package com.zalvino.talkzilla.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.controller.LoginController;
import com.zalvino.talkzilla.controller.TalkzillaController;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.Constants;

import java.util.Observable;
import java.util.Observer;

public class TalkzillaLifelineFragment extends ListFragment implements Observer {
	private static final String TAG = "TalkzillaLifelineFragment";
	/**
	 * Created by setAdapter; while it is still null, updateList falls back to setAdapter instead
	 * of refreshing.
	 */
	private SampleAdapter adapter;

	/**
	 * Filled from the service the first time the service is reachable and never replaced
	 * afterwards; while null, rows are built with zero points and the detail extras carry level 0.
	 */
	private User mCurrentUser = null;
	
	/**
	 * Intent extra keys for the details screen: the tapped row position, the user's real level and
	 * the last known stage.
	 */
	public static final String TZ_LEVEL_KEY = "TZ_LEVEL_KEY";
	public static final String TZ_REAL_LEVEL_KEY = "TZ_REAL_LEVEL_KEY";
	public static final String TZ_LAST_KNOWN_LEVEL_KEY = "TZ_LAST_KNOWN_LEVEL_KEY";
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lifeline_list, null);
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		LoginController.getInstance().addObserver(this);
		TalkzillaController.getInstance().addObserver(this);
		
		// The service may not be running yet; the list is then built with zero points and refilled
		// later, when updateList finds the user.
		if (mCurrentUser == null && WoowTalkService.GetService() != null) {
			mCurrentUser = WoowTalkService.GetService().getCurrentUser();
		}
		
    	setAdapter();
	}
    
    @Override
    public void onDestroy() {
    	// Unregistering before super keeps the controller singletons from holding this fragment
    	// and calling update after it is destroyed.
    	LoginController.getInstance().deleteObserver(this);
    	TalkzillaController.getInstance().deleteObserver(this);
    	super.onDestroy();
    }

    @Override
    public void onResume() {
        AppLog.d(TAG, "### onResume()");
    	super.onResume();
    }
    
  //flurry
  	@Override
  	public void onStart() {
  		super.onStart();
  		// Each session opened here is closed in onStop, so one session spans each period in which
  		// the fragment is started.
  		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
  		FlurryAgent.onPageView();
  	}

  	@Override
  	public void onStop() {
  		super.onStop();
  		FlurryAgent.onEndSession(getActivity());
  		
  	}

    /**
     * Replaces any existing adapter with a new one holding five items, levels 0 through 4, all
     * carrying the same points value; the level is what getView switches on.
     */
    private void setAdapter() {    	
        adapter = new SampleAdapter(getActivity());        
        
        if (mCurrentUser != null)
        	AppLog.d(TAG, "##### points used = " + mCurrentUser.getTzPointsUsed());
    	// one list item per lifeline level
        	for (int i=0; i<5; i++) {
	    	adapter.add(new SampleItem(new Fragment(), "Sample List", i, mCurrentUser != null ? mCurrentUser.getTzPointsUsed() : 0));
        }
        setListAdapter(adapter);
    }
    
    /**
     * Refreshes the rows in place on the existing adapter; if the user still cannot be obtained it
     * does nothing and the previous rows stay on screen.
     */
    private void updateList() {
    	if (adapter != null)
    	{
	    	AppLog.d(TAG, "##### updating lifeline list");
	    	if (mCurrentUser == null && WoowTalkService.GetService() != null) {
	    		mCurrentUser = WoowTalkService.GetService().getCurrentUser();
	    	}
	    	
	    	if (mCurrentUser != null)
	    	{
		    	// Clearing first keeps exactly five rows; without it each refresh would append
		    	// another five.
		    	adapter.clear();
		    	for (int i=0; i<5; i++) {
			    	adapter.add(new SampleItem(new Fragment(), "Sample List", i, mCurrentUser != null ? mCurrentUser.getTzPointsUsed() : 0));
		        }
		    	AppLog.d(TAG, "##### notifyDataSetChanged()");
		    	adapter.notifyDataSetChanged();
		    	// getView is null before onCreateView or after the view is destroyed, and
		    	// getListView would then throw, so the redraw is skipped in that case.
		    	if (getView() != null) getListView().invalidate();
	    	}
    	}
    	else
    	{
    		setAdapter();
    	}
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	SampleItem item = (SampleItem)l.getAdapter().getItem(position);
    	Intent intent = new Intent(getActivity(), LifelineDetailsActivity.class);
    	// The position equals the row's level because setAdapter and updateList add the rows in
    	// level order, 0 to 4.
    	intent.putExtra(TZ_LEVEL_KEY, position);
    	intent.putExtra(TZ_REAL_LEVEL_KEY, mCurrentUser != null ? mCurrentUser.getTzLevel() : 0);
    	intent.putExtra(TZ_LAST_KNOWN_LEVEL_KEY, mCurrentUser != null ? mCurrentUser.getLastKnownStage() : 0);
		startActivity(intent);
    }
    

    /**
     * Passes resource 0 because getView inflates its own row layout, so ArrayAdapter's default row
     * creation is never used.
     */
    public class SampleAdapter extends ArrayAdapter<SampleItem> {

        public SampleAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, which is why every field below is set again on
            // each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.lifeline_list_row, null);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.tz_icon);
            ImageView statusIcon = (ImageView) convertView.findViewById(R.id.status_image);
            TextView title = (TextView) convertView.findViewById(R.id.text1);
            TextView subtitle = (TextView) convertView.findViewById(R.id.text2);
            ImageView progressBarBg = (ImageView) convertView.findViewById(R.id.progress_bar_bg);
            ImageView progressBar = (ImageView) convertView.findViewById(R.id.progress_bar);
            SampleItem item = getItem(position);
            
            // A recycled row may still show another level's completed state, so the status icon
            // and subtitle are reset before the level branch sets its own.
            statusIcon.setVisibility(View.INVISIBLE);
            subtitle.setText(R.string.not_started);
            
            AppLog.d(TAG, "### item.level = " + item.level);
            // Levels 1 to 4 first check tzStageLimits[level], showing the "off" icon and no bar
            // below it. Level 0 has no such check and always shows a bar. Level 4 has no upper
            // threshold and shows a label instead of a bar.
            switch (item.level)
            {
            case 0:
            	title.setText(R.string.level_baby);
            	icon.setImageResource(R.drawable.tz_lifeline_baby);
            	progressBar.setVisibility(View.VISIBLE);
            	// The level is in progress while the points are below the next level's start and
            	// completed once they reach it.
            	if (item.pointsUsed < Constants.tzStageLimits[item.level + 1])
            	{
            		progressBar.setBackgroundResource(R.drawable.tz_timeline_blue);
            		
            		int _length = progressBarBg.getLayoutParams().width;
            		int _pointsInThisLevel = Constants.tzStageLimits[item.level + 1] - Constants.tzStageLimits[item.level];
            		// pointsUsed is a double, so the division is floating point; with thresholds
            		// 100 and 300 and 150 points used, progress is (150 - 100) / 200 = 0.25, and a
            		// 400-pixel background gives a 100-pixel bar.
            		double _currentStageProgress = (item.pointsUsed - Constants.tzStageLimits[item.level])/_pointsInThisLevel;    
            		progressBar.getLayoutParams().width = (int) (_length * _currentStageProgress);
            		
            		subtitle.setText(R.string.in_progress);
            	}
            	else
            	{
            		// A completed level fills the whole background width and turns the bar green.
            		progressBar.getLayoutParams().width = progressBarBg.getLayoutParams().width;
            		progressBar.setBackgroundResource(R.drawable.tz_timeline_green);
            		subtitle.setText(R.string.completed);
            		statusIcon.setVisibility(View.VISIBLE);
            	}
            	break;
            case 1:
            	title.setText(R.string.level_junior);
            	// Points below this level's starting threshold mean the level is not reached yet.
            	if (item.pointsUsed < Constants.tzStageLimits[item.level])
            	{
            		icon.setImageResource(R.drawable.tz_lifeline_junior_off);
            		progressBar.setVisibility(View.GONE);
            	}
            	else
            	{
            		progressBar.setVisibility(View.VISIBLE);
            		icon.setImageResource(R.drawable.tz_lifeline_junior);
            		if (item.pointsUsed < Constants.tzStageLimits[item.level + 1])
                	{
            			progressBar.setBackgroundResource(R.drawable.tz_timeline_blue);
            			
            			int _length = progressBarBg.getLayoutParams().width;
	            		int _pointsInThisLevel = Constants.tzStageLimits[item.level + 1] - Constants.tzStageLimits[item.level];
	            		// Same fraction as for level 0, measured from this level's starting
	            		// threshold.
	            		double _currentStageProgress = (item.pointsUsed - Constants.tzStageLimits[item.level])/_pointsInThisLevel;    
	            		progressBar.getLayoutParams().width = (int) (_length * _currentStageProgress);
	            		
	            		subtitle.setText(R.string.in_progress);
                	}
                	else
                	{
                		progressBar.getLayoutParams().width = progressBarBg.getLayoutParams().width;
                		progressBar.setBackgroundResource(R.drawable.tz_timeline_green);
                		subtitle.setText(R.string.completed);
                		statusIcon.setVisibility(View.VISIBLE);
                	}
            	}
            	break;
            case 2:
            	title.setText(R.string.level_teen);
            	// Same locked, in-progress and completed split as level 1, using the teen
            	// drawables.
            	if (item.pointsUsed < Constants.tzStageLimits[item.level])
            	{
            		icon.setImageResource(R.drawable.tz_lifeline_teen_off);
            		progressBar.setVisibility(View.GONE);
            	}
            	else
            	{
            		progressBar.setVisibility(View.VISIBLE);
            		icon.setImageResource(R.drawable.tz_lifeline_teen);
            		if (item.pointsUsed < Constants.tzStageLimits[item.level + 1])
                	{
            			subtitle.setText(R.string.in_progress);
            			progressBar.setBackgroundResource(R.drawable.tz_timeline_blue);
            			
            			int _length = progressBarBg.getLayoutParams().width;
	            		int _pointsInThisLevel = Constants.tzStageLimits[item.level + 1] - Constants.tzStageLimits[item.level];
	            		double _currentStageProgress = (item.pointsUsed - Constants.tzStageLimits[item.level])/_pointsInThisLevel;    
	            		progressBar.getLayoutParams().width = (int) (_length * _currentStageProgress);
                	}
                	else
                	{
                		progressBar.getLayoutParams().width = progressBarBg.getLayoutParams().width;
                		progressBar.setBackgroundResource(R.drawable.tz_timeline_green);
                		subtitle.setText(R.string.completed);
                		statusIcon.setVisibility(View.VISIBLE);
                	}
            	}
            	break;
            case 3:
            	title.setText(R.string.level_adult);
            	// Same split again for the adult level, reading tzStageLimits[3] and
            	// tzStageLimits[4].
            	if (item.pointsUsed < Constants.tzStageLimits[item.level])
            	{
            		icon.setImageResource(R.drawable.tz_lifeline_adult_off);
            		progressBar.setVisibility(View.GONE);
            	}
            	else
            	{
            		progressBar.setVisibility(View.VISIBLE);
            		icon.setImageResource(R.drawable.tz_lifeline_adult);
            		if (item.pointsUsed < Constants.tzStageLimits[item.level + 1])
                	{
            			progressBar.setBackgroundResource(R.drawable.tz_timeline_blue);
            			
            			int _length = progressBarBg.getLayoutParams().width;
	            		int _pointsInThisLevel = Constants.tzStageLimits[item.level + 1] - Constants.tzStageLimits[item.level];
	            		double _currentStageProgress = (item.pointsUsed - Constants.tzStageLimits[item.level])/_pointsInThisLevel;    
	            		progressBar.getLayoutParams().width = (int) (_length * _currentStageProgress);
	            		
	            		subtitle.setText(R.string.in_progress);
                	}
                	else
                	{
                		progressBar.getLayoutParams().width = progressBarBg.getLayoutParams().width;
                		progressBar.setBackgroundResource(R.drawable.tz_timeline_green);
                		subtitle.setText(R.string.completed);
                		statusIcon.setVisibility(View.VISIBLE);
                	}
            	}
            	break;
            case 4:
            	title.setText(R.string.level_monster);
            	// The last level reads only tzStageLimits[4], its start, so no sixth threshold is
            	// needed.
            	if (item.pointsUsed < Constants.tzStageLimits[item.level])
            	{
            		icon.setImageResource(R.drawable.tz_lifeline_monster_off);
            		progressBar.setVisibility(View.GONE);
            	}
            	else
            	{
            		icon.setImageResource(R.drawable.tz_lifeline_monster);
            		// Once reached, the background and the bar are both hidden and a fixed label
            		// replaces the status text.
            		progressBarBg.setVisibility(View.GONE);
            		progressBar.setVisibility(View.GONE);
            		subtitle.setText(R.string.monster_lifeline_label);
            	}
            	break;
            }
            
            return convertView;
        }

    }
	
	
    /**
     * Row model; level selects the branch in getView, and pointsUsed holds the user's total used
     * points, the same for every row.
     */
    private class SampleItem {
        public String tag;
        public Fragment frag;
        public int level;
        public double pointsUsed;

        public SampleItem(Fragment frag, String tag, int level, double pointsUsed) {
            this.frag = frag;
            this.tag = tag;
            this.level = level;
            this.pointsUsed = pointsUsed;
        }	
    }
    
    @Override
	public void update(final Observable observable, final Object data) {
    	AppLog.d(TAG, "##### on lifeline list in update()");
    	// Notifications may arrive on any thread, so the adapter and the list view are only
    	// touched inside this runnable on the UI thread.
    	getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
		    	// Only TalkzillaController notifications with FEED_SUCCESS or UPDATE_LIFELINE lead
		    	// to a refresh; LoginController notifications and other codes reach here and are
		    	// ignored.
		    	if(observable instanceof TalkzillaController)
		    	{
		    		// The null check runs before the Integer cast, so a null payload is skipped
		    		// rather than unboxed.
		    		if(data != null && (Integer)data == TalkzillaController.FEED_SUCCESS)
		    		{
		    			// A successful feed is logged as an analytics event before the rows are
		    			// rebuilt.
		    			FlurryAgent.logEvent("myTZCookiesSuccess");
		    			updateList();
		    		}
		    		else if(data != null && (Integer)data == TalkzillaController.UPDATE_LIFELINE)
		    		{
		    			updateList();
		    		}
				}
			}
		});
	}

}
