/*
 * Broadcast receiver whose onReceive only prints a fixed test line to standard output.
 */
package com.telvibex.cliki.bledemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HDC extends BroadcastReceiver {
	Runtime runtime;

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("test1");
	}
}
