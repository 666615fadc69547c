package com.telvibex.cliki.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;

import com.telvibex.cliki.ClikiApplication;
import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.Utils;

public class AutoLockSettingsAct extends Activity implements
		CompoundButton.OnCheckedChangeListener {

	Switch swAudio, swVibrate;
	RadioButton rb5Sec, rb10Sec, rb30Sec, rb1Min, rb5Min;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			getActionBar().hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.act_auto_lock);
		initialize();
	}

	private void initialize() {
		swAudio = (Switch) findViewById(R.id.act_auto_lock_sw_audio);
		swVibrate = (Switch) findViewById(R.id.act_auto_lock_sw_vibrate);
		rb5Sec = (RadioButton) findViewById(R.id.act_auto_lock_rb_5sec);
		rb10Sec = (RadioButton) findViewById(R.id.act_auto_lock_rb_10sec);
		rb30Sec = (RadioButton) findViewById(R.id.act_auto_lock_rb_30sec);
		rb1Min = (RadioButton) findViewById(R.id.act_auto_lock_rb_1min);
		rb5Min = (RadioButton) findViewById(R.id.act_auto_lock_rb_5min);
		swAudio.setChecked(Utils.getBooleanPrefrences(this,
				getString(R.string.prefAutoLockAudio),
				"cliki"));
		swVibrate.setChecked(Utils.getBooleanPrefrences(this,
				getString(R.string.prefAutoLockVibrate),
				"cliki"));
		int lockTime = Utils.getPrefrencesInt(this,
				getString(R.string.prefAutoLockTime));
		switch (lockTime) {
		case 5:
			rb5Sec.setChecked(true);
			break;
		case 10:
			rb10Sec.setChecked(true);
			break;
		case 30:
			rb30Sec.setChecked(true);
			break;
		case 60:
			rb1Min.setChecked(true);
			break;
		case 300:
			rb5Min.setChecked(true);
			break;
		// Any stored value other than 5, 10, 30, 60 or 300 shows 30 seconds selected, but the
		// stored value itself is left as it was.
		default:
			rb30Sec.setChecked(true);
			break;
		}
		// Listeners are attached only after the saved states are applied, so restoring the screen
		// neither writes preferences back nor restarts the waiter thread.
		swAudio.setOnCheckedChangeListener(this);
		swVibrate.setOnCheckedChangeListener(this);
		rb5Sec.setOnCheckedChangeListener(this);
		rb10Sec.setOnCheckedChangeListener(this);
		rb30Sec.setOnCheckedChangeListener(this);
		rb1Min.setOnCheckedChangeListener(this);
		rb5Min.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both switches save their new state whether on or off; radio buttons fall to the default
		// here.
		switch (buttonView.getId()) {
		case R.id.act_auto_lock_sw_audio:
			Utils.setBooleanPrefrences(this,
					getString(R.string.prefAutoLockAudio), isChecked,
					"cliki");
			break;
		case R.id.act_auto_lock_sw_vibrate:
			Utils.setBooleanPrefrences(this,
					getString(R.string.prefAutoLockVibrate), isChecked,
					"cliki");
			break;
		default:
			break;
		}
		// A radio change fires once for the button turning off and once for the one turning on, so
		// only the checked one stores a time. Turning a switch on also reaches this block and
		// restarts the waiter thread; turning it off does not.
		if (isChecked) {
			switch (buttonView.getId()) {
			// Times are stored in seconds (1 min = 60, 5 min = 300) and must match the cases read
			// back in initialize().
			case R.id.act_auto_lock_rb_5sec:
				Utils.setPrefrencesInt(this,
						getString(R.string.prefAutoLockTime), 5);
				break;
			case R.id.act_auto_lock_rb_10sec:
				Utils.setPrefrencesInt(this,
						getString(R.string.prefAutoLockTime), 10);
				break;
			case R.id.act_auto_lock_rb_30sec:
				Utils.setPrefrencesInt(this,
						getString(R.string.prefAutoLockTime), 30);
				break;
			case R.id.act_auto_lock_rb_1min:
				Utils.setPrefrencesInt(this,
						getString(R.string.prefAutoLockTime), 60);
				break;
			case R.id.act_auto_lock_rb_5min:
				Utils.setPrefrencesInt(this,
						getString(R.string.prefAutoLockTime), 300);
				break;
			default:
				break;
			}
			((ClikiApplication) getApplication()).stopWaiterThread();
			((ClikiApplication) getApplication()).startThread(this);
		}
	}
}
