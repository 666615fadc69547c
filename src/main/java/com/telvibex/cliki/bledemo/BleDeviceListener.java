/*
 * Callback contract through which BleButton reports raw press and release plus the click, double,
 * triple and long-press gestures it decodes, each with the reporting device.
 */
package com.telvibex.cliki.bledemo;

import android.bluetooth.BluetoothDevice;

interface BleDeviceListener {
	public void onButtonPressed(BluetoothDevice device);
	public void onButtonReleased(BluetoothDevice device);
	public void onButtonClicked(BluetoothDevice device);
	public void onButtonDoubleClicked(BluetoothDevice device);
	public void onButtonTripleClicked(BluetoothDevice device);
	public void onButtonLongPressed(BluetoothDevice device);
	public void onButtonLongReleased(BluetoothDevice device);
}
