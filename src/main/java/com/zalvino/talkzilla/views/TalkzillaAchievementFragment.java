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
import com.zalvino.talkzilla.beans.Achievement;
import com.zalvino.talkzilla.controller.AchievementController;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.Utility;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Shows the list of achievements and keeps it updated when the achievement controller reports changes.
 */
public class TalkzillaAchievementFragment extends ListFragment implements Observer{
    
    public static final String TZ_ACHIEVEMENT_KEY = "TZ_ACHIEVEMENT_KEY";
    
    protected static final String TAG = "TalkzillaAchievementFragment";

    private SimpleAdapter adapter;
    
    private List<Achievement> achievements;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.achievement_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and removed in onDestroy. Observable ignores an observer that is already
        // registered, so a repeated onActivityCreated adds no second notification.
        AchievementController.getInstance().addObserver(this);
        setList(false);
    }

    @Override
    public void onDestroy() {
        AchievementController.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start the Flurry session.
        FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
        FlurryAgent.onPageView(); 
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop the Flurry session.
        FlurryAgent.onEndSession(getActivity());
    }
    
    @Override
    public void onResume() {
        super.onResume();
        AppLog.d(TAG, "fragment onResume()");
    }
    
    /*
     * Used when an item is clicked in the Achievement List 
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SampleItem w = (SampleItem) l.getAdapter().getItem(position);
        Intent achDetails = new Intent(getActivity(), AchievementDetailsActivity.class);
        // just pass in the achievement, the other fragment will decide.
        achDetails.putExtra(TZ_ACHIEVEMENT_KEY, achievements.get(position));
        startActivity(achDetails);
    }

    /*
     * Used to create a list of achievements based on SampleItem
     */
    public class SimpleAdapter extends ArrayAdapter<SampleItem> {

        public SimpleAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is. Every field below is set again for each position.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.achievement_list_row, null);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.status_image);
            TextView title = (TextView) convertView.findViewById(R.id.text1);
            TextView details = (TextView) convertView.findViewById(R.id.text2);
            SampleItem item = getItem(position);
            // if achievement is unlocked show the status icon
            if (item.achievement != null) {
                if (item.achievement.getStatus().intValue() == 1) {
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setVisibility(View.INVISIBLE);
                }
                title.setText(item.achievement.getMessage());
                details.setText(item.achievement.getDetails());
            }
            return convertView;
        }

    }

    /*
     * Each row of achievement is made of 3 items: a fragment, a tag and the actual achievement
     */
    private class SampleItem {
        public String tag;
        public Fragment frag;
        public Achievement achievement;

        public SampleItem(Fragment frag, String tag, Achievement achievement) {
            this.frag = frag;
            this.tag = tag;
            this.achievement = achievement;
        }
    }
    
    /*
     * Builds the list from the stored achievements, requesting a download when none are found
     */
    private void setList(boolean callFromObservable) {
        AppLog.d(TAG, "##### set the achievements list");
        // A fresh adapter is built on every call. If the service is not running it stays empty, so
        // the list shows no rows, while the achievements field keeps its earlier value.
        adapter = new SimpleAdapter(getActivity());
        // only read achievements while the service is running
        if (WoowTalkService.GetService() != null) {
            achievements = Utility.getAchievements(getActivity());
            // add containers for each achievement.
            if (achievements != null && achievements.size() > 0) {
                for (Achievement ach : achievements) {
                    adapter.add(new SampleItem(new Fragment(), "Sample List", ach));
                }
            } else {
                // no achievements found, lets try to download them
                if (DialerApplication.getInstance() != null && !callFromObservable) {
                    DialerApplication.getInstance().doDownloadAchievements();
                }
            }
        }
        // The adapter is set even when empty, so an earlier list is always replaced.
        setListAdapter(adapter);
    }
    
    /**
     * Rebuilds the list when the achievement controller notifies a change
     */
    @Override
    public void update(Observable observable, Object data) {
        // The notification data is ignored and the whole list is rebuilt from stored achievements.
        setList(true);
    }
}
