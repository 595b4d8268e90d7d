package com.zalvino.talkzilla.utils;

import android.content.Intent;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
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

/**
 * Override of the SherlockListFragment class to add our own menu handling<br />
 * to all the Fragments that inherit this Fragment instead of the typical ListFragment<br />
 */
public class MySherlockListFragment extends SherlockListFragment {
	/**
	 * Log tag passed to AppLog in onActivityResult.
	 */
	private static final String TAG = "MySherlockListFragment";

	// ***** MENU BEGIN *****

	/** ID for the 'Home' menu item */
	static final public int	MENU_HOME		= Menu.FIRST + 0;

	/** ID for the 'Talkzilla' menu item */
	static final public int	MENU_TALKZILLA	= Menu.FIRST + 1;

	/**
	 * The framework runs this only once the fragment has called setHasOptionsMenu(true). The items
	 * added here appear in the host activity's action bar.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		menu.add(Menu.NONE, MENU_HOME, Menu.NONE, getString(R.string.home_label)).setIcon(R.drawable.ic_menu_home).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		menu.add(Menu.NONE, MENU_TALKZILLA, Menu.NONE, getString(R.string.talkzilla_label)).setIcon(R.drawable.ic_tz_menu).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		SubMenu menuMainButton = menu.addSubMenu(getString(R.string.menu_label));

		// Each item id is its R.string label id and must match the case in onOptionsItemSelected.
		// The getItem(0..4) icon calls below follow this add order.
		menuMainButton.add(Menu.NONE, R.string.contacts_label, Menu.NONE, getString(R.string.contacts_label));
		menuMainButton.add(Menu.NONE, R.string.dialpad_label, Menu.NONE, getString(R.string.dialpad_label));
		menuMainButton.add(Menu.NONE, R.string.check_rates_label, Menu.NONE, getString(R.string.check_rates_label));
		menuMainButton.add(Menu.NONE, R.string.history_label, Menu.NONE, getString(R.string.history_label));
		menuMainButton.add(Menu.NONE, R.string.settings_label, Menu.NONE, getString(R.string.settings_label));

		/**
		 * ----- Icons to main menu -----
		 */
		menuMainButton.getItem(0).setIcon(R.drawable.ic_menu_contacts);
		menuMainButton.getItem(1).setIcon(R.drawable.ic_menu_dialpad);
		menuMainButton.getItem(2).setIcon(R.drawable.ic_menu_check_rates);
		menuMainButton.getItem(3).setIcon(R.drawable.ic_menu_history);
		menuMainButton.getItem(4).setIcon(R.drawable.ic_menu_settings);

		//change custom icon
		MenuItem menuItem = menuMainButton.getItem();		
		// menuItem is the submenu's entry in the parent menu, as returned by getItem(). The
		// overflow icon and SHOW_AS_ACTION_ALWAYS keep it on the bar.
		menuItem.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

	}
	
	/**
     * When a started activity finishes with result code 12345, pass it on and finish the host activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// This tests resultCode, not requestCode, so any activity started from this fragment that
    	// returns 12345 triggers it. The host then returns 12345 to its own caller and finishes,
    	// so a single result can close a whole chain of screens that do the same.
    	if (resultCode == 12345) {
    		AppLog.d(TAG, "##### onActivityResult()");
    		getActivity().setResult(12345);
    		getActivity().finish();
    		
    	}
    	// The base handler still runs, even after the host has been asked to finish.
    	super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Raise the Home, Talkzilla, Contacts, Dialpad, History, Rates or Settings screens<br />
	 * depending on which item was selected<br />
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intentDashboard;
		Intent intentTalkzilla;
		Intent interfaceIntent;

		// MENU_HOME and MENU_TALKZILLA, FIRST + 0 and FIRST + 1, must differ from every R.string
		// id used as a case. getActivity() supplies the Context because a Fragment is not one.
		switch (item.getItemId()) {
		case MENU_HOME:
			intentDashboard = new Intent(getActivity(), Dashboard.class);
			intentDashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // to exist homeActivity
			startActivity(intentDashboard);
			break;
			
		case MENU_TALKZILLA:
			// get the current state
			State currentState = StateMachine.getInstance().getCurrent();

			// if the current state is null, it means the Talkzilla object
			// is not initialized (yet)
			if(currentState == null) {
				Toast.makeText(getActivity(), this.getString(R.string.talkzilla_not_initialized), Toast.LENGTH_LONG).show();
			} else {
				// is the current state an EGG state?
				if (currentState.getName().contains("EGG")) {
					// A state name containing "EGG" opens the hatching screen, and any other name
					// opens the main screen. No CLEAR_TOP is set, so instances stack.
					interfaceIntent = new Intent(getActivity(), TalkzillaBornActivity.class);

				} else {
					interfaceIntent = new Intent(getActivity(), TalkzillaActivity.class);
				}

				this.startActivity(interfaceIntent);
			}
			break;

		case R.string.contacts_label:
			intentTalkzilla = new Intent(getActivity(), ContactsActivity.class);
			intentTalkzilla.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentTalkzilla);
			break;
		case R.string.dialpad_label:
			intentTalkzilla = new Intent(getActivity(), DialpadActivity.class);
			intentTalkzilla.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentTalkzilla);
			break;
		case R.string.check_rates_label:
			intentTalkzilla = new Intent(getActivity(), ViewRatesActivity.class);
			intentTalkzilla.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentTalkzilla);
			break;
		case R.string.history_label:
			intentTalkzilla = new Intent(getActivity(), HistoryActivity.class);
			intentTalkzilla.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentTalkzilla);
			break;
		case R.string.settings_label:
			intentTalkzilla = new Intent(getActivity(), SettingsActivity.class);
			intentTalkzilla.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				
			// Only Settings is started for a result here, using 12345 as its request code. Its
			// result is therefore delivered to onActivityResult above.
			startActivityForResult(intentTalkzilla, 12345);
			break;
		case android.R.id.home:
			// Up finishes the host activity, not just this fragment.
			getActivity().finish();
			break;
		default:
			break;
		}

		// The return value comes from the base class instead of a fixed false.
		return super.onOptionsItemSelected(item);
	}

	// ***** MENU END *****

}
