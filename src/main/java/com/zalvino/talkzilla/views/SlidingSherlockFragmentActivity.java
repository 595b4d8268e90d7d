/*
 * Combines an ActionBarSherlock fragment activity with a SlidingMenu by forwarding lifecycle
 * calls, view lookup, content setup, menu toggling and key-up events to a SlidingActivityHelper
 * created in onCreate. Every setContentView overload ends in the three-argument form, which also
 * registers the view with the helper. The left and right behind views go straight to the helper.
 * It also builds a shared action bar with Home and Talkzilla buttons and an overflow submenu of
 * screens, and routes each selection to an activity.
 */
package com.zalvino.talkzilla.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.statemachine.State;
import com.zalvino.talkzilla.statemachine.StateMachine;
import com.zalvino.talkzilla.utils.AppLog;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingActivityBase;
import com.slidingmenu.lib.app.SlidingActivityHelper;

public class SlidingSherlockFragmentActivity extends SherlockFragmentActivity implements SlidingActivityBase {
	private static final String TAG = "SlidingSherlockFragmentActivity";
	/**
	 * Created in onCreate; every forwarding method assumes onCreate has already run.
	 */
	private SlidingActivityHelper mHelper;
	/**
	 * Item ids for the two top-level buttons. The submenu entries use their string resource ids as
	 * item ids, and onOptionsItemSelected switches on both kinds.
	 */
	public static final int MENU_HOME = 1;
	public static final int MENU_TALKZILLA = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new SlidingActivityHelper(this);
		// The helper is created and initialised only after the superclass onCreate has run.
		mHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mHelper.onPostCreate(savedInstanceState);
	}

	@Override
	public View findViewById(int id) {
		// Views in the activity's own hierarchy win; only when that lookup returns null is the
		// helper asked.
		View v = super.findViewById(id);
		if (v != null) return v;
		return mHelper.findViewById(id);
	}

	@Override
	public void setContentView(int id) {
		// Inflated with no parent, then passed on with FILL_PARENT in both dimensions.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		super.setContentView(v, params);
		// The view is set on the activity first and then registered with the helper as the content
		// above the menu.
		mHelper.registerAboveContentView(v, params);
	}

	public void setBehindLeftContentView(int id) {
		setBehindLeftContentView(getLayoutInflater().inflate(id, null));
	}

	public void setBehindLeftContentView(View v) {
		setBehindLeftContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public void setBehindLeftContentView(View v, ViewGroup.LayoutParams params) {
		// The layout params are ignored; only the view reaches the helper.
		mHelper.setBehindLeftContentView(v);
	}
	
	public void setBehindRightContentView(int id) {
		setBehindRightContentView(getLayoutInflater().inflate(id, null));
	}

	public void setBehindRightContentView(View v) {
		setBehindRightContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public void setBehindRightContentView(View v, ViewGroup.LayoutParams params) {
		mHelper.setBehindRightContentView(v);
	}	

	@Override
	public SlidingMenu getSlidingMenu() {
		return mHelper.getSlidingMenu();
	}

	@Override
	public void toggle(int side) {
		AppLog.d(TAG, "toggle() side = "+side);
		mHelper.toggle(side);
	}

	@Override
	public void showAbove() {
		mHelper.showAbove();
	}
	
	@Override
	public void showBehind(int side) {
		AppLog.d(TAG, "showBehind() side = "+side);
		mHelper.showBehind(side);
	}

	public void setSlidingActionBarEnabled(boolean b) {
		mHelper.setSlidingActionBarEnabled(b);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean b = mHelper.onKeyUp(keyCode, event);
		// The helper gets the first chance at the key. If it consumes the key, the superclass
		// never sees it.
		if (b) return b;
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        menu.add(Menu.NONE, MENU_HOME, 0, getString(R.string.home_label)).setIcon(
				R.drawable.ic_menu_home).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, MENU_TALKZILLA, 0, getString(R.string.talkzilla_label)).setIcon(
				R.drawable.ic_tz_menu).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        SubMenu subMenu1 = menu.addSubMenu(getString(R.string.menu_label));
        subMenu1.add(Menu.NONE, R.string.contacts_label, Menu.NONE, getString(R.string.contacts_label));
        subMenu1.add(Menu.NONE, R.string.dialpad_label, Menu.NONE, getString(R.string.dialpad_label));
        subMenu1.add(Menu.NONE, R.string.check_rates_label, Menu.NONE, getString(R.string.check_rates_label));
        subMenu1.add(Menu.NONE, R.string.history_label, Menu.NONE, getString(R.string.history_label));
        subMenu1.add(Menu.NONE, R.string.settings_label, Menu.NONE, getString(R.string.settings_label));
        // getItem indexes follow the order of the add calls above: 0 contacts, 1 dialpad, 2 rates,
        // 3 history, 4 settings.
        subMenu1.getItem(0).setIcon(R.drawable.ic_menu_contacts);
        subMenu1.getItem(1).setIcon(R.drawable.ic_menu_dialpad);
        subMenu1.getItem(2).setIcon(R.drawable.ic_menu_check_rates);
        subMenu1.getItem(3).setIcon(R.drawable.ic_menu_history);
        subMenu1.getItem(4).setIcon(R.drawable.ic_menu_settings);

        // This is the item that stands for the submenu itself in the action bar; it gets the
        // overflow icon and is always shown.
        MenuItem subMenu1Item = subMenu1.getItem();
        subMenu1Item.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
        subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }
	

	@Override
	public boolean onOptionsItemSelected( MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case MENU_HOME:
			intent = new Intent(this, Dashboard.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case MENU_TALKZILLA:
			// If there is no current state, a toast is shown. If the state's name contains "EGG",
			// the born screen opens; otherwise the main Talkzilla screen opens.
			State currentState = StateMachine.getInstance().getCurrent();
			if(currentState == null){
				Toast.makeText(this, 
						getString(R.string.talkzilla_not_initialized), 
						Toast.LENGTH_LONG).show();
			}
			else if (currentState.getName().contains("EGG")) {
				// open the talkzilla born activity
				startActivity(new Intent(this, TalkzillaBornActivity.class));
			} else {
				// open the talkzilla main activity
				startActivity(new Intent(this, TalkzillaActivity.class));
			}
			break;
		case R.string.contacts_label:
			// With CLEAR_TOP, an existing instance in the back stack is brought forward and the
			// activities above it are finished.
			intent = new Intent(this, ContactsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.string.dialpad_label:
			intent = new Intent(this, DialpadActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.string.check_rates_label:
			intent = new Intent(this, ViewRatesActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.string.history_label:
			intent = new Intent(this, HistoryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.string.settings_label:
			intent = new Intent(this, SettingsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// Only the settings entry also finishes the current activity.
			finish();
			break;
		default:
			break;
		}
		// Whether or not a case matched, the superclass's result is returned.
		return super.onOptionsItemSelected(item);
	}
}
