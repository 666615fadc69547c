/*
 * Runs a ten-second countdown shown in whole seconds, then texts the SOS message to the saved
 * contacts and closes. The timer is kept both in a static field, so cancelTimer() can stop it from
 * anywhere, and in an instance field, so onDestroy cancels only the timer this screen started. The
 * trigger flags gathered from each intent that arrives decide which of PeripheralActivityTest's
 * running flags are cleared when the screen finishes.
 */
package com.telvibex.cliki.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.Common;
import com.telvibex.cliki.Utils.Utils;
import com.telvibex.cliki.bledemo.PeripheralActivityTest;

import java.util.Set;

/**
 * Counts down before an SOS alert. Cancel, back or the local "finish" broadcast close it before the
 * count ends; when it ends, the SOS message with the last known location is texted to every SOS
 * contact. The extra "isTripleClick" tells which trigger started it, and closing clears that
 * trigger's running flag in PeripheralActivityTest.
 */
public class SOSActiveAct extends Activity {

	public static final int ARG_FROM_LONG_PRESS = 0;
	public static final int ARG_FROM_TRIPLE_CLICK = 1;

	/** The same first preset that SOSSettingsAct selects for an empty message. */
	private static final String DEFAULT_MESSAGE = "This is  Emergency! Send help!";
	/**
	 * Ten seconds, with a tick every second.
	 */
	private static final long COUNT_DOWN_MS = 10000;

	/** The running count, static so the main screen can stop it with cancelTimer(). */
	private static CountDownTimer timer;

	/**
	 * The timer this instance made; onDestroy compares it with the static one, so a newer screen's
	 * timer is left running.
	 */
	private CountDownTimer countDown;
	private boolean fromLongPress, fromTripleClick;
	private TextView tvCount;

	/**
	 * Registered with LocalBroadcastManager for the action "finish", so only broadcasts sent
	 * inside the app close the countdown.
	 */
	private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			cancelTimer();
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			getActionBar().hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.act_sos_active);
		readTrigger(getIntent());
		tvCount = (TextView) findViewById(R.id.sos_active_tv_count);
		findViewById(R.id.sos_active_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelTimer();
				finish();
			}
		});
		// Registered before the count starts and removed in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("finish"));

		// Any count still running from an earlier screen is stopped first, so only one SOS can be
		// sent at a time.
		cancelTimer();
		countDown = new CountDownTimer(COUNT_DOWN_MS, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up: 10,000 or 9,001 ms left shows 10 and 8,999 shows 9, so the number
				// drops just as each full second passes.
				tvCount.setText(String.valueOf((millisUntilFinished + 999) / 1000));
			}

			@Override
			public void onFinish() {
				tvCount.setText("0");
				// The finished timer is dropped from the static field, so cancelTimer() and
				// onDestroy find no count left to stop.
				timer = null;
				sendSosMessages();
				finish();
			}
		};
		timer = countDown;
		timer.start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A second trigger while the count runs joins this screen, so closing clears its flag too.
		readTrigger(intent);
	}

	private void readTrigger(Intent intent) {
		// Each intent sets one flag and never clears one, so after both a long press and a triple
		// click, both flags stay set.
		if (intent.getIntExtra("isTripleClick", ARG_FROM_LONG_PRESS) == ARG_FROM_TRIPLE_CLICK)
			fromTripleClick = true;
		else
			fromLongPress = true;
	}

	/**
	 * Stops the running count, if any, so that no message is sent.
	 */
	public static void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
		// A newer screen's timer is left alone; only the timer this screen started is cancelled.
		if (timer == countDown)
			cancelTimer();
		// The flags are cleared only on a real finish, not when the system destroys the screen in
		// order to recreate it.
		if (isFinishing()) {
			if (fromLongPress)
				PeripheralActivityTest.isLongPressSOSrunning = false;
			if (fromTripleClick)
				PeripheralActivityTest.isTripleClickSOSrunning = false;
		}
		super.onDestroy();
	}

	/**
	 * Texts the SOS message, followed by the last known location when there is one, to the number
	 * of each saved "name,number" contact.
	 */
	private void sendSosMessages() {
		String message = Utils.getPrefrences(this, getString(R.string.prefSosMessage));
		// A message that was never saved reads as empty and is replaced by the default.
		if (message.length() == 0)
			message = DEFAULT_MESSAGE;
		Location location = PeripheralActivityTest.getLastKnownLocation(this);
		if (location != null)
			message = message + "\nLat:" + location.getLatitude() + " Long:" + location.getLongitude();

		Set<String> contacts = Common.getStringListPrefrences(this, getString(R.string.prefSosContactList), "cliki");
		// With no saved contacts, no text is sent and no toast appears.
		if (contacts == null)
			return;
		for (String contact : contacts) {
			// The name may hold a comma; the number is what follows the last one.
			String number = contact.substring(contact.lastIndexOf(',') + 1).trim();
			// "a,b,123" sends to "123"; a contact ending in a comma gives an empty number and is
			// skipped.
			if (number.length() > 0)
				sendSMS(number, message);
		}
		Toast.makeText(this, "SOS message sent", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sends as PeripheralActivityTest's sendSMS does: 160 characters or more are cut to the first
	 * 159.
	 */
	private void sendSMS(String phoneNumber, String message) {
		// Both intents use request code 0 and fixed actions, so every message to every contact
		// shares the same pair.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), 0);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_DELIVERED"), 0);
		SmsManager sms = SmsManager.getDefault();
		// The location added in sendSosMessages counts toward this limit, so a long message can
		// lose part of its coordinates.
		if (message.length() < 160) {
			sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
		} else {
			sms.sendTextMessage(phoneNumber, null, message.substring(0, 159), sentPI, deliveredPI);
		}
	}
}
