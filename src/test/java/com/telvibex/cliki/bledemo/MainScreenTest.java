/*
 * Checks the main screen against the button that ButtonRig fakes. It tests the connection steps:
 * the saved address, notification subscription and the settings write. It tests that the link
 * still shows after the screen returns and when a second screen is built, and that the second
 * screen receives the gestures. It also tests the GATT browser: one ListView whose
 * HeaderViewListAdapter wraps a different adapter per level, with a header row at position 0 that
 * goes back up a level.
 */
package com.telvibex.cliki.bledemo;

import android.bluetooth.BluetoothGattDescriptor;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvibex.cliki.R;
import com.telvibex.cliki.activity.CameraMode;
import com.telvibex.cliki.activity.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* The main screen's connection to the button, kept across a return and a new screen; and its GATT browser. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ButtonRig rig;

    @Before
    public void start() {
        rig = ButtonRig.start();
    }

    @After
    public void close() {
        rig.close();
    }

    private String text(int id) {
        return ((TextView) rig.activity.findViewById(id)).getText().toString();
    }

    @Test
    public void connectsToTheSavedButtonSubscribesAndWritesItsSettings() {
        // The rig connected to the device at its saved address.
        assertEquals(ButtonRig.ADDRESS, rig.device.getAddress());
        assertEquals("connected", text(R.id.peripheral_status));
        // The notification descriptor must hold the enable value, so button events can arrive.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                rig.state.getDescriptor(BleButton.UUID_SERVICE_NOTIFICATION_DESCRIPTOR).getValue());
        // The last bytes written over GATT must equal the settings array built from 10 and four
        // 0x8000 values.
        assertArrayEquals(BleButton.getSettingsByteArray(10, 0x8000, 0x8000, 0x8000, 0x8000),
                shadowOf(rig.gatt).getLatestWrittenBytes());
        // The label reports the first value, 10, as the mode.
        assertEquals("Mode(10)", text(R.id.peripheral_value));

        rig.disconnect();
        assertEquals("disconnected", text(R.id.peripheral_status));
    }

    @Test
    public void aReturnAndASecondScreenShowTheLiveLinkAndTheSecondGetsTheGestures() {
        // The settings icon opens SettingActivity; the main screen then goes through the full
        // lifecycle of leaving and returning.
        rig.activity.findViewById(R.id.imgSetting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(rig.activity).getNextStartedActivity().getComponent().getClassName());
        rig.controller.pause().stop().restart().resume();
        assertEquals("connected", text(R.id.peripheral_status));

        // the app opened again, or the phone turned, while the link is up
        rig.select("Camera");
        // Built with the first screen's intent, as Android does when the app is reopened or the
        // phone is rotated.
        ActivityController<PeripheralActivityTest> second =
                Robolectric.buildActivity(PeripheralActivityTest.class, rig.activity.getIntent()).setup();
        try {
            assertEquals("connected", ((TextView) second.get().findViewById(R.id.peripheral_status)).getText().toString());
            // its GATT list is its own, not the first screen's
            ListView list = (ListView) second.get().findViewById(R.id.listView);
            // Position 1 is the first row after the header, and its view must have been inflated
            // with the second screen's context.
            assertSame(second.get(), list.getAdapter().getView(1, null, list).getContext());
            rig.click();
            assertEquals("Clicked", ((TextView) second.get().findViewById(R.id.peripheral_value)).getText().toString());
            assertEquals(CameraMode.class.getName(),
                    shadowOf(second.get()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Destroyed in finally, so a failed assertion does not leave a second screen holding
            // the link.
            second.pause().stop().destroy();
        }
    }

    private ListView list() {
        return (ListView) rig.activity.findViewById(R.id.listView);
    }

    /**
     * Unwraps the header adapter to show which level of the browser is on screen.
     */
    private Object level() {
        return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
    }

    @Test
    public void gattBrowserGoesDownToDetailsAndBackThroughTheHeader() {
        assertTrue(level() instanceof ServicesListAdapter);
        assertEquals(1 + 1, list().getCount()); // header + the button's service

        // Position 1 is the button's service, just under the header at 0.
        list().performItemClick(null, 1, 1);
        assertTrue(level() instanceof CharacteristicsListAdapter);
        assertEquals(1 + 2, list().getCount());
        assertEquals("Button's characteristics:", text(R.id.peripheral_service_list_title));

        // Position 2 is the second characteristic, which must be the rig's settings
        // characteristic.
        list().performItemClick(null, 2, 2);
        assertTrue(level() instanceof CharacteristicDetailsAdapter);
        assertEquals(rig.settings, ((CharacteristicDetailsAdapter) level()).getCharacteristic(0));
        assertEquals("Button Settings's details:", text(R.id.peripheral_service_list_title));

        // Tapping the header at position 0 goes up one level at a time: details to
        // characteristics, then characteristics to services.
        list().performItemClick(null, 0, 0);
        assertTrue(level() instanceof CharacteristicsListAdapter);
        assertEquals(1 + 2, list().getCount());
        list().performItemClick(null, 0, 0);
        assertTrue(level() instanceof ServicesListAdapter);
        assertEquals(1 + 1, list().getCount());
    }
}
