/*
 * Shows the user's saved favorites as a name-sorted list in a list fragment, lets a tap start an
 * outgoing call, and lets a title-bar delete button open an action mode where rows get checkboxes
 * for removal. The activity owns the action-mode state, and the static nested fragment reads the
 * static mMode to decide whether taps place calls and whether checkboxes show. Checkboxes store
 * selection on each Favorite held in the fragment's row maps. When the action mode ends without
 * back or cancel, the activity deletes every selected favorite, and the fragment reloads its list
 * from storage. mCurrentUser, read from the running service, decides whether a call offers a
 * choice between internet and local-access routes.
 */
package com.zalvino.talkzilla.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.beans.Favorite;
import com.zalvino.talkzilla.beans.PhoneNumber;
import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.controller.CallController;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.MySherlockListFragment;
import com.zalvino.talkzilla.utils.Utility;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoritesActivity extends SherlockFragmentActivity implements View.OnClickListener {
    public static final String TAG = "FavoritesActivity";

    /**
     * Lives in the custom title bar, and a click on it starts the delete action mode through
     * onClick.
     */
    private ImageButton mDeleteFavoriteBtn;

    private FavoritesLoaderListFragment mFragmentList;

    private View mCustomView;

    public static final String CHILD_OBJECT_KEY = "CHILD_OBJECT_KEY";

    public static final String CHILD_DESCRIPTION_KEY = "CHILD_DESCRIPTION_KEY";

    public static final String CHILD_ID_KEY = "CHILD_ID_KEY";

    /**
     * Static so the static nested fragment can read it without a reference to the activity. It is
     * non-null exactly while delete mode runs: set in onClick and cleared in onDestroyActionMode.
     */
    private static ActionMode mMode;

    /**
     * Read by the fragment's onItemClick to choose how a call is routed. If the service is not
     * running in onCreate, it keeps whatever value it already had, possibly null.
     */
    private static User mCurrentUser;

    boolean mActionModeIsActive = false;

    /**
     * Checked in onDestroyActionMode to skip deletion, then reset there so the next action mode
     * starts clean.
     */
    boolean mBackOrCancelWasPressedInActionMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites);

        /* ActionBar related stuff */
        if (Build.VERSION.SDK_INT < 14) {
            // Below API 14 the action bar and split bar colours are set here in code, and nothing
            // is set on newer versions.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFF0099CB));
            getSupportActionBar().setSplitBackgroundDrawable(new ColorDrawable(0xFF007297));
        }
        // Inflated with no parent and placed right-aligned as the action bar's custom view;
        // onOptionsItemSelected reattaches the same view.
        mCustomView = (View) getLayoutInflater().inflate(R.layout.favorites_title_bar, null);
        mDeleteFavoriteBtn = (ImageButton) mCustomView.findViewById(R.id.delete_favorite_button);
        mDeleteFavoriteBtn.setOnClickListener(this);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(Gravity.RIGHT));
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        setTitle(R.string.favorites_title);

        // The fragment is added when none is present; on recreation a restored fragment is
        // reused.
        final FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager may already hold the restored fragment, so a
        // second copy is not added over the same container.
        mFragmentList = (FavoritesLoaderListFragment) fm.findFragmentById(R.id.contacts_view);
        if (mFragmentList == null) {
            mFragmentList = new FavoritesLoaderListFragment();
            fm.beginTransaction().add(R.id.contacts_view, mFragmentList).commit();
        }

        if (WoowTalkService.GetService() != null) {
            mCurrentUser = WoowTalkService.GetService().getCurrentUser();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (Build.VERSION.SDK_INT < 14) {
            // Below API 14 the support library's fragment state is dropped from the bundle, so no
            // fragment is restored and onCreate adds a fresh list fragment.
            outState.remove("android:support:fragments");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opens the analytics session that onStop closes, so each visible period counts as one
        // session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.onPageView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Remembers whether back was pressed while the action mode is active
        mBackOrCancelWasPressedInActionMode = mActionModeIsActive && event.getKeyCode() == KeyEvent.KEYCODE_BACK;

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_favorite_button:
                // mMode must be set before the adapter is rebuilt, because bindView shows
                // checkboxes only while mMode is non-null.
                mMode = startActionMode(new ActionModeDelete());
                mMode.setTitle(R.string.remove);
                mFragmentList.setMyListAdapter();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Puts the title and the right-aligned custom view back and turns off the up
                // arrow.
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(Gravity.RIGHT));
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;

    }

    /**
     * Callback for the delete mode. Its only menu item is Cancel. Closing the mode any other way,
     * such as with the mode's own done control, leaves the flag false, so onDestroyActionMode
     * deletes the selected favorites.
     */
    private final class ActionModeDelete implements com.actionbarsherlock.view.ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mActionModeIsActive = true;
            menu.add(R.string.cancel).setTitle(R.string.cancel).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The Cancel item was added without an id, so it is recognised by its title, ignoring
            // case. Any item click still finishes the mode.
            if (getString(R.string.cancel).equalsIgnoreCase(item.getTitle().toString())) {
                mBackOrCancelWasPressedInActionMode = true;
            }

            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The deletion check must run before the flag is reset. mMode is cleared before the
            // list is rebuilt so the checkboxes disappear and the deleted favorites drop out of
            // the reloaded list.
            mActionModeIsActive = false;
            if (!mBackOrCancelWasPressedInActionMode) {
                onActionModeDoneClick();
            }
            mBackOrCancelWasPressedInActionMode = false;

            mMode = null;
            mFragmentList.setMyListAdapter();
        }

        public void onActionModeDoneClick() {
            // Delete every favorite the user selected
            List<Map<String, Object>> list = mFragmentList.getChildData();
            for (Map<String, Object> map : list) {
                Favorite favorite = (Favorite) map.get(CHILD_OBJECT_KEY);
                if (favorite.isSelected()) {
                    Utility.deleteFavorite(FavoritesActivity.this.getApplicationContext(), favorite);
                }
            }
        }
    }

    /* =========================================================== List Fragments =========================================================== */

    public static class FavoritesLoaderListFragment extends MySherlockListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
        /**
         * Sorts rows by the CHILD_DESCRIPTION_KEY string with a locale-aware Collator, so accents
         * and case follow the device locale rather than raw char order.
         */
        private static final Comparator<Map<String, Object>> sDisplayNameComparator = new Comparator<Map<String, Object>>() {
            private final Collator collator = Collator.getInstance();

            @Override
            public int compare(Map<String, Object> contact1, Map<String, Object> contact2) {
                String contact1Name = (String) contact1.get(CHILD_DESCRIPTION_KEY);
                String contact2Name = (String) contact2.get(CHILD_DESCRIPTION_KEY);
                return collator.compare(contact1Name, contact2Name);
            }
        };

        private SimpleAdapter adapter;

        private List<Map<String, Object>> mChildData;

        private ListView mListView;

        /**
         * Filled by loadCallOptions. Each option's val equals its index, and the dialog in
         * onItemClick relies on that.
         */
        InviteFriendActivity.InviteOption[] callOptions;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            Log.d(TAG, "onActivityCreated() was called");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.favorites_list, container, false);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            setHasOptionsMenu(true);

            mListView = getListView();
            mListView.setOnItemClickListener(this);
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // Returning true consumes the long press, so nothing else acts on it.
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
                    return true;
                }
            });

            loadCallOptions();
        }

        @Override
        public void onResume() {
            // Rebuilt on each resume, so favorites added or removed elsewhere appear when the
            // screen returns.
            setMyListAdapter();

            super.onResume();
        }

        @Override
        public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
            super.onOptionsItemSelected(item);

            return true;
        }

        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            // The adapter's getItem returns the row map itself, which holds the Favorite under
            // CHILD_OBJECT_KEY.
            Map<String, Object> row = (Map<String, Object>) getListAdapter().getItem(position);
            if (mMode == null) {
                Integer childenId = (Integer) row.get(CHILD_ID_KEY);
                final Favorite favorite = (Favorite) row.get(CHILD_OBJECT_KEY);
                AppLog.d(TAG, "favorite clicked: " + favorite.getName());

                final Intent intent = new Intent(getActivity(), CallActivity.class);
                intent.putExtra("CALL_TYPE_KEY", CallController.CallType.OUTGOING);
                intent.putExtra("NUMBER_KEY", favorite.getPhoneNumber());
                intent.putExtra("CONTACT_PHOTO_ID_KEY", favorite.getAvatarResourceId());

                // A user with local phone calls enabled gets local access directly when offline
                // and a route dialog when online. Everyone else starts the call with no
                // CALL_THROUGH_KEY extra.
                if (mCurrentUser != null && mCurrentUser.isLocalPhoneCalls()) {
                    // show options if has network connection
                    if (!Utility.networkAvailable(getActivity())) {
                        intent.putExtra("CALL_THROUGH_KEY", CallController.CallThrough.LOCAL_ACCESS);
                        startActivity(intent);
                    } else {
                        final ListAdapter adapter = new InviteFriendActivity.InviteOptionAdapter(getActivity(), R.layout.call_through_option_row, callOptions);
                        final AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                        ad.setTitle(getString(R.string.call_through_options_popup_title, favorite.getName()));
                        // -1 preselects no row. which indexes callOptions, so tapping the second
                        // row gives val 1 and routes through local access, while val 0 routes over
                        // Wi-Fi. The dialog closes after either choice.
                        ad.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                int selectedVal = callOptions[which].val;

                                switch (selectedVal) {
                                    case 0:
                                        intent.putExtra("CALL_THROUGH_KEY", CallController.CallThrough.WIFI);
                                        startActivity(intent);
                                        break;
                                    case 1:
                                        intent.putExtra("CALL_THROUGH_KEY", CallController.CallThrough.LOCAL_ACCESS);
                                        startActivity(intent);
                                        break;
                                }
                                dialog.dismiss();
                            }
                        });
                        ad.show();
                    }
                } else {
                    startActivity(intent);
                }
            } else {
                // In delete mode a tap only scans the checked positions, and the loop stops at the
                // first position that is checked.
                SparseBooleanArray checked = mListView.getCheckedItemPositions();
                boolean hasCheckedElement = false;

                for (int i = 0; i < checked.size() && !hasCheckedElement; i++) {
                    hasCheckedElement = checked.valueAt(i);
                }
            }
        }

        private void loadCallOptions() {
            // Index 0 is the internet option with val 0, and index 1 is local access with val 1.
            callOptions = new InviteFriendActivity.InviteOption[2];
            callOptions[0] = new InviteFriendActivity.InviteOption(getString(R.string.call_through_internet_option_title), getString(R.string.call_through_internet_option_subtitle), 0, getResources().getDrawable(R.drawable.ic_wifi));
            callOptions[1] = new InviteFriendActivity.InviteOption(getString(R.string.call_through_local_access_option_title), getString(R.string.call_through_local_access_option_subtitle), 1, getResources().getDrawable(R.drawable.ic_access_number));
        }

        public void setMyListAdapter() {
            // A new list and new maps are built on each call, replacing what getChildData returns
            // to the activity.
            mChildData = new ArrayList<Map<String, Object>>();

            List<Favorite> contacts = Utility.getAllFavorites(getActivity());
            if (!contacts.isEmpty()) {
                String name = null;
                for (Favorite contact : contacts) {
                    // For first name "Ana" and last name "Ruiz" this gives "Ana Ruiz", used only
                    // as the sort key. bindView works out the displayed text on its own.
                    name = contact.getFirstName() + ' ' + contact.getLastName();
                    Map<String, Object> curChildMap = new HashMap<String, Object>();
                    mChildData.add(curChildMap);
                    curChildMap.put(CHILD_OBJECT_KEY, contact);
                    curChildMap.put(CHILD_DESCRIPTION_KEY, name);
                }
                Collections.sort(mChildData, sDisplayNameComparator);

                // getView is overridden, so rows are filled by bindView rather than by
                // SimpleAdapter's key-to-view mapping.
                adapter = new MyListAdapter(getActivity(), mChildData, R.layout.favorite_entry, new String[] { CHILD_DESCRIPTION_KEY }, new int[] { R.id.text1, R.id.text2 });
                setListAdapter(adapter);
            } else {
                // With no favorites the list is cleared and the custom title bar, including the
                // delete button, is hidden.
                setListAdapter(null);
                getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);
            }
        }

        public List<Map<String, Object>> getChildData() {
            return mChildData;
        }

        @Override
        public void onClick(View v) {

        }

        public class MyListAdapter extends SimpleAdapter {
            /**
             * Holds the same list passed to the constructor and hides the fragment's field of the
             * same name inside this adapter.
             */
            List<? extends Map<String, ?>> mChildData;

            private String[] mChildFrom;

            private int[] mChildTo;

            private int mChildLayout;

            private LayoutInflater mInflater;

            public MyListAdapter(Context context, List<? extends Map<String, ?>> childData, int childLayout, String[] childFrom, int[] childTo) {
                super(context, childData, childLayout, childFrom, childTo);
                mChildData = childData;
                mChildFrom = childFrom;
                mChildTo = childTo;
                mChildLayout = childLayout;
                mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            @Override
            public int getCount() {
                return mChildData.size();
            }

            @Override
            public Object getItem(int position) {
                return mChildData.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Ids are plain positions, so they change whenever the list is rebuilt or
                // re-sorted.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh holder is made on each call, but for recycled rows it is replaced by the
                // one stored in the row's tag.
                ViewHolder holder = new ViewHolder();

                View row = convertView;
                if (convertView == null) {
                    row = mInflater.inflate(mChildLayout, null);

                    holder.avatar = (ImageView) row.findViewById(R.id.avatar);
                    holder.tzIcon = (ImageView) row.findViewById(R.id.avatar_tz);
                    holder.text1 = (TextView) row.findViewById(R.id.text1);
                    holder.checkBox = (CheckBox) row.findViewById(R.id.checkbox_selected);
                    row.setTag(holder);
                    // The listener reads the position from the tag, not from a captured variable,
                    // so a recycled checkbox writes to the favorite now shown in that row.
                    holder.checkBox.setTag(Integer.valueOf(position));
                    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            Integer pos = (Integer) buttonView.getTag();
                            Favorite favorite = (Favorite) mChildData.get(pos).get(CHILD_OBJECT_KEY);
                            favorite.setSelected(isChecked);
                        }
                    });

                    bindView(holder, mChildData.get(position), mChildFrom, mChildTo, position);
                } else {
                    holder = (ViewHolder) row.getTag();
                    // The tag and listener are updated before bindView calls setChecked. Any
                    // callback fired by that call therefore writes the new row's own value back to
                    // the new row's favorite, not to the favorite of the row's previous position.
                    holder.checkBox.setTag(Integer.valueOf(position));
                    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            Integer pos = (Integer) buttonView.getTag();
                            Favorite favorite = (Favorite) mChildData.get(pos).get(CHILD_OBJECT_KEY);
                            favorite.setSelected(isChecked);
                        }
                    });

                    bindView(holder, mChildData.get(position), mChildFrom, mChildTo, position);
                }
                return row;
            }

            private void bindView(ViewHolder holder, Map<String, ?> data, String[] from, int[] to, int childPosition) {
                Favorite favorite = (Favorite) data.get(CHILD_OBJECT_KEY);

                // The checkbox is shown only while the delete mode is active, matching the
                // rebuilds done when the mode starts and ends.
                if (mMode != null) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }

                holder.checkBox.setChecked(favorite.isSelected());

                // If favorite does not have name the phone number will be showed
                if (TextUtils.isEmpty(favorite.getFirstName()) && TextUtils.isEmpty(favorite.getLastName())) {
                    holder.text1.setText(favorite.getPhoneNumber());
                } else {
                    holder.text1.setText(favorite.getFirstName() + ' ' + favorite.getLastName());
                }

                Long photoId = favorite.getAvatarResourceId();
                // A missing avatar id is passed as null. When no bitmap comes back, the default
                // small avatar drawable is used.
                String uriAsString = photoId != null ? photoId.toString() : null;
                Bitmap avatar = AppUtils.getPhotoBitmap(getActivity(), uriAsString);
                if (avatar != null) {
                    // A found photo is scaled to the intrinsic size of avatar_small, so a 200x200
                    // photo becomes, for example, 48x48 if that drawable is 48x48.
                    int width = getResources().getDrawable(R.drawable.avatar_small).getIntrinsicWidth();
                    int height = getResources().getDrawable(R.drawable.avatar_small).getIntrinsicHeight();
                    holder.avatar.setImageBitmap(Bitmap.createScaledBitmap(avatar, width, height, true));
                } else {
                    holder.avatar.setImageDrawable(getResources().getDrawable(R.drawable.avatar_small));
                }

                // The icon is hidden first because rows are recycled. It is shown again only when
                // the lookup by contact id returns a contact.
                holder.tzIcon.setVisibility(View.GONE);
                PhoneNumber talkzillaContact = Utility.getTalkzillaContact(getActivity(), String.valueOf(favorite.getContactId()));

                if (talkzillaContact != null) {
                    holder.tzIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Caches the row's child views in the row tag so recycled rows skip findViewById.
         */
        static class ViewHolder {
            ImageView avatar;

            ImageView tzIcon;

            TextView text1;

            TextView text2;

            CheckBox checkBox;
        }

    }
}
