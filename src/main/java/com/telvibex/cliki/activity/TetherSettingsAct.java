/*
 * Loads four switches from the "cliki" file, then attaches one listener that writes each switch's
 * new state under its own key. Turning the custom sound switch on also opens the system ringtone
 * picker. onActivityResult saves the picked sound's address, or turns the switch back off when
 * nothing was picked and no sound was saved before. That switch-off runs the listener again, so
 * the stored flag goes back to false as well.
 */
package com.telvibex.cliki.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.Utils;

/**
 * Tether settings: the preferences PeripheralActivityTest.startTether reads, in the "cliki" file.
 * Turning the custom sound on asks for the sound, whose address is saved as prefTetherAudioPath.
 */
public class TetherSettingsAct extends Activity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * The request code onActivityResult checks for.
	 */
	private static final int REQUEST_SOUND = 1;
	Switch swAudio, swVibrate, swFlash, swPulse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			getActionBar().hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_tether_settings);
		swAudio = (Switch) findViewById(R.id.tether_settings_sw_audio);
		swVibrate = (Switch) findViewById(R.id.tether_settings_sw_vibrate);
		swFlash = (Switch) findViewById(R.id.tether_settings_sw_flash);
		swPulse = (Switch) findViewById(R.id.tether_settings_sw_pulse);
		// Audio is on while never set, as startTether stores it.
		swAudio.setChecked(!getSharedPreferences("cliki", MODE_PRIVATE).contains(getString(R.string.prefTetherAudio))
				|| Utils.getBooleanPrefrences(this, getString(R.string.prefTetherAudio), "cliki"));
		swVibrate.setChecked(Utils.getBooleanPrefrences(this, getString(R.string.prefTetherVibrate), "cliki"));
		swFlash.setChecked(Utils.getBooleanPrefrences(this, getString(R.string.prefTetherFlash), "cliki"));
		swPulse.setChecked(Utils.getBooleanPrefrences(this, getString(R.string.prefTetherPulse), "cliki"));
		// The listeners go on after the saved states are set, so loading writes nothing and does
		// not open the picker.
		swAudio.setOnCheckedChangeListener(this);
		swVibrate.setOnCheckedChangeListener(this);
		swFlash.setOnCheckedChangeListener(this);
		swPulse.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.tether_settings_sw_audio:
			Utils.setBooleanPrefrences(this, getString(R.string.prefTetherAudio), isChecked, "cliki");
			break;
		case R.id.tether_settings_sw_vibrate:
			Utils.setBooleanPrefrences(this, getString(R.string.prefTetherVibrate), isChecked, "cliki");
			break;
		case R.id.tether_settings_sw_flash:
			Utils.setBooleanPrefrences(this, getString(R.string.prefTetherFlash), isChecked, "cliki");
			break;
		case R.id.tether_settings_sw_pulse:
			Utils.setBooleanPrefrences(this, getString(R.string.prefTetherPulse), isChecked, "cliki");
			// Only turning the switch on opens the picker; turning it off keeps the saved address,
			// so turning it on again and cancelling keeps the old sound.
			if (isChecked) {
				Intent i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				i.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
				i.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Tether sound");
				startActivityForResult(i, REQUEST_SOUND);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of any other request are ignored.
		if (requestCode != REQUEST_SOUND) {
			return;
		}
		// A cancelled pick, or a result without data, gives null.
		Uri sound = (resultCode == RESULT_OK && data != null)
				? (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI) : null;
		if (sound != null) {
			Utils.setPrefrences(this, getString(R.string.prefTetherAudioPath), sound.toString());
		} else if (Utils.getPrefrences(this, getString(R.string.prefTetherAudioPath)).length() == 0) {
			// No sound picked and none from before: the custom sound stays off.
			swPulse.setChecked(false);
		}
	}
}
