/*
 * Shows the alarm screen and, in onCreate, starts BackgroundMusicService and repeating vibration
 * as the tether preferences say; onDestroy undoes both and clears the find-phone running flag. The
 * newest alert is kept in a static field so that finishAct() can close it from outside. onDestroy
 * clears the field only if it still points at this screen, so when an older alert closes, the
 * newer one is not forgotten.
 */
package com.telvibex.cliki.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.Utils;
import com.telvibex.cliki.bledemo.PeripheralActivityTest;
import com.telvibex.cliki.service.BackgroundMusicService;

/**
 * The phone alarm: opened when the button is lost with tether on ("connected" false), by the
 * triple-click find phone action ("isTripleClick" 1) and by the My Click find phone task. It plays
 * and vibrates as the tether settings say until dismissed or closed through finishAct().
 */
public class TetherAlertAct extends Activity implements View.OnClickListener {

	private static TetherAlertAct instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			getActionBar().hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_tether_alert);
		instance = this;
		// The extra defaults to true, so only an explicit false changes the message.
		if (!getIntent().getBooleanExtra("connected", true)) {
			((TextView) findViewById(R.id.tether_alert_tv_message)).setText("Button disconnected");
		}
		findViewById(R.id.tether_alert_btn_dismiss).setOnClickListener(this);

		// Same extras and preferences as PeripheralActivityTest.startTether.
		if (!getSharedPreferences("cliki", MODE_PRIVATE).contains(getString(R.string.prefTetherAudio))
				|| Utils.getBooleanPrefrences(this, getString(R.string.prefTetherAudio), "cliki")) {
			// Audio plays when its key was never set or is true; with the custom sound on, the
			// service gets the saved address as "path", which reads as empty if no sound was ever
			// picked.
			Intent musicServiceIntent = new Intent(this, BackgroundMusicService.class);
			if (Utils.getBooleanPrefrences(this, getString(R.string.prefTetherPulse), "cliki")) {
				musicServiceIntent.putExtra("path", Utils.getPrefrences(this, getString(R.string.prefTetherAudioPath)));
			}
			musicServiceIntent.putExtra("tether", true);
			startService(musicServiceIntent);
		}
		if (Utils.getBooleanPrefrences(this, getString(R.string.prefTetherVibrate), "cliki")) {
			// Repeat 0 loops the pattern until onDestroy calls stopVibrate.
			Utils.startVibrate(this, 0);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * Closes the open alert, if any.
	 */
	public static void finishAct() {
		if (instance != null) {
			instance.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		// Stopped on every destroy, whichever of the three triggers opened the alert.
		stopService(new Intent(this, BackgroundMusicService.class));
		Utils.stopVibrate();
		PeripheralActivityTest.isTripleClickPhonerunning = false;
	}
}
