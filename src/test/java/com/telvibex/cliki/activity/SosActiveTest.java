/*
 * Tests SOSActiveAct's countdown and the main screen's SOS long press. Before each test, one SOS
 * contact and a message are stored in preferences. The count test puts a GPS fix in the shadow
 * LocationManager, advances the main looper past the count and checks the single text sent through
 * the shadow SmsManager. That text joins the message and the coordinates. Another test drives the
 * ButtonRig with location off to see the prompt, then turns location on for the next press. The
 * last sends the local "finish" broadcast mid-count and checks that nothing is sent.
 */
package com.telvibex.cliki.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;

import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.Common;
import com.telvibex.cliki.Utils.Utils;
import com.telvibex.cliki.bledemo.ButtonRig;
import com.telvibex.cliki.bledemo.PeripheralActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* A long press in SOS mode starts the count once location is on; the count ends in a text to each contact,
   unless the "finish" broadcast closes it first. */
@RunWith(RobolectricTestRunner.class)
public class SosActiveTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void contactAndMessage() {
        // Contacts are stored as comma-separated strings; the text goes to the final field,
        // 5551234, even though the name part itself holds a comma.
        Common.setStringListPrefrences(context, context.getString(R.string.prefSosContactList),
                Collections.singleton("Ann, Lee,5551234"), "cliki");
        Utils.setPrefrences(context, context.getString(R.string.prefSosMessage), "Need help! Please call 911.");
    }

    private ActivityController<SOSActiveAct> start() {
        // Launches with the triple-click flag as the extra.
        return Robolectric.buildActivity(SOSActiveAct.class, new Intent(context, SOSActiveAct.class)
                .putExtra("isTripleClick", SOSActiveAct.ARG_FROM_TRIPLE_CLICK)).setup();
    }

    private ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    @Test
    public void countEndsInATextWithMessageAndLocation() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(-3.25);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        PeripheralActivityTest.isTripleClickSOSrunning = true;

        ActivityController<SOSActiveAct> sos = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After 5 s nothing has been sent and the screen is still open, so the count is longer
        // than that; 11 s in total is past it.
        assertNull(sms().getLastSentTextMessageParams());
        assertFalse(sos.get().isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ShadowSmsManager.TextSmsParams text = sms().getLastSentTextMessageParams();
        assertEquals("5551234", text.getDestinationAddress());
        // The text is the stored message, a newline, then "Lat:" and "Long:" with the fix's
        // coordinates printed as Java doubles: 12.5 and -3.25.
        assertEquals("Need help! Please call 911.\nLat:12.5 Long:-3.25", text.getText());
        assertTrue(sos.get().isFinishing());
        sos.destroy();
        // Destroying the activity clears the static flag the test set before starting it.
        assertFalse(PeripheralActivityTest.isTripleClickSOSrunning);
    }

    @Test
    public void longPressWithLocationOffPromptsAndTheNextOneStartsTheCount() {
        // SOS must be turned on in settings for the long press to act on it.
        Utils.setBooleanPrefrences(context, context.getString(R.string.prefSos), true, "cliki");
        ShadowLocationManager location = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        location.setLocationEnabled(false);
        ButtonRig rig = ButtonRig.start();
        try {
            rig.select("SOS");
            rig.longPress();
            assertEquals("App needs to turn on Location service.",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // While location is off, the press shows the prompt and starts nothing.
            assertNull(shadowOf(rig.activity).getNextStartedActivity());
            // Releasing the held button lets the next press count as a new long press.
            rig.longRelease();

            location.setLocationEnabled(true);
            rig.longPress();
            assertEquals(SOSActiveAct.class.getName(),
                    shadowOf(rig.activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Runs even when an assertion fails, so the rig's statics are reset for other tests.
            rig.close();
        }
    }

    @Test
    public void finishBroadcastClosesItAndNothingIsSent() {
        ActivityController<SOSActiveAct> sos = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish"));
        // 3 s plus 15 s goes well past the 11 s after which the first test saw its text, so the
        // missing text is due to the broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(sos.get().isFinishing());
        assertNull(sms().getLastSentTextMessageParams());
    }
}
