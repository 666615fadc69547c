/*
 * Holds class-wide static state reached through the class name: a Bluetooth GATT handle, a signal
 * strength value, a location string and a set of feature flags that start false, plus a
 * per-instance Android context.
 */
package com.telvibex.cliki.bledemo;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

public class AppconfigMain{


    public static BluetoothGatt gatt;
    public static int rssi;


    public static String LocationText;
    public static boolean isMusic = false,
                          isGoogleNow = false,
                          isPtt = false,
                          isVoiceRecord = false,
                          isSOS = false,
                          isFlashLight = false,
                          isTether = false,
                          isCamera = false,
                          isMyClick = false;

    Context context;

    public AppconfigMain(Context cx) {
        this.context = cx;
    }


}
