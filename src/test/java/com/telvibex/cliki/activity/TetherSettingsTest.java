/*
 * Checks TetherSettingsAct's switches against the preference keys that startTether reads. Clicks
 * toggle the vibrate, flash and audio switches. Audio starts checked while its key is unset, so
 * clicking it stores an explicit false. The custom sound switch stores its flag and starts the
 * system ringtone picker for a result. A picked URI is saved as the sound path, while a cancelled
 * pick turns the switch and its preference back off, and rebuilding the screen shows the stored
 * states.
 */
package com.telvibex.cliki.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.Switch;

import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* The tether switches store, in "cliki", the preferences startTether reads. */
@RunWith(RobolectricTestRunner.class)
public class TetherSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private boolean pref(int key) {
        return Utils.getBooleanPrefrences(context, context.getString(key), "cliki");
    }

    private Switch sw(Activity a, int id) {
        return (Switch) a.findViewById(id);
    }

    @Test
    public void switchesStoreWhatStartTetherReadsAndThePickedSound() {
        Activity act = Robolectric.buildActivity(TetherSettingsAct.class).setup().get();
        // The audio switch reads as on while its key is absent.
        assertTrue(sw(act, R.id.tether_settings_sw_audio).isChecked()); // on while never set

        sw(act, R.id.tether_settings_sw_vibrate).performClick();
        sw(act, R.id.tether_settings_sw_flash).performClick();
        sw(act, R.id.tether_settings_sw_audio).performClick();
        assertTrue(pref(R.string.prefTetherVibrate));
        assertTrue(pref(R.string.prefTetherFlash));
        // The contains check tells an explicit false apart from a missing key, which would also
        // read false.
        assertTrue(context.getSharedPreferences("cliki", 0).contains(context.getString(R.string.prefTetherAudio)));
        assertFalse(pref(R.string.prefTetherAudio));

        sw(act, R.id.tether_settings_sw_pulse).performClick();
        assertTrue(pref(R.string.prefTetherPulse));
        Intent picker = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // Any content URI will do; the screen stores the string the picker returned.
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(act).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        assertEquals(sound.toString(), Utils.getPrefrences(context, context.getString(R.string.prefTetherAudioPath)));

        act = Robolectric.buildActivity(TetherSettingsAct.class).setup().get();
        // A new screen shows the stored false for audio and true for the custom sound.
        assertFalse(sw(act, R.id.tether_settings_sw_audio).isChecked());
        assertTrue(sw(act, R.id.tether_settings_sw_pulse).isChecked());
    }

    @Test
    public void customSoundTurnsBackOffWhenNoSoundIsPicked() {
        Activity act = Robolectric.buildActivity(TetherSettingsAct.class).setup().get();
        sw(act, R.id.tether_settings_sw_pulse).performClick();
        Intent picker = shadowOf(act).getNextStartedActivityForResult().intent;
        // A cancelled result carries no data intent.
        shadowOf(act).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertFalse(sw(act, R.id.tether_settings_sw_pulse).isChecked());
        assertFalse(pref(R.string.prefTetherPulse));
    }
}
