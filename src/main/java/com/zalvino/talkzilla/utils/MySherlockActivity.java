package com.zalvino.talkzilla.utils;

import android.content.Intent;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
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
 * Override of the SherlockActivity class to add our own menu handling<br />
 * to all the Activities that inherit this Activity instead of the typical Activity<br />
 */
public class MySherlockActivity extends SherlockActivity {

	// ***** MENU BEGIN *****

	/** ID for the 'Home' menu item */
	static final public int	MENU_HOME		= Menu.FIRST + 0;

	/** ID for the 'Talkzilla' menu item */
	static final public int	MENU_TALKZILLA	= Menu.FIRST + 1;

	/**
	 * Builds the shared action bar. Home and Talkzilla are pinned as always-visible actions, and a
	 * "menu" submenu holds the five navigation entries. Returning true shows the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(Menu.NONE, MENU_HOME, Menu.NONE, getString(R.string.home_label))
				.setIcon(R.drawable.ic_menu_home)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		menu.add(Menu.NONE, MENU_TALKZILLA, Menu.NONE, getString(R.string.talkzilla_label))
				.setIcon(R.drawable.ic_tz_menu)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		SubMenu menuMainButton = menu.addSubMenu(getString(R.string.menu_label));

		// Each entry's item id is its own R.string label id, and onOptionsItemSelected switches on
		// those same ids, so a change here must be made there too. The icon lines below use
		// getItem(index), which follows the order these items are added, so reordering these lines
		// moves the icons.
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

		// getItem() on a SubMenu returns the item that opens it in the parent menu. Giving it the
		// overflow icon and SHOW_AS_ACTION_ALWAYS keeps the submenu reachable as an action button.
		MenuItem menuItem = menuMainButton.getItem();
		menuItem.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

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

		// Items from the top level and from the submenu both arrive here by id. MENU_HOME and
		// MENU_TALKZILLA are FIRST + 0 and FIRST + 1, and they must not equal any R.string id used
		// in the cases below.
		switch (item.getItemId()) {
		case MENU_HOME:
			// CLEAR_TOP makes the framework finish the activities above an existing Dashboard
			// instead of stacking another copy on top.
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
					// Any state whose name contains "EGG" opens the hatching screen, and every
					// other state opens the main screen. The match is case-sensitive. Neither
					// intent sets CLEAR_TOP, so each press pushes a new instance.
					interfaceIntent = new Intent(this, TalkzillaBornActivity.class);

				} else {
					interfaceIntent = new Intent(this, TalkzillaActivity.class);
				}

				this.startActivity(interfaceIntent);
			}
			break;

		case R.string.contacts_label:
			intentTalkzilla = new Intent(this, ContactsActivity.class);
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
		// Up finishes this activity and reveals whatever is below it. It then falls through into
		// default, which only breaks.
		case android.R.id.home:
		    // This is called when the Home (Up) button is pressed
		    // in the Action Bar.
			finish();
		default:
			break;
		}

		// Returning false leaves the selection unconsumed, so the framework keeps offering it to
		// other handlers such as fragments. Any screen above has already been started by then.
		return false;
	}

	// ***** MENU END *****

}
