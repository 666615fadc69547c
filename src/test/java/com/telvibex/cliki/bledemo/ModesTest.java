/*
 * Checks what each gesture sends in the Music, PTT, Google Now and My Click modes. Each test
 * installs any needed packages or saves preferences first, then calls start(), which turns the
 * dial and empties the broadcast and started-activity queues. sent() then reports only what the
 * gestures caused, as "action" or "action command" strings.
 */
package com.telvibex.cliki.bledemo;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.MyClickPreferences;
import com.telvibex.cliki.activity.TetherAlertAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/* What the button's gestures send in the Music, PTT, Google Now and My Click modes. */
@RunWith(RobolectricTestRunner.class)
public class ModesTest {

    private static final String MUSIC = "com.google.android.music";
    private final Application app = RuntimeEnvironment.getApplication();
    private ButtonRig rig;

    @After
    public void close() {
        rig.close();
    }

    /**
     * A bare PackageInfo is enough for the package manager to report the package as installed.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The dial turned to this item, with the broadcasts and started screens so far cleared. */
    private void start(String item) {
        rig = ButtonRig.start();
        rig.select(item);
        shadowOf(app).clearBroadcastIntents();
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    /** Actions (Music: action + command) of the broadcasts sent since start(). */
    private List<String> sent() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            out.add(i.getAction() + (i.hasExtra("command") ? " " + i.getStringExtra("command") : ""));
        return out;
    }

    @Test
    public void musicClickLaunchesThePlayerAndTogglesDoubleClickSkips() {
        install(MUSIC);
        ComponentName player = new ComponentName(MUSIC, MUSIC + ".Player");
        // Registers a player activity with a MAIN/LAUNCHER filter, so a launch intent for the
        // package resolves to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, launcher);
        start("Music");

        rig.click();
        assertEquals(player, shadowOf(app).getNextStartedActivity().getComponent());
        rig.doubleClick();
        // The click both launched the player and sent togglepause; the double click then added
        // next.
        assertEquals("[com.android.music.musicservicecommand togglepause, com.android.music.musicservicecommand next]",
                sent().toString());
    }

    @Test
    public void musicWithoutThePlayerPromptsItsInstall() {
        // Without the player's package, selecting Music shows the install prompt and leaves the
        // mode off.
        start("Music");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please install Google Play Music from playstore", shadowOf(prompt).getMessage().toString());
        assertFalse(AppconfigMain.isMusic);

        // Clicking the positive button and idling the looper must start a view of the store page
        // for MUSIC.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ButtonRig.main().idle();
        assertEquals("https://play.google.com/store/apps/details?id=" + MUSIC,
                shadowOf(app).getNextStartedActivity().getDataString());
        // The mode stayed off, so a click sends nothing.
        rig.click();
        assertEquals("[]", sent().toString());
    }

    @Test
    public void pttLongPressSendsKeyDownAndReleaseKeyUp() {
        // The PTT app's package is installed before the dial is turned, as the Music tests do with
        // their player.
        install("com.loudtalks");
        start("PTT");

        rig.longPress();
        // A long press sends only key-down; the release then adds key-up, so the list grows to two
        // entries.
        assertEquals("[com.sonim.intent.action.PTT_KEY_DOWN]", sent().toString());
        rig.longRelease();
        assertEquals("[com.sonim.intent.action.PTT_KEY_DOWN, com.sonim.intent.action.PTT_KEY_UP]", sent().toString());
    }

    @Test
    public void googleNowLongPressStartsTheVoiceCommand() {
        start("Google Now");

        rig.longPress();
        assertEquals(Intent.ACTION_VOICE_COMMAND, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void myClickRunsTheSavedClickAndLongPressActions() {
        MyClickPreferences prefs = new MyClickPreferences(app);
        // Saved before start(), so the screen reads these events when My Click is selected.
        prefs.setEvent(MyClickPreferences.SINGLE_MY_CLICK_ID, MyClickPreferences.LAUNCH_WEB_PAGE_TASK_ID, "https://example.org/cliki");
        prefs.setEvent(MyClickPreferences.LONG_MY_CLICK_ID, MyClickPreferences.FIND_PHONE_TASK);
        start("My Click");
        // The home text names the action saved for a single click.
        assertEquals("Launch Web Page", ((TextView) rig.activity.findViewById(R.id.at_home_text)).getText().toString());

        rig.click();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/cliki", web.getDataString());
        rig.longPress();
        assertEquals(TetherAlertAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The long press must start exactly one screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
