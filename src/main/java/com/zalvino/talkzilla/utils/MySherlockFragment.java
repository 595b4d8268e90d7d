/*
 * Gives fragments a shared action bar menu and sends each selection to one of the app's screens.
 * onCreateOptionsMenu adds Home and Talkzilla as always-shown items and a submenu of five screens.
 * onOptionsItemSelected maps each item id back to an Activity, started with the host activity as
 * context. The Talkzilla entry reads the current state of the StateMachine singleton to choose
 * between two screens, and shows a toast instead when there is no state yet.
 */
package com.zalvino.talkzilla.utils;

import android.content.Intent;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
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
 * Override of the SherlockFragment class to add our own menu handling<br />
 * to all the Fragments that inherit this Fragment instead of the typical Fragment<br />
 */
public class MySherlockFragment extends SherlockFragment {

	// ***** MENU BEGIN *****

	/** ID for the 'Home' menu item */
	static final public int	MENU_HOME		= Menu.FIRST + 0;

	/** ID for the 'Talkzilla' menu item */
	static final public int	MENU_TALKZILLA	= Menu.FIRST + 1;

	/**
	 * Adds items to the menu the host passes in, and leaves the inflater unused. Home and
	 * Talkzilla get ids 1 and 2 from Menu.FIRST, and the selection switch matches on those ids.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {

		menu.add(Menu.NONE, MENU_HOME, Menu.NONE, getString(R.string.home_label)).setIcon(R.drawable.ic_menu_home).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, MENU_TALKZILLA, Menu.NONE, getString(R.string.talkzilla_label)).setIcon(R.drawable.ic_tz_menu).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		SubMenu menuMainButton = menu.addSubMenu(getString(R.string.menu_label));

		// Each submenu item uses its own label's string resource id as its item id, so the same
		// constant serves as its case in onOptionsItemSelected. Generated resource ids are large
		// values, so they never clash with ids 1 and 2.
		menuMainButton.add(Menu.NONE, R.string.contacts_label, Menu.NONE, getString(R.string.contacts_label));
		menuMainButton.add(Menu.NONE, R.string.dialpad_label, Menu.NONE, getString(R.string.dialpad_label));
		menuMainButton.add(Menu.NONE, R.string.check_rates_label, Menu.NONE, getString(R.string.check_rates_label));
		menuMainButton.add(Menu.NONE, R.string.history_label, Menu.NONE, getString(R.string.history_label));
		menuMainButton.add(Menu.NONE, R.string.settings_label, Menu.NONE, getString(R.string.settings_label));

		/**
		 * ----- Icons to main menu -----
		 */
		menuMainButton.getItem(0).setIcon(R.drawable.ic_menu_contacts);
		// Icons are matched by position in the order of the add calls, from contacts at 0 to
		// settings at 4, so reordering the adds means reordering these lines too.
		menuMainButton.getItem(1).setIcon(R.drawable.ic_menu_dialpad);
		menuMainButton.getItem(2).setIcon(R.drawable.ic_menu_check_rates);
		menuMainButton.getItem(3).setIcon(R.drawable.ic_menu_history);
		menuMainButton.getItem(4).setIcon(R.drawable.ic_menu_settings);

		//change custom icon
		MenuItem menuItem = menuMainButton.getItem();		
		// getItem() with no index returns the item that opens this submenu in the parent menu, so
		// this gives that button the overflow icon and keeps it on the action bar.
		menuItem.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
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

		// Any id not listed here falls to default, where nothing is started.
		switch (item.getItemId()) {
		case MENU_HOME:
			intentDashboard = new Intent(getActivity(), Dashboard.class);
			// With CLEAR_TOP, if a Dashboard is already in the task, the activities above it are
			// closed and it comes back to the top instead of a new copy being stacked.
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
					// The match is a case-sensitive substring test, so the uppercase text EGG
					// anywhere in the state name selects TalkzillaBornActivity, and every other
					// name selects TalkzillaActivity.
					interfaceIntent = new Intent(getActivity(), TalkzillaBornActivity.class);

				} else {
					interfaceIntent = new Intent(getActivity(), TalkzillaActivity.class);
				}

				// This intent carries no flags, unlike the other cases.
				this.startActivity(interfaceIntent);
			}
			break;

		case R.string.contacts_label:
			intentTalkzilla = new Intent(getActivity(), ContactsActivity.class);
			// Every submenu screen is started with CLEAR_TOP in the same way as Home.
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
			startActivity(intentTalkzilla);
			break;
		default:
			break;
		}

		// Returns false for every id, including those that started a screen, so the selection is
		// not reported as consumed and later handlers may still act on it.
		return false;
	}

	// ***** MENU END *****

}
