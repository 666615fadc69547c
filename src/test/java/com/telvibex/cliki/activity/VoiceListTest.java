/*
 * Tests VoiceListActivity's list of recordings in the Cliki/Audio folder under public Pictures
 * storage. Files are created before the activity starts, AsyncTask work is run on the calling
 * thread, and the looper is idled so the loaded list shows; only .mp3 files appear. Checking a row
 * reveals the delete button, and deleting removes just the checked files and refreshes the list.
 * The second test uses select-all, then unchecks and rechecks a row to see the header box follow.
 * It then deletes while one checked file is already gone, running the task on a real background
 * thread.
 */
package com.telvibex.cliki.activity;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.telvibex.cliki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* The recordings under Pictures/Cliki/Audio are listed; a checked one is deleted, the other stays. */
@RunWith(RobolectricTestRunner.class)
public class VoiceListTest {

    /**
     * open asserts that mkdirs succeeds, so this directory must not exist when a test starts.
     */
    private final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "Cliki/Audio");

    private Activity open(String... names) throws Exception {
        assertTrue(dir.mkdirs());
        for (String name : names)
            assertTrue(new File(dir, name).createNewFile());
        // Runs AsyncTask bodies inline, so the list loads during setup instead of on another
        // thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity act = Robolectric.buildActivity(VoiceListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    @Test
    public void listsTheRecordingsAndDeletesTheCheckedOne() throws Exception {
        Activity act = open("a.mp3", "b.mp3", "notes.txt");
        ListView list = (ListView) act.findViewById(R.id.voice_list_lv_files);
        View delete = act.findViewById(R.id.deleteFiles);
        // notes.txt gets no row; only the two .mp3 files are listed.
        assertEquals(2, list.getChildCount());
        assertEquals(View.GONE, delete.getVisibility());

        View row = list.getChildAt(0);
        String checked = ((TextView) row.findViewById(R.id.row_audio_files_tv_name)).getText().toString();
        // No row order is assumed: whichever name is first becomes the checked one.
        String other = checked.equals("a.mp3") ? "b.mp3" : "a.mp3";
        assertEquals(other, ((TextView) list.getChildAt(1).findViewById(R.id.row_audio_files_tv_name)).getText().toString());
        row.findViewById(R.id.row_audio_files_cb_checked).performClick();
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(dir, checked).exists());
        assertTrue(new File(dir, other).exists());
        assertEquals(1, list.getChildCount());
        assertEquals(other, ((TextView) list.getChildAt(0).findViewById(R.id.row_audio_files_tv_name)).getText().toString());
        assertEquals(View.GONE, delete.getVisibility());
    }

    @Test
    public void selectAllDeletesEveryRecordingAndShowsTheEmptyText() throws Exception {
        Activity act = open("a.mp3", "b.mp3", "c.mp3");
        CheckBox all = (CheckBox) act.findViewById(R.id.cb_select_all);
        ListView list = (ListView) act.findViewById(R.id.voice_list_lv_files);
        all.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.row_audio_files_cb_checked)).isChecked());
        ((CheckBox) list.getChildAt(1).findViewById(R.id.row_audio_files_cb_checked)).performClick();
        assertFalse(all.isChecked());
        ((CheckBox) list.getChildAt(1).findViewById(R.id.row_audio_files_cb_checked)).performClick();
        assertTrue(all.isChecked());

        // Deleting one file by hand shows that a missing file does not stop the others from being
        // deleted.
        assertTrue(new File(dir, "b.mp3").delete()); // removed by another app while checked
        // A daemon thread, so a task that never ends cannot keep the test JVM running.
        ExecutorService background = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
        ShadowPausedAsyncTask.overrideExecutor(background);
        act.findViewById(R.id.deleteFiles).performClick();
        // shutdown then awaitTermination waits up to 10 s for the delete task, and the idle after
        // that applies its result on the main thread.
        background.shutdown();
        assertTrue("the delete ends", background.awaitTermination(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, dir.list().length);
        // With no recordings left, the empty text shows and both the list and the select-all box
        // are hidden.
        assertEquals(View.VISIBLE, act.findViewById(R.id.voice_list_tv_files).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, all.getVisibility());
    }
}
