/*
 * getService returns null for any name.
 */
package com.telvibex.cliki.bledemo;

import android.os.IBinder;

public class ServiceManager {
	public static IBinder getService(String name) {
		return null;
	}
}
