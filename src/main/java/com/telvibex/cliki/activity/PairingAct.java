/*
 * Picks the paired button to connect to and opens PeripheralActivityTest for it. On each resume it
 * lists bonded devices whose name matches a fixed string. With exactly one match it connects at
 * once; otherwise the user taps one in the list. A BleWrapper, created in initialize, reports
 * found devices and connections through callbacks that add devices to the list or open the
 * peripheral screen. Each path that opens that screen first stores the device address, the device
 * name and a connect flag in preferences, then finishes this activity. onPause stops scanning and
 * empties the list.
 */
package com.telvibex.cliki.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.Utils;
import com.telvibex.cliki.bledemo.BleWrapper;
import com.telvibex.cliki.bledemo.BleWrapperUiCallbacks;
import com.telvibex.cliki.bledemo.DeviceListAdapter;
import com.telvibex.cliki.bledemo.PeripheralActivityTest;

import java.util.ArrayList;
import java.util.Set;

public class PairingAct extends Activity implements View.OnClickListener {

	/**
	 * Delay in milliseconds after which addScanningTimeout stops a scan.
	 */
	private static final long SCANNING_TIMEOUT = 5000; /* 5 seconds */
	/**
	 * Request code sent with the enable-Bluetooth intent so its result can be matched to this
	 * request.
	 */
	private static final int ENABLE_BT_REQUEST_ID = 1;

	private boolean mScanning = false;
	private Handler mHandler = new Handler();

	Context context;
	private DeviceListAdapter mDevicesListAdapter = null;
	public BleWrapper mBleWrapper = null;
	/**
	 * Number of matching bonded devices found during the current onResume. A value of 1 triggers
	 * the automatic connect.
	 */
	private int count = 0;

	Button btnPair, btnMoreinfo;
	ListView lvDevices;
	private TextView tvNoDevice;
	private BluetoothDevice device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("Pairing act");
		try {
			getActionBar().hide();
		} catch (Exception e) {
			e.printStackTrace();
		}

		setContentView(R.layout.activity_pairing);

		initialize();
		// When Bluetooth is off, the system dialog asking the user to turn it on is shown. This
		// check needs mBleWrapper, which initialize has just created.
		if (!mBleWrapper.isBtEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_ID);
		}

	}

	private void initialize() {

		context = this;
		btnPair = (Button) findViewById(R.id.pairing_act_btn_startpairing);
		btnMoreinfo = (Button) findViewById(R.id.pairing_act_btn_moreinfo);
		tvNoDevice = (TextView) findViewById(R.id.tv_nodevice);
		lvDevices = (ListView) findViewById(R.id.pairing_act_lv_devices);
		lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BluetoothDevice device = mDevicesListAdapter.getDevice(position);

				// Address and name are saved to preferences. The RSSI from the adapter is only
				// passed on as an intent extra.
				Utils.setPrefrences(context, "DeviceAddress", device.getAddress());
				Utils.setPrefrences(context, "DeviceName", device.getName());

				Intent intent = new Intent(PairingAct.this, PeripheralActivityTest.class);

				intent.putExtra("BLE_DEVICE_NAME", device.getName());
				intent.putExtra("BLE_DEVICE_ADDRESS", device.getAddress());
				intent.putExtra("BLE_DEVICE_RSSI", mDevicesListAdapter.getRssi(position));

				Utils.setPrefrences(context, "Connect", "Connect");
				startActivity(intent);
				finish();
			}
		});
		System.out.println("address" + Utils.getPrefrences(context, "DeviceName"));

		// Must exist before onResume, which calls mBleWrapper.initialize() and
		// getBondedDevices().
		mBleWrapper = new BleWrapper(this, new BleWrapperUiCallbacks.Null() {
			@Override
			public void uiDeviceFound(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
				System.out.println("record : connected address: " + device.getAddress());
				handleFoundDevice(device, rssi, scanRecord);
			}

			@Override
			public void uiDeviceConnected(final BluetoothGatt gatt, final BluetoothDevice device) {
				super.uiDeviceConnected(gatt, device);
				System.out.println("record : connected address: " + device.getAddress());

				Utils.setPrefrences(context, "DeviceAddress", device.getAddress());
				Utils.setPrefrences(context, "DeviceName", device.getName());

				Intent intent = new Intent(PairingAct.this, PeripheralActivityTest.class);

				intent.putExtra("BLE_DEVICE_NAME", device.getName());
				intent.putExtra("BLE_DEVICE_ADDRESS", device.getAddress());
				// No signal reading is at hand on a connect event, so 0 is sent as the RSSI.
				intent.putExtra("BLE_DEVICE_RSSI", 0);

				Utils.setPrefrences(context, "Connect", "Connect");
				startActivity(intent);
				finish();

			}

		});

		// Without BLE hardware, the screen shows a message and finishes. The setup below still
		// runs, because finish only schedules the close.
		if (!mBleWrapper.checkBleHardwareAvailable()) {
			bleMissing();
		}

		btnPair.setOnClickListener(this);
		btnMoreinfo.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		mBleWrapper.initialize();

		// A fresh adapter and count on each resume, because onPause clears the list.
		mDevicesListAdapter = new DeviceListAdapter(this);
		count = 0;
		setListAdapter(mDevicesListAdapter);

		Set<BluetoothDevice> devices = mBleWrapper.getBondedDevices();

		ArrayList<BluetoothDevice> bleDeviceList = new ArrayList<BluetoothDevice>();

		if (devices.size() > 0) {
			bleDeviceList.addAll(devices);

			for (int i = 0; i < bleDeviceList.size(); i++) {
				BluetoothDevice bluetoothDevice = bleDeviceList.get(i);

				// Only devices that are bonded and whose name matches the expected one, ignoring
				// case, are counted and listed. Other bonded devices are skipped.
				if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED && "CODAWheel".equalsIgnoreCase(bluetoothDevice.getName())) {
					count = count + 1;
					mDevicesListAdapter.addDevice(bluetoothDevice, 0, null);
					mDevicesListAdapter.notifyDataSetChanged();
					tvNoDevice.setVisibility(View.GONE);
				}
			}

			// exactly one bonded button: connect to it right away
			if (count == 1) {
				device = mDevicesListAdapter.getDevice(0);

				Utils.setPrefrences(context, "DeviceAddress", device.getAddress());
				Utils.setPrefrences(context, "DeviceName", device.getName());

				Intent intent = new Intent(this, PeripheralActivityTest.class);

				intent.putExtra("BLE_DEVICE_NAME", device.getName());
				intent.putExtra("BLE_DEVICE_ADDRESS", device.getAddress());
				intent.putExtra("BLE_DEVICE_RSSI", 0);

				Utils.setPrefrences(context, "Connect", "Connect");
				startActivity(intent);
				finish();
			}
		}
		invalidateOptionsMenu();

	}

	private void setListAdapter(DeviceListAdapter adapter) {
		lvDevices.setAdapter(adapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mScanning = false;
		mBleWrapper.stopScanning();
		invalidateOptionsMenu();
		// Empties the list so devices from this visit are not shown again. onResume also builds a
		// new adapter.
		mDevicesListAdapter.clearList();
	}

	@Override
	public void onClick(View v) {
		if (v == btnPair) {
			Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
			startActivity(intent);
		} else if (v == btnMoreinfo) {
			startActivity(new Intent(this, MoreInfoAct.class)); 
		}
	}

	/**
	 * Formats bytes as uppercase hex, three characters per byte: two digits, then a space, or a
	 * bar after each eighth byte when useSeparator is true. Example: for bytes 0x0F and 0xA5, 0x0F
	 * gives 0 and F. 0xA5 is 165, whose high nibble 10 gives A and low nibble 5 gives 5. The
	 * result is 0F A5 with a trailing space.
	 */
	public static String bytesToHexString(byte[] bytes, boolean useSeparator) {
		char[] hexArray = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

		char[] hexChars = new char[bytes.length * 3];
		int v;

		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF maps a negative byte to the range 0 to 255, so the shift and the
			// index stay inside the 16-entry table.
			v = bytes[i] & 0xFF;

			hexChars[i * 3] = hexArray[v >>> 4];
			hexChars[i * 3 + 1] = hexArray[v & 0x0F];

			if ((i % 8) == 7 && useSeparator) {
				hexChars[i * 3 + 2] = '|';
			} else {
				hexChars[i * 3 + 2] = ' ';
			}
		}
		return new String(hexChars);
	}

	private void addScanningTimeout() {
		// Schedules scanning to stop SCANNING_TIMEOUT milliseconds later on mHandler, which was
		// created with the activity on the main thread.
		Runnable timeout = new Runnable() {
			@Override
			public void run() {
				// Does nothing if the wrapper is gone when the delay ends.
				if (mBleWrapper == null)
					return;
				mScanning = false;
				mBleWrapper.stopScanning();
				invalidateOptionsMenu();
			}
		};
		mHandler.postDelayed(timeout, SCANNING_TIMEOUT);
	}

	private void handleFoundDevice(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

		// this is called from different thread, however we need to update GUI:
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Applies the same bonded-and-name filter as onResume, and hides the empty-list
				// text once a device matches.
				if (device.getBondState() == BluetoothDevice.BOND_BONDED && "CODAWheel".equalsIgnoreCase(device.getName())) {
					mDevicesListAdapter.addDevice(device, 0, null);
					mDevicesListAdapter.notifyDataSetChanged();
					tvNoDevice.setVisibility(View.GONE);

				}
			}
		});
	}

	private void bleMissing() {
		// The message is shown before finish so the user sees why the screen closed.
		Toast.makeText(this, "BLE Hardware is required but not available!", Toast.LENGTH_SHORT).show();
		finish();
	}

}
