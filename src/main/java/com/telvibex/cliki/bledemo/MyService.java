/*
 * A started service that does no work of its own: onStartCommand shows a toast and writes "isStop"
 * = "true" to preferences, onDestroy shows another toast, and onBind returns null, so binding is
 * not supported.
 */
package com.telvibex.cliki.bledemo;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.telvibex.cliki.Utils.Utils;

public class MyService extends Service{

	int count =0;
	public Handler 			mHandler;
	public BleButton		mBleButton;

	public MyService() {
		mHandler = new Handler();
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){

		Toast.makeText(this, "Service Started", Toast.LENGTH_SHORT).show();

		Utils.setPrefrences(getApplicationContext(), "isStop", "true");

		System.out.println("app service");
		// START_STICKY asks the system to restart the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Toast.makeText(this, "Service Destroyed", Toast.LENGTH_SHORT).show();

		System.out.println("app service stop");
	}

}
