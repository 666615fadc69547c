/*
 * Shows a radio group preselected from the saved triple-click action, and saves a new action each
 * time the checked button changes. When loading, only SOS and find phone are recognised; any other
 * saved action, or none, shows lock as checked. Nothing is written until the user picks.
 */
package com.telvibex.cliki.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.MyClickPreferences;

/**
 * Chooses what a triple click does: the actions PeripheralActivityTest.tripleClick handles, lock
 * or unlock the button, SOS, or find phone. The choice is saved under TRIPLE_CLICK_ID.
 */
public class TripleClickActivity extends Activity implements RadioGroup.OnCheckedChangeListener {

	RadioGroup rgAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			getActionBar().hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_triple_click);
		rgAction = (RadioGroup) findViewById(R.id.triple_click_rg_action);
		// The ids matched here are the same ones onCheckedChanged saves, so a saved SOS or find
		// phone choice comes back checked.
		switch (new MyClickPreferences(this).getEvent(MyClickPreferences.TRIPLE_CLICK_ID).actionId) {
		case MyClickPreferences.SOS_ALERT_ID:
			rgAction.check(R.id.triple_click_rb_sos);
			break;
		case MyClickPreferences.FIND_PHONE_TASK:
			rgAction.check(R.id.triple_click_rb_find_phone);
			break;
		default:
			rgAction.check(R.id.triple_click_rb_lock);
			break;
		}
		// Attached after the saved choice is shown, so showing it writes nothing.
		rgAction.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each change builds a fresh MyClickPreferences and overwrites the one action stored under
		// TRIPLE_CLICK_ID.
		MyClickPreferences preferences = new MyClickPreferences(this);
		switch (checkedId) {
		case R.id.triple_click_rb_lock:
			// Lock saves LOCK_BUTTON_ID, the same choice the screen shows checked when nothing
			// recognised is stored.
			preferences.setEvent(MyClickPreferences.TRIPLE_CLICK_ID, MyClickPreferences.LOCK_BUTTON_ID);
			break;
		case R.id.triple_click_rb_sos:
			preferences.setEvent(MyClickPreferences.TRIPLE_CLICK_ID, MyClickPreferences.SOS_ALERT_ID);
			break;
		case R.id.triple_click_rb_find_phone:
			preferences.setEvent(MyClickPreferences.TRIPLE_CLICK_ID, MyClickPreferences.FIND_PHONE_TASK);
			break;
		}
	}
}
