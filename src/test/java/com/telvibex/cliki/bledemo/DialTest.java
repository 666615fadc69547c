/*
 * Checks the main screen's dial. Turning it to an item sets exactly one AppconfigMain mode flag
 * and saves the dial angle in the "cliki" preferences, and a newly built screen reads that angle
 * back to select the same item. The second test drives the centre button directly, with controlled
 * pauses on the main looper, to show how the timing of taps groups them into gestures.
 */
package com.telvibex.cliki.bledemo;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.szugyi.circlemenu.view.CircleImageView;
import com.szugyi.circlemenu.view.CircleLayout;
import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.Common;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* The dial selects the mode and keeps its angle; taps on the centre count as clicks. */
@RunWith(RobolectricTestRunner.class)
public class DialTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ButtonRig rig;

    @After
    public void close() {
        rig.close();
    }

    /**
     * Looks up the CircleLayout on the given screen and returns the name of the item the dial has
     * selected.
     */
    private static String selected(PeripheralActivityTest a) {
        return ((CircleImageView) ((CircleLayout) a.findViewById(R.id.main_circle_layout)).getSelectedItem()).getName();
    }

    @Test
    public void turningTheDialSetsTheModeAndANewScreenRestoresTheAngle() {
        rig = ButtonRig.start();
        // Two other modes are set first, so the next assertions show that selecting Camera clears
        // them.
        AppconfigMain.isMusic = AppconfigMain.isPtt = true;
        rig.select("Camera");

        assertTrue(AppconfigMain.isCamera);
        assertFalse(AppconfigMain.isMusic || AppconfigMain.isPtt || AppconfigMain.isTether || AppconfigMain.isMyClick);
        float angle = ((CircleLayout) rig.activity.findViewById(R.id.main_circle_layout)).getAngle();
        // The saved angle must match the dial's live angle to within 0.01.
        assertEquals(angle, Common.getFloatPrefrences(app, app.getString(R.string.prefangle), "cliki"), 0.01f);

        // A new screen is built from scratch; it can only show Camera if it restored the saved
        // angle.
        ActivityController<PeripheralActivityTest> again = Robolectric.buildActivity(PeripheralActivityTest.class).setup();
        assertEquals("Camera", selected(again.get()));
        // Torn down so this second screen does not stay alive into later tests.
        again.pause().stop().destroy();
    }

    @Test
    public void twoQuickCentreTapsMakeOneDoubleClick() {
        // Installs the player's package so that selecting Music succeeds; ModesTest shows that
        // without it a prompt appears and the mode stays off.
        PackageInfo music = new PackageInfo();
        music.packageName = "com.google.android.music";
        shadowOf(app.getPackageManager()).installPackage(music);
        rig = ButtonRig.start();
        rig.select("Music");
        // Clears the broadcasts sent while selecting, so only the taps' commands are counted.
        shadowOf(app).clearBroadcastIntents();

        rig.activity.findViewById(R.id.dial_click_btn).performClick();
        // The two taps are 200 ms apart. The 1000 ms idle after the second lets any pending
        // single-click timer expire. The result, a single "next" and no "togglepause", shows the
        // taps merged into one double click.
        ButtonRig.main().idleFor(Duration.ofMillis(200));
        rig.activity.findViewById(R.id.dial_click_btn).performClick();
        ButtonRig.main().idleFor(Duration.ofMillis(1000));

        List<String> commands = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("com.android.music.musicservicecommand".equals(i.getAction()))
                commands.add(i.getStringExtra("command"));
        assertEquals("[next]", commands.toString());
    }
}
