/*
 * Checks PairingAct. Among the bonded Bluetooth devices it keeps only those named CODAWheel. With
 * a single match it saves that device and opens the main screen at once; with several it lists
 * them and waits for a tap. Without BLE hardware it shows a toast and finishes. The shared helper
 * asserts the result of a successful pairing: the started screen, the saved "DeviceAddress" and
 * "DeviceName" preferences, and the activity finishing.
 */
package com.telvibex.cliki.bledemo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.Utils;
import com.telvibex.cliki.activity.PairingAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* Pairing picks the bonded CODAWheel, saves it and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PairingActTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void assertOpensMainScreenWith(PairingAct act, String address) {
        // The main screen must get the address as its BLE_DEVICE_ADDRESS extra, and the same
        // address must be saved.
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(PeripheralActivityTest.class.getName(), next.getComponent().getClassName());
        assertEquals(address, next.getStringExtra("BLE_DEVICE_ADDRESS"));
        assertEquals(address, Utils.getPrefrences(context, "DeviceAddress"));
        assertEquals("CODAWheel", Utils.getPrefrences(context, "DeviceName"));
        assertTrue(act.isFinishing());
    }

    @Test
    public void theOneBondedButtonIsSavedAndOpened() {
        // With only one bonded CODAWheel, setup alone must open the main screen, with no tap.
        ButtonRig.bond(ButtonRig.ADDRESS, "CODAWheel");
        assertOpensMainScreenWith(Robolectric.buildActivity(PairingAct.class).setup().get(), ButtonRig.ADDRESS);
    }

    @Test
    public void withTwoButtonsTheTappedOneIsSavedAndOpened() {
        ButtonRig.bond("C0:DA:00:00:00:0A", "CODAWheel");
        ButtonRig.bond("C0:DA:00:00:00:0B", "CODAWheel");
        // Three bonded devices, two of them named CODAWheel; the "Headset" device must be left
        // out, which gives a list of 2 and no screen opened before a tap.
        ButtonRig.bond("C0:DA:00:00:00:0C", "Headset");
        PairingAct act = Robolectric.buildActivity(PairingAct.class).setup().get();
        assertNull(shadowOf(act).getNextStartedActivity());
        ListView list = (ListView) act.findViewById(R.id.pairing_act_lv_devices);
        assertEquals(2, list.getCount());

        // The address is read before the tap, so the helper can check that exactly the tapped
        // device was saved.
        String tapped = ((android.bluetooth.BluetoothDevice) list.getItemAtPosition(1)).getAddress();
        list.performItemClick(null, 1, 1);
        assertOpensMainScreenWith(act, tapped);
    }

    @Test
    public void withoutBleHardwareItToastsAndFinishes() {
        // Turning off the BLE feature must make the activity show a toast and finish during setup.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        PairingAct act = Robolectric.buildActivity(PairingAct.class).setup().get();
        assertEquals("BLE Hardware is required but not available!", ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
    }
}
