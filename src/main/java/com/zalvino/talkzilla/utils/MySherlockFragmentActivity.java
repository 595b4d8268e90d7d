package com.zalvino.talkzilla.utils;

import android.content.Intent;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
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
 * Override of the SherlockFragmentActivity class to add our own menu handling<br />
 * to all the Activities that inherit this Activity instead of the typical SherlockFragmentActivity<br />
 */
public class MySherlockFragmentActivity extends SherlockFragmentActivity {

	// ***** MENU BEGIN *****

	/** ID for the 'Home' menu item */
	static final public int	MENU_HOME		= Menu.FIRST + 0;

	/** ID for the 'Talkzilla' menu item */
	static final public int	MENU_TALKZILLA	= Menu.FIRST + 1;

	/**
	 * Adds the two pinned actions and a submenu of five navigation entries. Returning true is
	 * required for the menu to be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(Menu.NONE, MENU_HOME, Menu.NONE, getString(R.string.home_label)).setIcon(R.drawable.ic_menu_home).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, MENU_TALKZILLA, Menu.NONE, getString(R.string.talkzilla_label)).setIcon(R.drawable.ic_tz_menu).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		SubMenu menuMainButton = menu.addSubMenu(getString(R.string.menu_label));

		// These item ids are the R.string label ids that the switch in onOptionsItemSelected
		// matches. Keep the two in step. The getItem(0..4) icon lines below rely on this insertion
		// order.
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
		// getItem() gives the submenu's own entry in the parent menu. It is pinned with the
		// overflow icon so the submenu stays one tap away.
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

		// The switch receives ids from both menu levels. MENU_HOME and MENU_TALKZILLA, FIRST + 0
		// and FIRST + 1, must not coincide with any R.string id used as a case.
		switch (item.getItemId()) {
		case MENU_HOME:
			// With CLEAR_TOP, an existing Dashboard in the task is brought forward and everything
			// above it is finished.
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
					// A state whose name contains "EGG" (case-sensitive) leads to the hatching
					// screen, and any other state leads to the main screen. No CLEAR_TOP is set,
					// so each press starts a new instance.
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

		// The action bar's Up button finishes this activity. Execution falls through into default,
		// which only breaks.
		case android.R.id.home:
		    // This is called when the Home (Up) button is pressed
		    // in the Action Bar.
			finish();
		default:
			break;
		}

		// Returning false lets the framework continue dispatching the item, for example to
		// fragments hosted here.
		return false;
	}

	// ***** MENU END *****

}
