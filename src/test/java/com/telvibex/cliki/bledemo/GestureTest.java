/*
 * Checks how the button's press and release notifications, fed in through ButtonRig, become
 * gestures. Each gesture's name appears in the main screen's peripheral_value label and is passed
 * to the mode selected on the dial. While the "Lock" preference holds "isLock", the screen refuses
 * clicks but still acts on a triple click.
 */
package com.telvibex.cliki.bledemo;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.Utils;
import com.telvibex.cliki.activity.CameraMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/* Press and release notifications become gestures that reach the selected mode. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ButtonRig rig;

    @Before
    public void start() {
        rig = ButtonRig.start();
    }

    @After
    public void close() {
        rig.close();
    }

    /**
     * Reads the label that shows the name of the last gesture recognised.
     */
    private String value() {
        return ((TextView) rig.activity.findViewById(R.id.peripheral_value)).getText().toString();
    }

    @Test
    public void clickReachesTheSelectedModesAction() {
        rig.select("Camera");
        rig.click();
        assertEquals(CameraMode.class.getName(),
                shadowOf(rig.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pressesAndReleasesAreToldApartByTheirTiming() {
        // No mode is selected here, so only the label changes. Each gesture overwrites the label,
        // so each assertion must come straight after its gesture.
        rig.click();
        assertEquals("Clicked", value());
        rig.doubleClick();
        assertEquals("DoubleClicked", value());
        rig.longPress();
        assertEquals("LongPressed", value());
        rig.longRelease();
        assertEquals("LongReleased", value());
        rig.tripleClick();
        assertEquals("TripleClicked", value());
    }

    @Test
    public void whileLockedAClickIsRefusedButATripleClickUnlocks() {
        rig.select("Camera");
        // Locks the button by writing "isLock" under the "Lock" key before the click.
        Utils.setPrefrences(context, "Lock", "isLock");
        rig.click();
        assertEquals("Button is locked. Tripple click button to unlock.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(rig.activity).getNextStartedActivity());
        // While locked, a notification with id 12345 must also have been posted.
        assertNotNull(shadowOf(context.getSystemService(NotificationManager.class)).getNotification(12345));

        rig.tripleClick(); // the default triple-click action: lock/unlock
        // The triple click must write "isUnLock" back to the same key.
        assertEquals("isUnLock", Utils.getPrefrences(context, "Lock"));
        assertEquals("Button Unlocked", ShadowToast.getTextOfLatestToast());
    }
}
