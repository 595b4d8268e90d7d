/*
 * Adapts an ExpandableListFragment to ActionBarSherlock menus. The framework's native
 * onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected are final here; they wrap
 * their arguments in MenuWrapper or MenuItemWrapper and forward to the Sherlock-typed overloads,
 * which subclasses may override. The attached activity is held in a field from onAttach until
 * onDetach, and the menu inflater is taken from it, so menu creation relies on the fragment being
 * attached. The Sherlock menu has two action items that are always shown, plus an overflow submenu
 * of five screens. Selecting an item starts the matching activity, and the Talkzilla item chooses
 * its screen from the state machine's current state.
 */
package com.zalvino.talkzilla.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Watson;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.statemachine.State;
import com.zalvino.talkzilla.statemachine.StateMachine;
import com.zalvino.talkzilla.views.ContactsActivity;
import com.zalvino.talkzilla.views.Dashboard;
import com.zalvino.talkzilla.views.DialpadActivity;
import com.zalvino.talkzilla.views.HistoryActivity;
import com.zalvino.talkzilla.views.SettingsActivity;
import com.zalvino.talkzilla.views.TalkzillaActivity;
import com.zalvino.talkzilla.views.TalkzillaBornActivity;
import com.zalvino.talkzilla.views.ViewRatesActivity;

public class SherlockExpandableListFragment extends ExpandableListFragment implements
        Watson.OnCreateOptionsMenuListener, Watson.OnPrepareOptionsMenuListener,
        Watson.OnOptionsItemSelectedListener {

    /**
     * These ids belong to the two top-level action items. The submenu items use their string
     * resource ids as item ids instead, so these small values must stay distinct from those
     * resource ids for the switch in onOptionsItemSelected to route correctly.
     */
    public static final int MENU_HOME = 1;

    public static final int MENU_TALKZILLA = 2;

    /**
     * Assigned in onAttach and cleared in onDetach, so it is null outside that window;
     * getSherlockActivity and onCreateOptionsMenu both read it.
     */
    private SherlockFragmentActivity mActivity;

    public SherlockFragmentActivity getSherlockActivity() {
        return mActivity;
    }

    /**
     * The framework first calls this when the fragment is associated with an
     * activity.
     */
    @Override
    public void onAttach(Activity activity) {
        // Any other activity type is rejected before anything is stored, because the support menu
        // inflater is taken from this activity as a SherlockFragmentActivity.
        if (!(activity instanceof SherlockFragmentActivity)) {
            throw new IllegalStateException(getClass().getSimpleName() +
                    " must be attached to a SherlockFragmentActivity.");
        }
        mActivity = (SherlockFragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // The reference is dropped so that the fragment keeps no activity once it is detached.
        mActivity = null;
        super.onDetach();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The inflater passed in is ignored and the activity's support inflater is used instead,
        // so mActivity must be non-null when the framework calls this.
        onCreateOptionsMenu(new MenuWrapper(menu),
                mActivity.getSupportMenuInflater());
    }

    @Override
    public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu,
                                    com.actionbarsherlock.view.MenuInflater inflater) {

        // Both top-level items use SHOW_AS_ACTION_ALWAYS so they stay in the action bar; their ids
        // MENU_HOME and MENU_TALKZILLA are the values onOptionsItemSelected switches on.
        menu.add(Menu.NONE, MENU_HOME, Menu.NONE, getString(R.string.home_label))
            .setIcon(R.drawable.ic_menu_home)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(Menu.NONE, MENU_TALKZILLA, Menu.NONE, getString(R.string.talkzilla_label))
            .setIcon(R.drawable.ic_tz_menu)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Each submenu entry uses its label's string resource id as its item id, which lets the
        // selection switch match R.string constants directly.
        com.actionbarsherlock.view.SubMenu subMenu = menu.addSubMenu(getString(R.string.menu_label));
        subMenu.add(Menu.NONE, R.string.contacts_label, Menu.NONE, getString(R.string.contacts_label));
        subMenu.add(Menu.NONE, R.string.dialpad_label, Menu.NONE, getString(R.string.dialpad_label));
        subMenu.add(Menu.NONE, R.string.check_rates_label, Menu.NONE, getString(R.string.check_rates_label));
        subMenu.add(Menu.NONE, R.string.history_label, Menu.NONE, getString(R.string.history_label));
        subMenu.add(Menu.NONE, R.string.settings_label, Menu.NONE, getString(R.string.settings_label));

        // Icons are assigned by position, so these indexes depend on the order of the adds above,
        // from contacts at 0 to settings at 4; reordering the adds means reordering these lines
        // too.
        subMenu.getItem(0).setIcon(R.drawable.ic_menu_contacts);
        subMenu.getItem(1).setIcon(R.drawable.ic_menu_dialpad);
        subMenu.getItem(2).setIcon(R.drawable.ic_menu_check_rates);
        subMenu.getItem(3).setIcon(R.drawable.ic_menu_history);
        subMenu.getItem(4).setIcon(R.drawable.ic_menu_settings);

        // Called with no argument, getItem returns the submenu's own entry in the parent menu;
        // giving it the overflow icon and ALWAYS shows the whole submenu as one overflow button.
        com.actionbarsherlock.view.MenuItem subMenuItem = subMenu.getItem();
        subMenuItem.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
        subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        onPrepareOptionsMenu(new MenuWrapper(menu));
    }

    /**
     * Does nothing by default; a subclass overrides it to adjust items before the menu is shown.
     */
    @Override
    public void onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
    }

    @Override
    public final boolean onOptionsItemSelected(android.view.MenuItem item) {
        return onOptionsItemSelected(new MenuItemWrapper(item));
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

        // Every path returns false, even after starting an activity, so the selection is reported
        // to the framework as not consumed here.
        switch (item.getItemId()) {
            case MENU_HOME:
                // Each screen item starts its activity with FLAG_ACTIVITY_CLEAR_TOP, so when that
                // activity is already in the task the activities above it are finished rather than
                // a second copy being stacked.
                Intent i = new Intent(getActivity(), Dashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return false;

            case R.string.contacts_label:
                i = new Intent(getActivity(), ContactsActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return false;

            case R.string.dialpad_label:
                i = new Intent(getActivity(), DialpadActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return false;

            case R.string.check_rates_label:
                i = new Intent(getActivity(), ViewRatesActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return false;

            case R.string.history_label:
                i = new Intent(getActivity(), HistoryActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return false;

            case R.string.settings_label:
                i = new Intent(getActivity(), SettingsActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return false;

            case MENU_TALKZILLA:
                // A null state means the state machine has no current state yet, so a toast is
                // shown and no screen is opened.
                State current = StateMachine.getInstance().getCurrent();

                if (current == null) {
                    // if state is still being initialized
                    Toast.makeText(getActivity(), getString(R.string.talkzilla_not_initialized), Toast.LENGTH_LONG).show();
                    return false;
                }

                // A state name containing "EGG" opens TalkzillaBornActivity, and any other name
                // opens TalkzillaActivity; neither of these intents sets CLEAR_TOP.
                if (current.getName().contains("EGG")) {
                    i = new Intent(getActivity(), TalkzillaBornActivity.class);
                    startActivity(i);
                } else {
                    i = new Intent(getActivity(), TalkzillaActivity.class);
                    startActivity(i);
                }
        }

        // Reached by the Talkzilla branch after it starts its activity, and by any id not matched
        // above, such as the submenu's own entry.
        return false;
    }
}
