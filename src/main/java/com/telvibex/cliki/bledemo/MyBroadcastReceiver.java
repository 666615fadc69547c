/*
 * Receives many system and custom broadcasts in one onReceive and handles each by its action
 * string. It first pulls the Bluetooth device address from the intent, then runs the action
 * through a series of independent tests. Bluetooth link events drive the vibrate, sound and tether
 * alert behaviour, and they record the connection state in preferences. Button-device actions
 * become music commands or an app launch, and incoming SMS set a flag. All shared state lives in
 * Utils preferences, mostly under the "cliki" file.
 */
package com.telvibex.cliki.bledemo;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsMessage;

import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.Common;
import com.telvibex.cliki.Utils.Utils;
import com.telvibex.cliki.service.BackgroundMusicService;

import java.util.List;

public class MyBroadcastReceiver extends BroadcastReceiver {
	BluetoothAdapter bluetoothAdapter;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Stays empty when the intent has no device extra or reading it fails, so the logging and
		// the address comparison below still get a non-null value.
		String address = "";
		try {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device != null) {
				address = device.getAddress();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println("address: parcelable: " + address);

		// These are separate if statements rather than an else-if chain, but the action strings
		// all differ, so at most one branch in this group runs for a given broadcast.
		if(action.equals("android.bluetooth.device.action.FOUND")){
			System.out.println("bledemo found");
		}
		if(action.equals("com.telvibex.cliki.bledemo")){
			System.out.println("bledemo");
		}
		if (action.equals("android.media.action.STILL_IMAGE_CAMERA")) {
			System.out.println("22111 status get connected");
		}
		if (action.equals("android.media.action.IMAGE_CAPTURE")) {
			System.out.println("221113 status get connected");
		}
		if (action.equals("android.media.action.VIDEO_CAMERA")) {
			System.out.println("221114 status get connected");
		}
		if (action.equals("android.media.action.VIDEO_CAPTURE")) {
			System.out.println("221115 status get connected");
		}
		if (action.equals("android.media.action.STILL_IMAGE_CAMERA_SECURE")) {
			System.out.println("221116 status get connected");
		}
		if (action.equals("android.media.action.IMAGE_CAPTURE_SECURE")) {
			System.out.println("221117 status get connected");
		}
		if (action.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
			// The background music service is stopped and any running vibration is cleared before
			// the optional new vibration starts, so the two never overlap.
			context.stopService(new Intent(context, BackgroundMusicService.class));
			Utils.stopVibrate();
			if(Utils.getBooleanPrefrences(context, context.getString(R.string.prefAutoLockVibrate), "cliki"))
				Utils.startVibrate(context, -1);
			if(Utils.getBooleanPrefrences(context, context.getString(R.string.prefAutoLockAudio), "cliki"))
			{
				// A failure to get or play the default notification sound is caught here, so the
				// "Connect" state below is still recorded.
				try {
					Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					Ringtone r = RingtoneManager.getRingtone(context, notification);
					r.play();
				} catch (Exception e) { e.printStackTrace(); }

			}
			System.out.println("111 status get connected");
			Utils.setPrefrences(context, "Connect", "Connect");
		}

		if (action.equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
			System.out.println("111 status get disconnected");

			String mDeviceAddress = Utils.getPrefrences(context, "DeviceAddress");
			ApplicationInfo appInfo = null;
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Only logs the label of each running task's base activity; nothing in this loop
			// affects the decision that follows it.
			List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(Integer.MAX_VALUE);
			for (int i = 0; i < runningTasks.size(); i++) {
				String packageName = runningTasks.get(i).baseActivity.toShortString();

				int index = packageName.indexOf("/");
				// toShortString gives "{package/class}", so substring(1, index) drops the leading
				// brace, e.g. "{com.example/.Main}" becomes "com.example".
				if(-1!=index)packageName = packageName.substring(1, index);
				PackageManager packageManager = context.getPackageManager();
				try {
					appInfo = packageManager.getApplicationInfo(packageName, 0);
				} catch (final PackageManager.NameNotFoundException e) {
					appInfo = null;
				}
				// Falls back to "???" when the package lookup failed.
				final String appName = (String) (appInfo != null ? packageManager.getApplicationLabel(appInfo) : "???");

				System.out.println("run :"+appName);
			}
			// Only a disconnect of the device whose address is stored under "DeviceAddress" opens
			// an alert screen; any other device only gets the sound notification in the else
			// branch.
			if (mDeviceAddress.equalsIgnoreCase(address) ) {
				if(Utils.getBooleanPrefrences(context, context.getString(R.string.prefTether), "cliki")) {

					// The stored tether preference is turned off unless PeripheralActivityTest's
					// static settingsTether flag is set.
					if(!PeripheralActivityTest.settingsTether)
					Common.setBooleanPrefrences(context, context.getString(R.string.prefTether), false, "cliki");

					Intent i = new Intent(Intent.ACTION_MAIN);
					// NEW_TASK is required to start an activity from a receiver context, and
					// CLEAR_TASK, which only takes effect together with it, clears that task
					// before the alert screen opens.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setClassName("com.telvibex.cliki", "com.telvibex.cliki.activity.TetherAlertAct");
					i.putExtra("connected", false);
					context.startActivity(i);

					System.out.println("111 status inside if");
				}
				else
				{
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setClassName("com.telvibex.cliki", "com.telvibex.cliki.bledemo.PeripheralActivityTest");
					i.putExtra("connected", false);
					context.startActivity(i);
				}

				// Both branches record the "Disconnect" state, whether the tether alert or the
				// peripheral screen was opened.
				Utils.setPrefrences(context, "Disconnect", "Disconnect");

				System.out.println("111 status connect call");
			} else {
				NotificationCompat.Builder mBuilder =
						new NotificationCompat.Builder(context);
				// Uses the app's raw alert sound; the fixed id 1234 means each new notification
				// replaces the previous one.
				Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alrt);
				mBuilder.setSound(alarmSound);
				NotificationManager mNotificationManager =
						(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.notify(1234, mBuilder.build());


			}
		}

		if (action.equals("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED")) {
			System.out.println("111 status get ACL_DISCONNECT_REQUESTED");
		}
		if (action.equals("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED")) {
			System.out.println("111 status get CONNECTION_STATE_CHANGED");
		}
		if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
			System.out.println("111 status get STATE_CHANGED");
		}
		
		if (action.equals("kr.co.enus.android.button.DEVICE")) {
			// A missing extra gives status 0, which matches none of the cases below.
			int status = intent.getIntExtra("extra_status", 0);
			System.out.println("status" + status + "address " + address);
			
			// Statuses 3, 4 and 5 map to the music-service commands togglepause, next and
			// previous; status 6 opens the main activity of another installed app.
			if (status == 3) {
				Intent i = new Intent("com.android.music.musicservicecommand");
				i.putExtra("command", "togglepause");
				context.sendBroadcast(i);
			}
			if (status == 4) {
				Intent i = new Intent("com.android.music.musicservicecommand");
				i.putExtra("command", "next");
				context.sendBroadcast(i);
			}
			if (status == 5) {
				Intent i = new Intent("com.android.music.musicservicecommand");
				i.putExtra("command", "previous");
				context.sendBroadcast(i);
			}
			
			if (status == 6) {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setClassName("com.loudtalks", "com.loudtalks.client.ui.App");
				context.startActivity(i);
			}
		} else if (action.equals("kr.co.enus.android.button.DEVICE.1")) {
			int status = intent.getIntExtra("extra_status", 0);
			System.out.println("status1" + status + "address " + address);
		} else if (action.equals("kr.co.enus.android.button.DEVICE.2")) {
			int status = intent.getIntExtra("extra_status", 0);
			System.out.println("status2" + status + "address " + address);
		} else if (action.equals("kr.co.enus.android.button.DEVICE.3")) {
			int status = intent.getIntExtra("extra_status", 0);
			System.out.println("status3" + status + "address " + address);
		} else if (action.equals("kr.co.enus.android.button.DEVICE.4")) {

		}

		// Each PDU in the "pdus" extra is parsed into an SmsMessage; the sender and body are
		// logged, and the "isSMS" flag is set to true. Any parse failure is swallowed.
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			Bundle bundle = intent.getExtras();
			SmsMessage[] msgs;
			String msg_from;
			if (bundle != null) {

				try {
					Object[] pdus = (Object[]) bundle.get("pdus");
					msgs = new SmsMessage[pdus.length];
					for (int i = 0; i < msgs.length; i++) {
						msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
						msg_from = msgs[i].getOriginatingAddress();
						String msgBody = msgs[i].getMessageBody();
						System.out.println("sms: " + msg_from);
						System.out.println("sms body : " + msgBody);

						Utils.setBooleanPrefrences(context, "isSMS", true, "cliki");
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
