/*
 * Exercises SettingActivity's switches by calling setChecked, then reads each stored boolean back
 * from the "cliki" preference file through Utils. While a row's switch is off, tapping the row
 * shows a toast and starts nothing. Turning the SOS or tether switch on also opens its settings
 * screen, and a row tap opens it again. The second test seeds preferences before building the
 * screen, to check that restored switch states neither write preferences nor start screens.
 * tearDown stops the application's waiter thread and clears the static tether flag so they do not
 * carry into later tests.
 */
package com.telvibex.cliki.activity;

import android.content.Context;
import android.widget.Switch;

import com.telvibex.cliki.ClikiApplication;
import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.Utils;
import com.telvibex.cliki.bledemo.PeripheralActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* SettingActivity's switches save their preferences; a row hints while its switch is off, opens its screen when on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by each test before the helpers below are used; they throw while it is still null.
     */
    private SettingActivity act;

    @After
    public void tearDown() {
        ((ClikiApplication) RuntimeEnvironment.getApplication()).stopWaiterThread();
        PeripheralActivityTest.settingsTether = false;
    }

    /**
     * Looks up the key by its string resource in the "cliki" file; a key never written reads
     * false, which the second test relies on for prefTetherSettings.
     */
    private boolean pref(int key) {
        return Utils.getBooleanPrefrences(context, context.getString(key), "cliki");
    }

    private Switch sw(int id) {
        return (Switch) act.findViewById(id);
    }

    /**
     * Takes the next entry from the shadow's queue of started activities, so each call consumes
     * one start; it throws when none was started.
     */
    private String opened() {
        return shadowOf(act).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void switchesSaveAndRowsHintOrOpen() {
        act = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(act);

        act.findViewById(R.id.settings_activity_rl_sos).performClick();
        assertEquals("Turn on SOS to change settings", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());
        sw(R.id.settings_activity_sw_sos).setChecked(true);
        // Turning SOS on stores the preference and opens its settings screen in the same step.
        assertTrue(pref(R.string.prefSos));
        assertEquals(SOSSettingsAct.class.getName(), opened());
        act.findViewById(R.id.settings_activity_rl_sos).performClick();
        assertEquals(SOSSettingsAct.class.getName(), opened());

        sw(R.id.settings_activity_sw_tether).setChecked(true);
        // The tether switch writes two preferences and sets the static settingsTether flag, which
        // tearDown resets.
        assertTrue(pref(R.string.prefTether) && pref(R.string.prefTetherSettings));
        assertTrue(PeripheralActivityTest.settingsTether);
        assertEquals(TetherSettingsAct.class.getName(), opened());

        act.findViewById(R.id.settings_activity_rl_autolock).performClick();
        assertEquals("Turn on auto lock to change settings", ShadowToast.getTextOfLatestToast());
        sw(R.id.settings_activity_sw_autolock).setChecked(true);
        assertTrue(pref(R.string.prefAutoLock));
        act.findViewById(R.id.settings_activity_rl_autolock).performClick();
        assertEquals(AutoLockSettingsAct.class.getName(), opened());

        sw(R.id.settings_activity_sw_camera).setChecked(true);
        assertTrue(pref(R.string.prefcamerahidden));
        // "Hide splash" shows the inverse of prefShowSplash: unset, it starts on.
        assertTrue(sw(R.id.settings_activity_sw_splash).isChecked());
        sw(R.id.settings_activity_sw_splash).setChecked(false);
        // Unchecking "hide splash" stores prefShowSplash as true, the inverse; neither this switch
        // nor the camera switch starts a screen.
        assertTrue(pref(R.string.prefShowSplash));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void aNewScreenShowsTheSavedStatesWithoutWritingOrOpening() {
        // Seeded before setup so that the screen's creation restores them.
        Utils.setBooleanPrefrences(context, context.getString(R.string.prefTether), true, "cliki");
        Utils.setBooleanPrefrences(context, context.getString(R.string.prefShowSplash), true, "cliki");
        act = Robolectric.buildActivity(SettingActivity.class).setup().get();

        assertTrue(sw(R.id.settings_activity_sw_tether).isChecked());
        assertFalse(sw(R.id.settings_activity_sw_splash).isChecked());
        assertFalse(sw(R.id.settings_activity_sw_sos).isChecked());
        // Restoring the tether switch as on leaves prefTetherSettings unset, whereas turning the
        // switch on by hand sets it.
        assertFalse(pref(R.string.prefTetherSettings));
        assertNull(shadowOf(act).getNextStartedActivity());
        act.findViewById(R.id.settings_activity_rl_tether).performClick();
        assertEquals(TetherSettingsAct.class.getName(), opened());
    }
}
