/*
 * Talks to a GATT button service and turns its raw pressed and released values into click,
 * double-click, triple-click and long-press callbacks on a BleDeviceListener. hasService checks
 * for the button service's state and settings characteristics and subscribes to state
 * notifications, and process is then fed each state value. The press and release handlers share
 * counters, a first-press timestamp and two java.util.Timer tasks, so gestures are resolved on
 * timer threads about 200 ms after the last edge. Settings reads and writes are posted to the
 * Handler passed to the device constructor.
 */
package com.telvibex.cliki.bledemo;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BleButton {
	public static final String LOG_TAG = "BLEBUTTON";
	
	/**
	 * Raw state values that process runs through the press and release timing logic; no value 2 is
	 * handled.
	 */
	public static final int BUTTON_RELEASED = 0;
	public static final int BUTTON_PRESSED = 1;
	/**
	 * Already-decoded gesture codes that process forwards straight to the listener, bypassing the
	 * timers.
	 */
	private static final int BUTTON_CLICKED = 3;
	private static final int BUTTON_DOUBLE_CLICKED = 4;
	private static final int BUTTON_TRIPLE_CLICKED = 5;
	private static final int BUTTON_LONG_PRESSED = 6;
	private static final int BUTTON_LONG_RELEASED = 7;
	/**
	 * One mode byte plus four 16-bit key codes: 1 + 4 × 2 = 9 bytes.
	 */
	private static final int SETTINGS_PACKET_SIZE = 9;

	/**
	 * Quiet time after the last press or release before the click count is resolved; also the unit
	 * of the release window in buttonReleased.
	 */
	private static final int CLICK_TIMER_MS = 200;
	/**
	 * A press still held this long, with no release to cancel the timer, becomes a long press.
	 */
	private static final int LONG_PRESS_TIMER_MS = 200;

	/**
	 * Set by preventDoubleClick and cleared 700 ms later on that caller's looper.
	 */
	private boolean clicked = false;
	int count = 0;
	public static final UUID UUID_SERVICE_BUTTON = UUID.fromString("2320AE58-8394-4652-95F7-0A872AC0958F");
	public static final UUID UUID_SERVICE_BUTTON_CHARATERISTIC_STATE = UUID.fromString("A0547DEC-3B67-4D22-980D-48B700801DC5");
	public static final UUID UUID_SERVICE_BUTTON_CHARATERISTIC_SETTINGS = UUID.fromString("481DE929-8D4C-4D9E-A574-772A73E63977");
	public static final UUID UUID_SERVICE_BUTTON_CHARATERISTIC_CONFIG = UUID.fromString("43587B6F-E912-4AAD-9F5B-30A32EAC1918");

	/**
	 * Standard Client Characteristic Configuration descriptor, written by setNotification to
	 * switch notifications on or off.
	 */
	public static final UUID UUID_SERVICE_NOTIFICATION_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public static final UUID UUID_SERVICE_HID = UUID.fromString("00001812-0000-1000-8000-00805f9b34fb");

	/**
	 * Standard Device Information service, whose manufacturer name, software revision and model
	 * number characteristics are looked up by the getters below.
	 */
	public static final UUID UUID_SERVICE_DEVICE_INFORMATION = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
	
	public static final UUID UUID_SERVICE_DEVICE_INFORMATION_CHARATERISTIC_MANUFACTURER_NAME = UUID.fromString("00002A29-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_SERVICE_DEVICE_INFORMATION_CHARATERISTIC_SOFTWARE_REVISION = UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_SERVICE_DEVICE_INFORMATION_CHARATERISTIC_MODEL_NUMBER = UUID.fromString("00002A24-0000-1000-8000-00805f9b34fb");

	/**
	 * Byte order of the 16-bit key codes in the settings packet, so 0x0102 is sent as 02 01.
	 */
	private static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN; 
	
	private BluetoothDevice mDevice;
	private BleDeviceListener mDeviceListener;
	private Timer mClickTimer = null;
	private Timer mLongPressTimer = null;
	/**
	 * Time of the first press in the current gesture; null means no gesture is in progress, and
	 * init sets it back to null.
	 */
	private Long mButtonFirstPressedTime = null;
	private boolean mPressed = false;
	/**
	 * Set on a Timer thread by the long-press task and read by the next press or release.
	 */
	private boolean mLongPressed = false;
	/**
	 * Presses and non-long releases in the current gesture; the click task reports a gesture only
	 * once the two counts match.
	 */
	private int mPressedCount = 0;
	private int mClickCount = 0;
	/**
	 * Set by hasService when the config characteristic exists; nothing in this class sets it back
	 * to false.
	 */
	private boolean mHasConfigInFirmware = false;
	private Handler mHandler = null;
	
	/**
	 * Use this constructor before writeSettings or readSettings, which post to mHandler and log
	 * mDevice's address.
	 */
	public BleButton(BluetoothDevice device, Handler handler) {
		mDevice = device;
		mDeviceListener = null;
		mHandler = handler;
		Log.d(LOG_TAG, "connect BleButton");
	}	
	/**
	 * Leaves mDevice and mHandler null, so writeSettings and readSettings need the other
	 * constructor.
	 */
	public BleButton(BleDeviceListener listener) {
		mDeviceListener = listener;
	}	
	
	public boolean hasConfigInFirmware() {
		return mHasConfigInFirmware;
	}
	
	public void setBleListener(BleDeviceListener listener) {
		mDeviceListener = listener;
	}
	
	public BleDeviceListener getmDeviceListener(){
		return mDeviceListener;
	}
	
	/**
	 * Returns true only when the button service has both the state and settings characteristics
	 * and setNotification succeeds on state; any missing piece or exception gives false. The
	 * config check runs first, so mHasConfigInFirmware can become true even when false is
	 * returned.
	 */
	public boolean hasService(BluetoothGatt gatt)
	{
		try {
			Log.d(LOG_TAG, "check hasService");
			
			BluetoothGattService gattService = gatt.getService(UUID_SERVICE_BUTTON);
			BluetoothGattCharacteristic chState;
			BluetoothGattCharacteristic chSettings;
			BluetoothGattCharacteristic chConfig;
			if(gattService != null)
			{
				chState = gattService.getCharacteristic(UUID_SERVICE_BUTTON_CHARATERISTIC_STATE); 
				chSettings = gattService.getCharacteristic(UUID_SERVICE_BUTTON_CHARATERISTIC_SETTINGS);
				chConfig = gattService.getCharacteristic(UUID_SERVICE_BUTTON_CHARATERISTIC_CONFIG);
				
				if(chConfig != null) {
					mHasConfigInFirmware = true;
				}
				if((chState != null) && (chSettings != null))
				{
					// Button events arrive as notifications on the state characteristic
					if(setNotification(gatt, chState, true)) {
						return true;	
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Looks up the device information service without using the result and returns null on every
	 * path, including when the lookup throws.
	 */
	public static BluetoothGatt UUID_SERVICE_HID(BluetoothGatt gatt)
	{
		try {
			gatt.getService(UUID_SERVICE_DEVICE_INFORMATION);
		}catch(Exception e){
			
		}
		return null;
	}
	
	/**
	 * Returns null when the button service or the characteristic is absent or the lookup throws;
	 * the config and device information getters below follow the same pattern.
	 */
	public BluetoothGattCharacteristic getCharacteristicSettings(BluetoothGatt gatt)
	{
		BluetoothGattCharacteristic ch = null;
		
		try {
			BluetoothGattService gattService = gatt.getService(UUID_SERVICE_BUTTON);
			if(gattService != null)
			{
				ch = gattService.getCharacteristic(UUID_SERVICE_BUTTON_CHARATERISTIC_SETTINGS);		
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ch;				
	}
	
	public BluetoothGattCharacteristic getCharacteristicConfig(BluetoothGatt gatt)
	{
		BluetoothGattCharacteristic ch = null;
		
		try {
			BluetoothGattService gattService = gatt.getService(UUID_SERVICE_BUTTON);
			if(gattService != null)
			{
				ch = gattService.getCharacteristic(UUID_SERVICE_BUTTON_CHARATERISTIC_CONFIG);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ch;				
	}


	//BATTERY
	public BluetoothGattCharacteristic getCharacteristicBatteryLevel(BluetoothGatt gatt)
	{
		return null;
	}
	//END - BATTERY

	//MANUFACTURER
	public BluetoothGattCharacteristic getCharacteristicManufacturerName(BluetoothGatt gatt)
	{
		BluetoothGattCharacteristic ch = null;
		
		try {
			BluetoothGattService gattService = gatt.getService(UUID_SERVICE_DEVICE_INFORMATION);
			if(gattService != null)
			{
				ch = gattService.getCharacteristic(UUID_SERVICE_DEVICE_INFORMATION_CHARATERISTIC_MANUFACTURER_NAME);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ch;				
	}
	//END - MANUFACTURER
	
	//FW VERSION
	public BluetoothGattCharacteristic getCharacteristicSoftwareRevision(BluetoothGatt gatt)
	{
		BluetoothGattCharacteristic ch = null;
		
		try {
			BluetoothGattService gattService = gatt.getService(UUID_SERVICE_DEVICE_INFORMATION);
			if(gattService != null)
			{
				ch = gattService.getCharacteristic(UUID_SERVICE_DEVICE_INFORMATION_CHARATERISTIC_SOFTWARE_REVISION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ch;				
	}
	//END FW VERSION
	
	//MODEL NUMBER
	public BluetoothGattCharacteristic getCharacteristicModelNumber(BluetoothGatt gatt)
	{
		BluetoothGattCharacteristic ch = null;
		
		try {
			BluetoothGattService gattService = gatt.getService(UUID_SERVICE_DEVICE_INFORMATION);
			if(gattService != null)
			{
				ch = gattService.getCharacteristic(UUID_SERVICE_DEVICE_INFORMATION_CHARATERISTIC_MODEL_NUMBER);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ch;				
	}
	//END MODEL NUMBER
	
	private boolean setNotification(BluetoothGatt gatt, BluetoothGattCharacteristic ch, boolean enable)
	{
		boolean result = false;
		
		try {
			if(gatt.setCharacteristicNotification(ch, enable))
			{
				BluetoothGattDescriptor desc = ch.getDescriptor(UUID_SERVICE_NOTIFICATION_DESCRIPTOR);
				if(desc != null)
				{
					if(enable) {
						desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					} else {
						desc.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
					}
					result = gatt.writeDescriptor(desc);
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Emits three characters per byte, two hex digits then a space, with '|' in place of the space
	 * after every eighth byte when separator is set. Example: {0x0A, 0xFF} gives "0A FF ",
	 * trailing space included; an empty array gives an empty string.
	 */
	public static String bytesToHexString(byte[] bytes, boolean separator) {
		final char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
	    char[] hexChars = new char[bytes.length * 3];
	    int v;
	    
	    for ( int j = 0; j < bytes.length; j++ ) {
	        // Masking to 0–255 keeps a negative byte from shifting to an out-of-range index.
	        v = bytes[j] & 0xFF;
	        hexChars[j * 3] = hexArray[v >>> 4];
	        hexChars[j * 3 + 1] = hexArray[v & 0x0F];
	        
	        if(j % 8 == 7 && separator) {
	        	hexChars[j * 3 + 2] = '|';
	        }
	        else {
	        	hexChars[j * 3 + 2] = ' ';
	        }
	    }
	    
	    return new String(hexChars);
	}

	
	/**
	 * Packs mode then the four key codes into 9 little-endian bytes; the casts keep only the low 8
	 * and 16 bits. Example: mode 1 with clickKey 0x0102 starts the array 01 02 01. The nine bytes
	 * fill the buffer exactly, so array() is the whole packet.
	 */
	public static byte[] getSettingsByteArray(int mode, int clickKey, int doubleClickKey, int tripleClickKey, int longPressKey)
	{
		byte[] byteArray = null;

		try {
			
			ByteBuffer packet = ByteBuffer.allocate(SETTINGS_PACKET_SIZE);
			
			packet.order(BYTE_ORDER);
			
			packet.put((byte) mode);
			packet.putShort((short) clickKey);
			packet.putShort((short) doubleClickKey);
			packet.putShort((short) tripleClickKey);
			packet.putShort((short) longPressKey);
			
			byteArray = packet.array();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return byteArray;
	}
	
	/**
	 * Builds the packet and writes the settings characteristic on mHandler's thread; a null gatt
	 * or a missing characteristic means nothing is written. The write's outcome arrives through
	 * the GATT callback.
	 */
	public void writeSettings(final BluetoothGatt gatt, final int mode, final int clickKey, final int doubleClickKey, final int tripleClickKey, final int longPressKey)
	{
		if(gatt != null) {
			mHandler.postDelayed(new Runnable() {					
				@Override
				public void run() {
					try {
						byte[] bytes = getSettingsByteArray(mode, clickKey, doubleClickKey, tripleClickKey, longPressKey);
						if(bytes != null) {
							BluetoothGattCharacteristic ch = getCharacteristicSettings(gatt);
							if(ch != null) {
								ch.setValue(bytes);
								gatt.writeCharacteristic(ch);
								Log.d(LOG_TAG,"[BleConnect] ["+ mDevice.getAddress() +"] writeSettings(): " + bytesToHexString(bytes, true));
							}
						}			
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 0);
		}
	}
	
	/**
	 * Only starts the read on mHandler's thread; the value arrives later through the GATT read
	 * callback, not from this method.
	 */
	public void readSettings(final BluetoothGatt gatt)
	{
		if(gatt != null) {
			mHandler.postDelayed(new Runnable() {					
				@Override
				public void run() {
					try {
						BluetoothGattCharacteristic ch = getCharacteristicSettings(gatt);
						if(ch != null) {
							Log.d(LOG_TAG,"[BleConnect] ["+ mDevice.getAddress() +"] readSettings()");
							gatt.readCharacteristic(ch);
						}			
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 0);
		}
	}
	

	
	/**
	 * Pressed and released go through the timing state machine, which also notifies
	 * onButtonPressed and onButtonReleased; the other codes go straight to the matching listener
	 * method, and unknown values are ignored.
	 */
	public void process(BluetoothDevice device, int buttonState)
	{
		switch(buttonState) {
		case BUTTON_PRESSED:
			Log.d(LOG_TAG, "[BleButton] [" + device.getAddress() + "] onButtonPressed");
			buttonPressed(device,buttonState);
			break;
		case BUTTON_RELEASED:
			Log.d(LOG_TAG, "[BleButton] [" + device.getAddress() + "] onButtonReleased");
			buttonReleased(device,buttonState);
			break;
		case BUTTON_CLICKED:
			Log.d(LOG_TAG, "[BleButton] [" + device.getAddress() + "] onButtonClicked");

			if(mDeviceListener != null)
			{
				mDeviceListener.onButtonClicked(device);
			}
			break;
		case BUTTON_DOUBLE_CLICKED:
			Log.d(LOG_TAG, "[BleButton] [" + device.getAddress() + "] onButtonDoubleClicked");

			if(mDeviceListener != null)
			{
				mDeviceListener.onButtonDoubleClicked(device);
			}
			break;
		case BUTTON_TRIPLE_CLICKED:
			Log.d(LOG_TAG, "[BleButton] [" + device.getAddress() + "] onButtonTripleClicked");

			if(mDeviceListener != null)
			{
				mDeviceListener.onButtonTripleClicked(device);
			}
			break;
		case BUTTON_LONG_RELEASED:
			Log.d(LOG_TAG, "[BleButton] [" + device.getAddress() + "] onButtonLongReleased");

			if(mDeviceListener != null)
			{
				mDeviceListener.onButtonLongReleased(device);
			}
			break;
		case BUTTON_LONG_PRESSED:
			Log.d(LOG_TAG, "[BleButton] [" + device.getAddress() + "] onButtonLongPressed");

			if(mDeviceListener != null)
			{
				mDeviceListener.onButtonLongPressed(device);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * new Handler() binds to the calling thread's Looper, so call this from a thread that has one,
	 * such as the main thread.
	 */
	public void preventDoubleClick()
	{
		clicked = true;
		new Handler().postDelayed(
			new Runnable() {
				public void run() {
					clicked = false;
				}
			},
		700);
	}
	
	/**
	 * Counts a press toward the current gesture. If the button was still marked held or a long
	 * press fired, init drops the old gesture and this press starts a new one. Restarting both
	 * timers makes the click task wait again and turns a 200 ms hold into a long press.
	 */
	private void buttonPressed(BluetoothDevice device, int buttonState) {

		if(mDeviceListener != null)
		{
			mDeviceListener.onButtonPressed(device);
		}
		
		if(!mPressed && !mLongPressed) {
			mPressedCount++;
		} else {
			init();
			mPressedCount++;
		}
		mPressed = true;

		// Only the first press of a gesture sets the time that buttonReleased measures from.
		if(mButtonFirstPressedTime == null) {
			Log.d(LOG_TAG, "[BleButton] [" + device.getAddress() + "] BUTTON_FIRST_PRESSED");
			mButtonFirstPressedTime = System.currentTimeMillis();
		} else {
			Log.d(LOG_TAG, "[BleButton] [" + device.getAddress() + "] BUTTON_PRESSED");
		}
		setClickTimer(device);
		setLongPressTimer(device);
	}
	
	/**
	 * After a long press, releasing resets state and reports onButtonLongReleased. Otherwise each
	 * release must come within ((2 × clicks) − 1) × 200 ms of the first press: 200 ms for the
	 * first, 600 for the second, 1000 for the third. Example: press 0, release 100 (100 ≤ 200),
	 * press 250, release 350 (350 ≤ 600); the click task fires at 550 with two presses and two
	 * releases and reports a double click. A late release resets with no callback.
	 */
	private void buttonReleased(BluetoothDevice device, int buttonState) {

		if(mDeviceListener != null)
		{
			mDeviceListener.onButtonReleased(device);
		}

		mPressed = false;
		
		// A release whose gesture init already cleared only notifies the listener and clears
		// mPressed.
		if(mButtonFirstPressedTime != null) {
			Log.d(LOG_TAG, "[BleButton] [" + device.getAddress() + "] BUTTON_RELEASED");

			cancelLongPressTimer();
			if(mLongPressed) {
				init();
				if(mDeviceListener != null) {
					mDeviceListener.onButtonLongReleased(device);
				}
			} else {
				mClickCount++;
				long buttonClickInterval = System.currentTimeMillis() - mButtonFirstPressedTime;
				int limitButtonClickInterval =  ((mClickCount * 2) - 1) * CLICK_TIMER_MS;

				// All four branches run the same test; only the limit changes with mClickCount.
				if(mClickCount == 1) {
					if(buttonClickInterval <= limitButtonClickInterval) {
						setClickTimer(device);
					} else {
						init();
					}
				} else if(mClickCount == 2) {
					if(buttonClickInterval <= limitButtonClickInterval) {
						setClickTimer(device);
					} else {
						init();
					}
				} else if(mClickCount == 3) {
					if(buttonClickInterval <= limitButtonClickInterval) {
						setClickTimer(device);
					} else {
						init();
					}
				} else if(mClickCount >= 4) {
					if(buttonClickInterval <= limitButtonClickInterval) {
						setClickTimer(device);
					} else {
						init();
					}
				}
			}
		}
	}
	
	/**
	 * Clears gesture state and cancels both timers but leaves mPressed alone; called from the
	 * event handlers and from the click task's thread.
	 */
	private void init() {
		mButtonFirstPressedTime = null;
		cancelClickTimer();
		cancelLongPressTimer();
		mLongPressed = false;
		mPressedCount = 0;
		mClickCount = 0;
	}

	/**
	 * Replaces any pending click task, so the gesture is resolved 200 ms after the latest press or
	 * release. The task runs on this Timer's own thread, so its listener calls arrive off the
	 * caller's thread. It reports only when every press has been released: 1, 2 or 3 give click,
	 * double or triple click, four or more reset silently, and a still-held button leaves state
	 * untouched.
	 */
	private void setClickTimer(final BluetoothDevice device) {
		cancelClickTimer();
		mClickTimer = new Timer();
		System.out.println("111 click");
		mClickTimer.schedule(new TimerTask() {
			public void run() {
				if(mPressedCount == 1 && mClickCount == mPressedCount) {
					init();
					if(mDeviceListener != null) {
						Log.d(LOG_TAG, "[BleButton] [" + device.getAddress() + "] onButtonClicked");

						mDeviceListener.onButtonClicked(device);
					}
					
				} else if(mPressedCount == 2 && mClickCount == mPressedCount) {
					init();
					if(mDeviceListener != null) {
						Log.d(LOG_TAG, "[BleButton] [" + device.getAddress() + "] onButtonDoubleClicked");

						mDeviceListener.onButtonDoubleClicked(device);
					}
				} else if(mPressedCount == 3 && mClickCount == mPressedCount) {
					init();
					if(mDeviceListener != null) {
						Log.d(LOG_TAG, "[BleButton] [" + device.getAddress() + "] onButtonTripleClicked");
						mDeviceListener.onButtonTripleClicked(device);
					}
				} else if(mPressedCount >= 4 && mClickCount >= mPressedCount) {
					init();
				}
			}
		}, CLICK_TIMER_MS);
	}	

	/**
	 * Timer.cancel drops the scheduled task; setting the field to null lets this run again without
	 * effect.
	 */
	private void cancelClickTimer() {
		if(mClickTimer != null) {
			mClickTimer.cancel();
			mClickTimer = null;
		}
	}

	/**
	 * Fires 200 ms after a press unless a release cancels it first. It marks the long press and
	 * notifies but keeps the counts, so the next release reports onButtonLongReleased and the next
	 * press starts a fresh gesture.
	 */
	private void setLongPressTimer(final BluetoothDevice device) {
		cancelLongPressTimer();
		mLongPressTimer = new Timer();
		mLongPressTimer.schedule(new TimerTask() {
			public void run() {
				mLongPressed = true;
				if(mDeviceListener != null) {
					Log.d(LOG_TAG, "[BleButton] [" + device.getAddress() + "] onButtonLongPressed");

					mDeviceListener.onButtonLongPressed(device);
				}
			}
		}, LONG_PRESS_TIMER_MS);
	}	

	private void cancelLongPressTimer() {
		if(mLongPressTimer != null) {
			mLongPressTimer.cancel();
			mLongPressTimer = null;
		}
	}

}
