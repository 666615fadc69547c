/*
 * Robolectric tests of the triple-click actions. Each test stores the action for the triple-click
 * id through MyClickPreferences, triple-clicks the ButtonRig, and then reads what followed from
 * the rig activity's shadow, the latest alert dialog or the "Lock" preference.
 */
package com.telvibex.cliki.bledemo;

import android.content.Context;
import android.content.Intent;

import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.MyClickPreferences;
import com.telvibex.cliki.Utils.Utils;
import com.telvibex.cliki.activity.TetherAlertAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* A triple click runs the action chosen for it: find phone, SOS or lock/unlock. */
@RunWith(RobolectricTestRunner.class)
public class TripleClickTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ButtonRig rig;

    @Before
    public void setUp() {
        rig = ButtonRig.start();
    }

    @After
    public void tearDown() {
        rig.close();
    }

    private void choose(int action) {
        // Stores the action under the triple-click id, so the next triple click runs it.
        new MyClickPreferences(app).setEvent(MyClickPreferences.TRIPLE_CLICK_ID, action);
    }

    @Test
    public void findPhoneOpensTheAlertAndTheNextTripleClickClosesIt() {
        choose(MyClickPreferences.FIND_PHONE_TASK);
        rig.tripleClick();
        // The rig activity's shadow queues the activities it started; this takes the first one.
        Intent started = shadowOf(rig.activity).getNextStartedActivity();
        assertEquals(TetherAlertAct.class.getName(), started.getComponent().getClassName());
        // The alert is built from the intent that was actually started, so the second triple click
        // can be checked to finish that same instance.
        TetherAlertAct alert = Robolectric.buildActivity(TetherAlertAct.class, started).setup().get();

        rig.tripleClick();
        assertTrue(alert.isFinishing());
        // A null here shows that the second triple click closed the alert rather than opening
        // another.
        assertNull(shadowOf(rig.activity).getNextStartedActivity());
    }

    @Test
    public void sosWithNoContactsPromptsToAddThem() {
        choose(MyClickPreferences.SOS_ALERT_ID);
        // SOS is switched on but no contacts are stored, which leads to the prompt instead of an
        // alert.
        Utils.setBooleanPrefrences(app, app.getString(R.string.prefSos), true, "cliki");
        rig.tripleClick();
        assertEquals("Please add Contacts from SOS settings",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(rig.activity).getNextStartedActivity());
    }

    @Test
    public void lockTogglesTheLockEvenWhileLocked() {
        choose(MyClickPreferences.LOCK_BUTTON_ID);
        rig.tripleClick();
        // The lock state is kept as the string "isLock" or "isUnLock" under the preference key
        // "Lock".
        assertEquals("isLock", Utils.getPrefrences(app, "Lock"));
        rig.tripleClick();
        assertEquals("isUnLock", Utils.getPrefrences(app, "Lock"));
    }
}
