/*
 * Robolectric tests of auto-lock. The waiter is a thread started through
 * ClikiApplication.startThread, and it sets the "Lock" preference to "isLock" after the idle time.
 * The tests advance the main looper's virtual clock and then poll that preference in real time
 * until the waiter acts. Button events, a triple-click unlock and changes in AutoLockSettingsAct
 * restart the idle time, and the seconds each test passes show how long that time is.
 */
package com.telvibex.cliki.service;

import android.content.Context;
import android.os.Looper;

import com.telvibex.cliki.ClikiApplication;
import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.Utils;
import com.telvibex.cliki.activity.AutoLockSettingsAct;
import com.telvibex.cliki.bledemo.ButtonRig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* The auto-lock waiter locks the button after each idle time; button events, unlocks and the settings restart it. */
@RunWith(RobolectricTestRunner.class)
public class AutoLockTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ButtonRig rig;

    @After
    public void tearDown() {
        ((ClikiApplication) app).stopWaiterThread();
        if (rig != null)
            rig.close();
    }

    /* Passes virtual time, then gives the waiter (checking every 100 ms real time) up to ~1 s to act. */
    private String lockAfter(int seconds, boolean expectLock) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // When a lock is expected, the loop polls up to 10 times and leaves as soon as it appears.
        // Otherwise it waits 300 ms so that a wrong lock has time to show.
        for (int i = 0; i < (expectLock ? 10 : 3); i++) {
            if (expectLock && "isLock".equals(Utils.getPrefrences(app, "Lock")))
                break;
            Thread.sleep(100);
        }
        return Utils.getPrefrences(app, "Lock");
    }

    @Test
    public void aButtonEventRestartsTheIdleTimeThenTheWaiterLocks() throws Exception {
        Utils.setBooleanPrefrences(app, app.getString(R.string.prefAutoLock), true, "cliki");
        rig = ButtonRig.start();
        ((ClikiApplication) app).startThread(rig.activity);

        // Six idle seconds do not lock; after the click, 6 more do not lock either, but 4 beyond
        // those do, so the idle time restarted at the click and is more than 6 s and at most 10 s.
        assertEquals("isUnLock", lockAfter(6, false));
        rig.click();
        assertEquals("isUnLock", lockAfter(6, false));
        assertEquals("isLock", lockAfter(4, true));
        // unlocked by a triple click, it locks again after another idle period
        rig.tripleClick();
        assertEquals("isUnLock", Utils.getPrefrences(app, "Lock"));
        // After the triple-click unlock the same 6 + 4 second pattern repeats, which shows the
        // unlock restarted the waiter.
        assertEquals("isUnLock", lockAfter(6, false));
        assertEquals("isLock", lockAfter(4, true));
    }

    @Test
    public void settingsStoreTheSwitchesAndTheTimeAndRestartTheWaiter() throws Exception {
        Utils.setBooleanPrefrences(app, app.getString(R.string.prefAutoLockVibrate), true, "cliki");
        // Starts unlocked so that the lock seen later can only come from the restarted waiter.
        Utils.setPrefrences(app, "Lock", "isUnLock");
        AutoLockSettingsAct act = Robolectric.buildActivity(AutoLockSettingsAct.class).setup().get();

        act.findViewById(R.id.act_auto_lock_sw_audio).performClick();
        act.findViewById(R.id.act_auto_lock_sw_vibrate).performClick();
        act.findViewById(R.id.act_auto_lock_rb_1min).performClick();
        assertTrue(Utils.getBooleanPrefrences(app, app.getString(R.string.prefAutoLockAudio), "cliki"));
        assertFalse(Utils.getBooleanPrefrences(app, app.getString(R.string.prefAutoLockVibrate), "cliki"));
        // The 1-minute option stores 60 seconds.
        assertEquals(60, Utils.getPrefrencesInt(app, app.getString(R.string.prefAutoLockTime)));

        // The audio switch started a 10 s waiter; choosing 1 minute replaced it.
        assertEquals("isUnLock", lockAfter(10, false));
        // 10 + 50 = 60 virtual seconds, the stored time, which locks.
        assertEquals("isLock", lockAfter(50, true));
    }
}
