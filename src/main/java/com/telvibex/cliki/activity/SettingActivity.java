/*
 * Shows the main settings screen, where five switches each mirror a boolean preference in the
 * "cliki" store and five rows open the detailed settings screens. initialize loads the preferences
 * into the switches before attaching listeners, so loading them does not trigger writes. Flipping
 * a switch saves it. Turning tether or SOS on opens its screen, and auto lock starts or stops the
 * application's thread. The tether, auto-lock and SOS rows open their screens only while their
 * switch is on.
 */
package com.telvibex.cliki.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.telvibex.cliki.ClikiApplication;
import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.Common;
import com.telvibex.cliki.Utils.Utils;
import com.telvibex.cliki.bledemo.PeripheralActivityTest;

public class SettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{
	Switch
	swTether,
	swAutolock,swSos,swSplash,swHiddenCamera;
	RelativeLayout rlTether,
	rlAutolock,rlSos,rtMyclick,rlTrippleclick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			getActionBar().hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_settings);
		initialize();
	}
	
	/**
	 * Sends the fixed text "message" to phoneNumber with broadcasts for sent and delivered. The
	 * two PendingIntents share request code 0 but differ in action, so they stay distinct. A
	 * receiver is registered for the delivery action, and its intent carries the number as an
	 * extra.
	 */
	private void sendSMS(String phoneNumber){
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";
		Intent deliveryIntent = new Intent(DELIVERED);
		deliveryIntent.putExtra("number", phoneNumber);


		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
				new Intent(SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
				deliveryIntent, 0);

		//when the SMS has been delivered
		registerReceiver(new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				switch (getResultCode())
				{
				case Activity.RESULT_OK:
					
					
					
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					
					break;
				}
			}


		}, new IntentFilter(DELIVERED));

		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phoneNumber, null, "message", sentPI, deliveredPI);        

		
	}
	
	private void initialize(){
		swTether=(Switch)findViewById(R.id.settings_activity_sw_tether);
		swAutolock=(Switch)findViewById(R.id.settings_activity_sw_autolock);
		swSos=(Switch)findViewById(R.id.settings_activity_sw_sos);
		swSplash=(Switch)findViewById(R.id.settings_activity_sw_splash);
		swHiddenCamera=(Switch)findViewById(R.id.settings_activity_sw_camera);
		
		rlTether=(RelativeLayout)findViewById(R.id.settings_activity_rl_tether);
		rlAutolock=(RelativeLayout)findViewById(R.id.settings_activity_rl_autolock);
		rlSos=(RelativeLayout)findViewById(R.id.settings_activity_rl_sos);
		rtMyclick=(RelativeLayout)findViewById(R.id.settings_activity_rl_myclick);
		rlTrippleclick=(RelativeLayout)findViewById(R.id.settings_activity_rl_trippleclick);
		
		rlTether.setOnClickListener(this);
		rlAutolock.setOnClickListener(this);
		rlSos.setOnClickListener(this);
		rtMyclick.setOnClickListener(this);
		rlTrippleclick.setOnClickListener(this);

		// The splash preference is stored inverted: if the stored flag is true, the switch shows
		// off. The write in onCheckedChanged flips the value back the same way.
		swSplash.setChecked(!Utils.getBooleanPrefrences(this, getString(R.string.prefShowSplash), "cliki"));
		swAutolock.setChecked(Utils.getBooleanPrefrences(this, getString(R.string.prefAutoLock), "cliki"));
		swSos.setChecked(Utils.getBooleanPrefrences(this, getString(R.string.prefSos), "cliki"));
		swTether.setChecked(Utils.getBooleanPrefrences(this, getString(R.string.prefTether), "cliki"));
		swHiddenCamera.setChecked(Utils.getBooleanPrefrences(this, getString(R.string.prefcamerahidden), "cliki"));
	
		// The listeners are attached after the switches are set from preferences, so restoring
		// them does not start screens or threads.
		swTether.setOnCheckedChangeListener(this);
		swAutolock.setOnCheckedChangeListener(this);
		swSos.setOnCheckedChangeListener(this);
		swSplash.setOnCheckedChangeListener(this);
		swHiddenCamera.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.settings_activity_sw_tether:
			// The static field is updated along with the two preferences, so code reading
			// PeripheralActivityTest.settingsTether sees the change without reading preferences.
			PeripheralActivityTest.settingsTether=isChecked;
			Utils.setBooleanPrefrences(this, getString(R.string.prefTether), isChecked, "cliki");
			Utils.setBooleanPrefrences(this, getString(R.string.prefTetherSettings), isChecked, "cliki");
			
			if(isChecked){
				Intent i=new Intent(SettingActivity.this,TetherSettingsAct.class);
				startActivity(i);
			}
			break;
		case R.id.settings_activity_sw_sos:
			Utils.setBooleanPrefrences(this, getString(R.string.prefSos), isChecked, "cliki");
			if(isChecked){
				Intent i=new Intent(SettingActivity.this,SOSSettingsAct.class);
				startActivity(i);
			}
			break;
		case R.id.settings_activity_sw_autolock:
			Utils.setBooleanPrefrences(this, getString(R.string.prefAutoLock), isChecked, "cliki");
			// Switching auto lock on starts the application-level thread and switching it off
			// stops it, so the running thread follows the stored flag.
			if(isChecked){
				((ClikiApplication)(getApplication())).startThread(this);
			}else{
				((ClikiApplication)(getApplication())).stopWaiterThread();
			}
				
			break;

		case R.id.settings_activity_sw_splash:
			Utils.setBooleanPrefrences(this, getString(R.string.prefShowSplash), !isChecked, "cliki");
			break;
			
			case R.id.settings_activity_sw_camera:
				Utils.setBooleanPrefrences(this, getString(R.string.prefcamerahidden), isChecked, "cliki");
				break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each of these rows opens its screen only when its switch is on, and otherwise explains
		// how to turn the feature on.
		if(v==rlTether){
			if(swTether.isChecked()){
				Intent i=new Intent(SettingActivity.this,TetherSettingsAct.class);
				startActivity(i);
			}else{
				Common.showAlertDialog(this, "", "Please select Tether mode from wheel to change Tether settings", true);
			}
		}else if(v==rlAutolock){
			if(swAutolock.isChecked()){
				Intent i=new Intent(SettingActivity.this,AutoLockSettingsAct.class);
				startActivity(i);
			}else{
				Common.showAlertDialog(this, "", "Turn on auto lock to change settings", true);
			}
		}else if(v==rlSos){
			if(swSos.isChecked()){
				Intent i=new Intent(SettingActivity.this,SOSSettingsAct.class);
				startActivity(i);
			}else{
				Common.showAlertDialog(this, "", "Turn on SOS to change settings", true);
			}
		}else if(v==rtMyclick){
			// The my-click and triple-click rows have no switch and always open their screens.
			Intent i = new Intent(SettingActivity.this, MyClickActivity.class);
			startActivity(i);
		}
		else if(v==rlTrippleclick){
			Intent i = new Intent(SettingActivity.this, TripleClickActivity.class);
			startActivity(i);
		}
	}
}
