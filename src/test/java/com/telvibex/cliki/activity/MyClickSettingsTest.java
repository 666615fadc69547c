/*
 * Checks that the My Click screens store chosen actions in MyClickPreferences and show them again.
 * One test follows the double-click row: a long press starts MyClickSelectionActivity, a grid tap
 * saves the action and finishes it, and resuming the home screen shows the new label. Another
 * opens the selection screen directly with mode 17 and walks the web-page dialog through a
 * rejected URL and then an accepted one. The third flips TripleClickActivity's radio buttons and
 * rebuilds the screen to see the saved choice checked again. Saved actions persist across
 * activities within a test, and the rebuilds rely on that.
 */
package com.telvibex.cliki.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.MyClickPreferences;
import com.telvibex.cliki.pojo.MyClickActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* The My Click and triple click settings save the chosen action and show it again. */
@RunWith(RobolectricTestRunner.class)
public class MyClickSettingsTest {

    /**
     * Reads back the same store the activities write to, through the application context, so
     * assertions see what the screens saved.
     */
    private final MyClickPreferences prefs = new MyClickPreferences(RuntimeEnvironment.getApplication());

    /**
     * Idles first so the RecyclerView has bound its rows before callers look at its children.
     */
    private static RecyclerView grid(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) a.findViewById(R.id.rvTask);
    }

    /**
     * Matches the label text exactly, line break included, and clicks the first match. Only
     * attached rows are searched, so an item outside the laid-out rows counts as missing and fails
     * the test.
     */
    private static void tap(RecyclerView grid, String label) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.grid_item_label)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no grid item " + label);
    }

    /**
     * Starts the selection screen with the given "mode" extra, as the home screen's intent does.
     */
    private static Activity selection(int mode) {
        return Robolectric.buildActivity(MyClickSelectionActivity.class,
                new Intent().putExtra("mode", mode)).setup().get();
    }

    @Test
    public void longPressOnDoubleClickRowPicksAFunctionShownOnReturn() {
        ActivityController<MyClickActivity> home = Robolectric.buildActivity(MyClickActivity.class).setup();
        TextView shown = (TextView) home.get().findViewById(R.id.two_click_text);
        assertEquals("Activate Voice Command", shown.getText().toString());

        home.get().findViewById(R.id.rl_two_click).performLongClick();
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(MyClickSelectionActivity.class.getName(), started.getComponent().getClassName());

        // Pausing the home screen while the picker is in front means the later resume runs its
        // refresh of the shown label.
        home.pause();
        Activity pick = Robolectric.buildActivity(MyClickSelectionActivity.class, started).setup().get();
        RecyclerView functions = grid(pick);
        // In double-click mode the grid has 6 entries; with mode 17 below it has 10.
        assertEquals(6, functions.getAdapter().getItemCount()); // no long-press-only functions
        tap(functions, "Flashlight\nON/OFF");
        assertTrue(pick.isFinishing());
        assertEquals(MyClickPreferences.FLASH_LIGHT, prefs.getEvent(MyClickPreferences.DOUBLE_MY_CLICK_ID).actionId);

        home.resume();
        // The home row shows the label on one line, while the grid item's label has a line break.
        assertEquals("Flashlight ON/OFF", shown.getText().toString());
    }

    @Test
    public void webTaskRefusesAnInvalidUrlAndSavesAValidOne() {
        // Mode 17 is passed as it stands; with it, the save goes to the long My Click slot.
        Activity pick = selection(17);
        assertEquals(10, grid(pick).getAdapter().getItemCount()); // long press offers all functions
        pick.findViewById(R.id.my_click_selection_btn_tasks).performClick();
        tap(grid(pick), "Launch Web Page");

        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.dialog_input);
        View done = dialog.findViewById(android.R.id.button1);
        input.setText("not a url");
        done.performClick();
        assertEquals("Please enter valid URL", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(pick.isFinishing());
        // A rejected URL leaves the dialog open, the screen running and the long-click slot at its
        // earlier action, the find-phone task.
        assertEquals(MyClickPreferences.FIND_PHONE_TASK, prefs.getEvent(MyClickPreferences.LONG_MY_CLICK_ID).actionId);

        input.setText("example.com/help");
        done.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(pick.isFinishing());
        MyClickActions saved = prefs.getEvent(MyClickPreferences.LONG_MY_CLICK_ID);
        assertEquals(MyClickPreferences.LAUNCH_WEB_PAGE_TASK_ID, saved.actionId);
        assertEquals("http://example.com/help", saved.url);
    }

    @Test
    public void tripleClickChoiceIsSavedAndShownAgain() {
        RadioGroup group = (RadioGroup) Robolectric.buildActivity(TripleClickActivity.class).setup().get()
                .findViewById(R.id.triple_click_rg_action);
        // With nothing saved yet, the lock option starts checked.
        assertEquals(R.id.triple_click_rb_lock, group.getCheckedRadioButtonId());

        group.findViewById(R.id.triple_click_rb_find_phone).performClick();
        assertEquals(MyClickPreferences.FIND_PHONE_TASK, prefs.getEvent(MyClickPreferences.TRIPLE_CLICK_ID).actionId);

        // A fresh activity reads the stored action, so find-phone is the checked option after the
        // rebuild.
        group = (RadioGroup) Robolectric.buildActivity(TripleClickActivity.class).setup().get()
                .findViewById(R.id.triple_click_rg_action);
        assertEquals(R.id.triple_click_rb_find_phone, group.getCheckedRadioButtonId());
        group.findViewById(R.id.triple_click_rb_sos).performClick();
        assertEquals(MyClickPreferences.SOS_ALERT_ID, prefs.getEvent(MyClickPreferences.TRIPLE_CLICK_ID).actionId);
    }
}
