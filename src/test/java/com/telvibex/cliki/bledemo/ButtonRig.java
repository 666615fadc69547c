/*
 * Builds the main screen, PeripheralActivityTest, against a simulated bonded button using
 * Robolectric's Bluetooth shadows, and offers gestures on it. start marks Bluetooth LE present and
 * on, bonds the device, stores the address, name, connect and lock values the screen reads, then
 * sets the activity up. The constructor takes the device and GATT that mBleWrapper opened,
 * registers a button service with a notifying state characteristic and a writable settings
 * characteristic, and connects. Gestures feed state bytes through the GATT callback and wait for
 * the screen's timers. close must run after each use, since the activity and AppconfigMain keep
 * static state.
 */
package com.telvibex.cliki.bledemo;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.szugyi.circlemenu.view.CircleImageView;
import com.szugyi.circlemenu.view.CircleLayout;
import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.Common;
import com.telvibex.cliki.Utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared rig for the main screen: a bonded CODAWheel as the button, served through Robolectric's
 * Bluetooth shadows, and PeripheralActivityTest connected to it.
 */
public class ButtonRig {
    public static final String ADDRESS = "C0:DA:00:00:00:01";
    public static final String NAME = "CODAWheel";

    public final ActivityController<PeripheralActivityTest> controller;
    public final PeripheralActivityTest activity;
    public final BluetoothDevice device;   // the device BleWrapper connected to
    /**
     * Taken from mBleWrapper, so the services added below are served on the same connection the
     * screen uses.
     */
    public final BluetoothGatt gatt;
    public final BluetoothGattService service;
    public final BluetoothGattCharacteristic state, settings;

    /** Bluetooth LE present and on, and a bonded device with this address and name added to the bonded ones. */
    public static BluetoothDevice bond(String address, String name) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice d = adapter.getRemoteDevice(address);
        shadowOf(d).setName(name);
        shadowOf(d).setBondState(BluetoothDevice.BOND_BONDED);
        // Copies the current bonded set before adding the device, so earlier bonds are kept;
        // bonding the same address again leaves the set as it was.
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(d);
        shadowOf(adapter).setBondedDevices(bonded);
        return d;
    }

    public static ButtonRig start() {
        Application app = RuntimeEnvironment.getApplication();
        // AppCompat 23.2.1's TintResources inflates framework drawables through the system class loader, which under
        // Robolectric holds the uninstrumented android-all: a spinner made first through the application context caches
        // the right drawable class, so the main screen's ProgressDialog can show.
        new ProgressBar(app);
        bond(ADDRESS, NAME);
        // The screen reads these preference values when it starts, to find its device and state.
        Utils.setPrefrences(app, "DeviceAddress", ADDRESS);
        Utils.setPrefrences(app, "DeviceName", NAME);
        Utils.setPrefrences(app, "Connect", "Connect");
        Utils.setPrefrences(app, "Lock", "isUnLock");
        Intent intent = new Intent(app, PeripheralActivityTest.class)
                .putExtra(PeripheralActivityTest.EXTRAS_DEVICE_NAME, NAME);
        // setup runs create, start and resume, so the screen has opened its GATT before the
        // constructor reads mBleWrapper.
        return new ButtonRig(Robolectric.buildActivity(PeripheralActivityTest.class, intent).setup());
    }

    private ButtonRig(ActivityController<PeripheralActivityTest> controller) {
        this.controller = controller;
        activity = controller.get();
        device = PeripheralActivityTest.mBleWrapper.getDevice();
        gatt = PeripheralActivityTest.mBleWrapper.getGatt();
        service = new BluetoothGattService(BleButton.UUID_SERVICE_BUTTON, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        state = new BluetoothGattCharacteristic(BleButton.UUID_SERVICE_BUTTON_CHARATERISTIC_STATE,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        // The notification descriptor lets the screen switch on notifications for the state
        // characteristic.
        state.addDescriptor(new BluetoothGattDescriptor(BleButton.UUID_SERVICE_NOTIFICATION_DESCRIPTOR,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        settings = new BluetoothGattCharacteristic(BleButton.UUID_SERVICE_BUTTON_CHARATERISTIC_SETTINGS,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(state);
        service.addCharacteristic(settings);
        // The service must be discoverable and notification allowed before connect, since the
        // screen's discovery and subscription follow the connection.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(state);
        connect();
    }

    public static ShadowLooper main() {
        return shadowOf(Looper.getMainLooper());
    }

    /** The button comes in range: connection, service discovery, settings write and read-back. */
    public void connect() {
        // The shadow reports the change to the registered callback, and idling the looper runs
        // whatever the screen posted in response.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        main().idle();
    }

    public void disconnect() {
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        main().idle();
    }

    /** Turns the dial until the named item sits at the top, as a drag and release does. */
    public void select(String name) {
        CircleLayout dial = (CircleLayout) activity.findViewById(R.id.main_circle_layout);
        View item = null;
        for (int i = 0; i < dial.getChildCount(); i++)
            if (name.equals(((CircleImageView) dial.getChildAt(i)).getName()))
                item = dial.getChildAt(i);
        if (item == null)
            throw new IllegalArgumentException("no dial item " + name);
        dial.setAngle(dial.getAngle() + 10); // a small drag: less than half an item, so it is not a no-op
        dial.rotateViewToCenter(item);
        // Waits 7500 / speed ms plus 100 for the rotation to settle, using integer division; at
        // speed 25 that is 300 + 100 = 400 ms.
        main().idleFor(Duration.ofMillis(7500 / dial.getSpeed() + 100));
    }

    /** Sends one state notification (1 = pressed, 0 = released) through the GATT callback. */
    public void notify(int value) {
        // Only the low 8 bits of value are sent.
        byte[] bytes = {(byte) value};
        state.setValue(bytes);
        // Calls the screen's registered callback directly, the way a notification from the button
        // arrives.
        BluetoothGattCallback cb = shadowOf(gatt).getGattCallback();
        cb.onCharacteristicChanged(gatt, state, bytes);
    }

    public void click() {
        gesture(1, 0);
    }

    public void doubleClick() {
        gesture(1, 0, 1, 0);
    }

    public void tripleClick() {
        gesture(1, 0, 1, 0, 1, 0);
    }

    /** Press and hold past BleButton's long-press time. */
    public void longPress() {
        gesture(1);
    }

    /** Releases the held button. */
    public void longRelease() {
        notify(0);
        main().idle();
    }

    private void gesture(int... values) {
        // the screen ignores events for 700 ms after one it ran (preventDoubleClick)
        if (ReflectionHelpers.<Boolean>getField(activity, "clicked"))
            main().idleFor(Duration.ofMillis(701));
        for (int v : values)
            notify(v);
        main().idle();
        // BleButton decides on its own timer threads 200 ms after the last event, then posts
        long end = System.currentTimeMillis() + 3000;
        // The timers run outside the looper, so this sleeps in real time until the main looper has
        // work queued, giving up without error after 3 s.
        while (main().isIdle() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        main().idle();
    }

    /** In @After: disconnects, ends the screen and resets the statics it keeps. */
    public void close() {
        // Disconnects only while the wrapper still reports a connection.
        if (PeripheralActivityTest.mBleWrapper != null && PeripheralActivityTest.mBleWrapper.isConnected())
            disconnect();
        // Runs the rest of the lifecycle in order, so the screen's teardown code runs before the
        // statics are reset.
        controller.pause().stop().destroy();
        main().idle();
        // Dismisses any alert dialog Common still shows, so it does not carry into the next test.
        Common.hideAlertDialog();
        PeripheralActivityTest.mBleWrapper = null;
        PeripheralActivityTest.settingsTether = PeripheralActivityTest.isTripleClickSOSrunning = false;
        PeripheralActivityTest.isLongPressSOSrunning = PeripheralActivityTest.isTripleClickPhonerunning = false;
        PeripheralActivityTest.isMusicrunning = false;
        AppconfigMain.gatt = null;
        AppconfigMain.isMusic = AppconfigMain.isGoogleNow = AppconfigMain.isPtt = AppconfigMain.isVoiceRecord = false;
        AppconfigMain.isSOS = AppconfigMain.isFlashLight = AppconfigMain.isTether = AppconfigMain.isCamera = false;
        AppconfigMain.isMyClick = false;
    }
}
