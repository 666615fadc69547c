/*
 * Robolectric tests of Voice Record mode. A click schedules the recorder's start on the main
 * looper, so the tests idle virtual time before checking the recorder. The recorder is read from
 * the rig activity's private field "recorder" by reflection, and renaming that field breaks these
 * tests. Notification id 0 is the ongoing recording and id 123 is the "recorded" notice. The last
 * test uses the StrictMediaRecorder shadow to make a start fail, and also stops a recording before
 * its delayed start runs.
 */
package com.telvibex.cliki.bledemo;

import android.app.Application;
import android.app.NotificationManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.telvibex.cliki.R;
import com.telvibex.cliki.StrictMediaRecorder;
import com.telvibex.cliki.activity.VoiceListActivity;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* In Voice Record mode a click starts a recording under Pictures/Cliki/Audio with a notification, the next
   click stops it; a double click stops it and opens the recordings list. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Gives access to posted notifications by id, which the tests read for ids 0 and 123.
     */
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
    private ButtonRig rig;

    @Before
    public void setUp() {
        rig = ButtonRig.start();
        rig.select("Voice Record");
    }

    @After
    public void tearDown() {
        rig.close();
    }

    // Clicks, lets the delayed start run, and gives the recorder.
    private MediaRecorder startRecording() {
        rig.click();
        // One virtual second is enough for the delayed start to run; the last test shows that the
        // delay is longer than 350 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MediaRecorder recorder = ReflectionHelpers.getField(rig.activity, "recorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        return recorder;
    }

    @Test
    public void clickStartsARecordingAndTheNextClickStopsIt() {
        MediaRecorder recorder = startRecording();
        File file = new File(shadowOf(recorder).getOutputPath());
        // The recording must sit directly in Pictures/Cliki/Audio on external storage.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Cliki/Audio"),
                file.getParentFile());
        assertTrue(file.getName().endsWith(".mp3"));
        // The notification for the ongoing recording names the output file's path.
        assertTrue(shadowOf(notifications.getNotification(0)).getContentText().toString().contains(file.getPath()));

        rig.click();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        // Stopping cancels notification 0 and posts the finished notice under id 123.
        assertNull(notifications.getNotification(0));
        assertEquals("Cliki - Audio Recorded", shadowOf(notifications.getNotification(123)).getContentTitle().toString());
    }

    @Test
    public void doubleClickStopsTheRecordingAndOpensTheList() {
        MediaRecorder recorder = startRecording();
        rig.doubleClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals(VoiceListActivity.class.getName(),
                shadowOf(rig.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = StrictMediaRecorder.class)
    public void aRecordingThatCannotStartOrIsStoppedBeforeItStartsIsReleasedAndNotAnnounced() {
        // A static flag on the StrictMediaRecorder shadow that makes the next recorder fail to
        // start.
        StrictMediaRecorder.busy = true;
        rig.click();
        // The field is read before idling so that this test holds the recorder whose start fails.
        MediaRecorder failed = ReflectionHelpers.getField(rig.activity, "recorder");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(failed).getState());
        assertNull(notifications.getNotification(0));
        // Cleared before the second half so that the later recorders can start.
        StrictMediaRecorder.busy = false;

        // centre taps 350 ms apart: the second click stops the recording before its delayed start
        View centre = rig.activity.findViewById(R.id.dial_click_btn);
        centre.performClick();
        // 350 ms is shorter than the start delay, so the recorder read next is still pending when
        // the second click arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        MediaRecorder stopped = ReflectionHelpers.getField(rig.activity, "recorder");
        centre.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(stopped).getState());
        // Neither the ongoing notification (0) nor the finished notice (123) may appear for a
        // recording that never started.
        assertNull(notifications.getNotification(0));
        assertNull(notifications.getNotification(123));
        // A normal recording must still start after both failed attempts.
        startRecording();
    }
}
