/*
 * Checks MyBroadcastReceiver, the receiver the manifest registers for Bluetooth link loss, the
 * button's status broadcast and incoming SMS. send() first proves the package manager resolves
 * exactly this receiver for the action, then calls onReceive directly and runs the main looper.
 * The tests then read what the receiver left behind: started activities, broadcasts and
 * preferences.
 */
package com.telvibex.cliki.bledemo;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.Utils;
import com.telvibex.cliki.activity.TetherAlertAct;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* MyBroadcastReceiver, registered by the manifest, handles link loss, button status and incoming SMS. */
@RunWith(RobolectricTestRunner.class)
public class MyBroadcastReceiverTest {

    private static final String ADDRESS = "00:11:22:AA:BB:CC";
    private final Application app = RuntimeEnvironment.getApplication();

    // Delivered as the manifest joins it: the one receiver the package manager resolves for the action.
    private void send(Intent intent) {
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, found.size());
        assertEquals(MyBroadcastReceiver.class.getName(), found.get(0).activityInfo.name);
        new MyBroadcastReceiver().onReceive(app, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a disconnect for the device at this address and returns the screen the receiver
     * opened, or null.
     */
    private Intent lose(String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        send(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void losingTheSavedButtonOpensTetherAlertWithTetherOnElseTheMainScreen() {
        // The settings screen has not turned Tether on, which is the case the comment below relies
        // on.
        PeripheralActivityTest.settingsTether = false;
        // The address is saved in lower case while the lost device reports upper case, so the
        // receiver's match must ignore case for this test to pass.
        Utils.setPrefrences(app, "DeviceAddress", ADDRESS.toLowerCase());
        Utils.setBooleanPrefrences(app, app.getString(R.string.prefTether), true, "cliki");
        Intent opened = lose(ADDRESS);
        assertEquals(TetherAlertAct.class.getName(), opened.getComponent().getClassName());
        // The default is true, so a false result shows the receiver put connected=false into the
        // intent.
        assertFalse(opened.getBooleanExtra("connected", true));
        assertEquals("Disconnect", Utils.getPrefrences(app, "Disconnect"));
        // Tether that the settings did not turn on is cleared, so the next loss opens the main screen.
        assertFalse(Utils.getBooleanPrefrences(app, app.getString(R.string.prefTether), "cliki"));

        opened = lose(ADDRESS);
        assertEquals(PeripheralActivityTest.class.getName(), opened.getComponent().getClassName());
        // The main screen is started from a receiver, outside any activity, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void buttonStatusThreeTogglesTheMusic() {
        // Status 3 on the button's status action must produce a music togglepause broadcast.
        send(new Intent("kr.co.enus.android.button.DEVICE").putExtra("extra_status", 3));
        Intent music = null;
        // Keeps the last music broadcast, so a later command would override an earlier one.
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("com.android.music.musicservicecommand".equals(i.getAction()))
                music = i;
        assertEquals("togglepause", music.getStringExtra("command"));
    }

    @Test
    public void anIncomingSmsSetsIsSms() {
        // SMS-DELIVER from 5551234, GSM 7-bit text "hi".
        String hex = "00040781551532F400005210102143650002E834";
        // Two hex characters make one byte; for example, "FF" parses to 255 and casts to -1.
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++)
            pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        // The PDU goes in the "pdus" extra as an array with a single element.
        send(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu}));
        assertTrue(Utils.getBooleanPrefrences(app, "isSMS", "cliki"));
    }
}
