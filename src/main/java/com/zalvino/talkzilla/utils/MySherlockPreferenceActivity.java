/*
 * Gives preference screens the app's shared action bar menu and sends each selection to another
 * screen. onCreateOptionsMenu builds Home and Talkzilla as always-shown items and a submenu of
 * five screens. onOptionsItemSelected turns each item id into an Intent started from this
 * activity. The Talkzilla entry asks the StateMachine singleton for its current state to choose
 * between two screens, and shows a toast when there is none.
 */
package com.zalvino.talkzilla.utils;

import android.content.Intent;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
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
 * Override of the SherlockPreferenceActivity class to add our own menu handling<br />
 * to all the Activities that inherit this Activity instead of the typical PreferenceActivity<br />
 */
public class MySherlockPreferenceActivity extends SherlockPreferenceActivity {

	// ***** MENU BEGIN *****

	/** ID for the 'Home' menu item */
	static final public int	MENU_HOME		= Menu.FIRST + 0;

	/** ID for the 'Talkzilla' menu item */
	static final public int	MENU_TALKZILLA	= Menu.FIRST + 1;

	/**
	 * Home and Talkzilla take ids 1 and 2 from Menu.FIRST, and onOptionsItemSelected matches those
	 * same constants.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(Menu.NONE, MENU_HOME, Menu.NONE, getString(R.string.home_label)).setIcon(R.drawable.ic_menu_home).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, MENU_TALKZILLA, Menu.NONE, getString(R.string.talkzilla_label)).setIcon(R.drawable.ic_tz_menu).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		SubMenu menuMainButton = menu.addSubMenu(getString(R.string.menu_label));

		// Each submenu item's id is the string resource id of its own label, which is also its
		// case in the selection switch. Generated resource ids never equal 1 or 2.
		menuMainButton.add(Menu.NONE, R.string.contacts_label, Menu.NONE, getString(R.string.contacts_label));
		menuMainButton.add(Menu.NONE, R.string.dialpad_label, Menu.NONE, getString(R.string.dialpad_label));
		menuMainButton.add(Menu.NONE, R.string.check_rates_label, Menu.NONE, getString(R.string.check_rates_label));
		menuMainButton.add(Menu.NONE, R.string.history_label, Menu.NONE, getString(R.string.history_label));
		menuMainButton.add(Menu.NONE, R.string.settings_label, Menu.NONE, getString(R.string.settings_label));

		/**
		 * ----- Icons to main menu -----
		 */
		menuMainButton.getItem(0).setIcon(R.drawable.ic_menu_contacts);
		// Icons are set by index in the order of the add calls, from contacts at 0 to settings at
		// 4, so the two blocks must be kept in step.
		menuMainButton.getItem(1).setIcon(R.drawable.ic_menu_dialpad);
		menuMainButton.getItem(2).setIcon(R.drawable.ic_menu_check_rates);
		menuMainButton.getItem(3).setIcon(R.drawable.ic_menu_history);
		menuMainButton.getItem(4).setIcon(R.drawable.ic_menu_settings);

		//change custom icon
		MenuItem menuItem = menuMainButton.getItem();		
		// The item returned by getItem() is the submenu's own button in the action bar. It gets
		// the overflow icon and is always shown.
		menuItem.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Returning true tells the framework to display the menu that was just built.
		return true;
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

		// Ids that match no case, including the Up button's android.R.id.home, reach default and
		// start nothing.
		switch (item.getItemId()) {
		case MENU_HOME:
			// CLEAR_TOP closes the activities above an existing Dashboard in the task and brings
			// it to the top, rather than stacking a second copy.
			intentDashboard = new Intent(this, Dashboard.class);
			intentDashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // to exist homeActivity
			startActivity(intentDashboard);
			break;
			
		case MENU_TALKZILLA:
			// get the current state
			State currentState = StateMachine.getInstance().getCurrent();

			// if the current state is null, it means the Talkzilla object
			// is not initialized (yet)
			if(currentState == null) {
				Toast.makeText(this, this.getString(R.string.talkzilla_not_initialized), Toast.LENGTH_LONG).show();
			} else {
				// is the current state an EGG state?
				if (currentState.getName().contains("EGG")) {
					// Any state name holding the uppercase text EGG as a substring leads to
					// TalkzillaBornActivity. Every other name leads to TalkzillaActivity.
					interfaceIntent = new Intent(this, TalkzillaBornActivity.class);

				} else {
					interfaceIntent = new Intent(this, TalkzillaActivity.class);
				}

				// This start sets no flags, while every other screen here uses CLEAR_TOP.
				this.startActivity(interfaceIntent);
			}
			break;

		case R.string.contacts_label:
			intentTalkzilla = new Intent(this, ContactsActivity.class);
			// The submenu screens use CLEAR_TOP in the same way as Home.
			intentTalkzilla.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentTalkzilla);
			break;

		case R.string.dialpad_label:
			intentTalkzilla = new Intent(this, DialpadActivity.class);
			intentTalkzilla.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentTalkzilla);
			break;

		case R.string.check_rates_label:
			intentTalkzilla = new Intent(this, ViewRatesActivity.class);
			intentTalkzilla.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentTalkzilla);
			break;
			
		case R.string.history_label:
			intentTalkzilla = new Intent(this, HistoryActivity.class);
			intentTalkzilla.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentTalkzilla);
			break;
			
		case R.string.settings_label:
			intentTalkzilla = new Intent(this, SettingsActivity.class);
			intentTalkzilla.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			startActivity(intentTalkzilla);
			break;
		default:
			break;
		}

		// Returns false for every id, even after starting a screen, so the framework does not
		// treat the selection as consumed.
		return false;
	}

	// ***** MENU END *****

}
