/*
 * Robolectric tests of Tether mode. Each test drives a ButtonRig switched to Tether and records
 * every MediaPlayer the app creates, so the newest player in the list belongs to the alarm. It
 * then checks three things: the extras on the BackgroundMusicService intent, the state of that
 * player and the shadow vibrator. Tether preferences are written to the "cliki" store before the
 * long press, and the assertions show the press reading them.
 */
package com.telvibex.cliki.bledemo;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.Utils;
import com.telvibex.cliki.service.BackgroundMusicService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* A long press in Tether mode starts the alarm and vibration as the tether settings say; the release stops them. */
@RunWith(RobolectricTestRunner.class)
public class TetherTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the shadow create listener in setUp, so a test reads the alarm's player as the
     * last element.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private ButtonRig rig;

    @Before
    public void setUp() {
        // Registered before the rig starts so that no player created later is missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        rig = ButtonRig.start();
        rig.select("Tether");
        while (shadowOf(app).getNextStoppedService() != null) ; // the stop a connection makes
    }

    @After
    public void tearDown() {
        rig.close();
    }

    /**
     * Writes a boolean into the "cliki" preference store under the string resource's text as the
     * key.
     */
    private void set(int key, boolean on) {
        Utils.setBooleanPrefrences(app, app.getString(key), on, "cliki");
    }

    private Vibrator vibrator() {
        return app.getSystemService(Vibrator.class);
    }

    @Test
    public void longPressPlaysTheAlarmAndVibratesUntilTheRelease() {
        // The shadow player needs media info registered for a data source before it can play it;
        // this one is the bundled alarm sound's resource URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alrt),
                new ShadowMediaPlayer.MediaInfo());
        set(R.string.prefTetherVibrate, true);
        rig.longPress();

        ServiceController<BackgroundMusicService> alarm = CameraFlashTest.run(BackgroundMusicService.class);
        assertTrue(alarm.getIntent().getBooleanExtra("tether", false));
        // Audio, never set, is on and stored so.
        assertTrue(Utils.getBooleanPrefrences(app, app.getString(R.string.prefTetherAudio), "cliki"));
        // The last player created is taken as the alarm's, since the service creates it after the
        // press.
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertTrue(shadowOf(vibrator()).isVibrating());
        // A repeat index of 0 means the vibration pattern loops from its start until it is
        // cancelled, which is why the release must stop it.
        assertEquals(0, shadowOf(vibrator()).getRepeat());

        rig.longRelease();
        CameraFlashTest.next(BackgroundMusicService.class, false);
        // The player is only checked after the service is destroyed; END is the state a released
        // player reaches.
        alarm.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(shadowOf(vibrator()).isVibrating());
    }

    @Test
    public void customSoundPlaysWithoutVibrationAndAudioOffStartsNoAlarm() {
        // No such file has to exist, because the shadow only needs the media info registered on
        // the next line.
        Uri sound = Uri.parse("file:///sdcard/Ringtones/siren.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo());
        set(R.string.prefTetherPulse, true);
        Utils.setPrefrences(app, app.getString(R.string.prefTetherAudioPath), sound.toString());
        rig.longPress();

        ServiceController<BackgroundMusicService> alarm = CameraFlashTest.run(BackgroundMusicService.class);
        assertEquals(sound.toString(), alarm.getIntent().getStringExtra("path"));
        // Shows that the custom path from the preference reached the player, not the bundled
        // sound.
        assertEquals(DataSource.toDataSource(app, sound), shadowOf(players.get(players.size() - 1)).getDataSource());
        assertTrue(players.get(players.size() - 1).isPlaying());
        // Pulse is on and vibrate was never set in this test, so no vibration is expected.
        assertFalse(shadowOf(vibrator()).isVibrating());
        rig.longRelease();
        alarm.destroy();

        set(R.string.prefTetherAudio, false);
        rig.longPress();
        Intent started;
        // Drains every recorded service start; if none is queued, the loop body never runs and the
        // check passes.
        while ((started = shadowOf(app).getNextStartedService()) != null)
            assertFalse(BackgroundMusicService.class.getName().equals(started.getComponent().getClassName()));
        rig.longRelease();
    }
}
