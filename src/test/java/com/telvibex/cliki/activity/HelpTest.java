/*
 * Drives HelpActivity's expandable help list under Robolectric. It builds the activity and drains
 * the main looper so rows exist, then taps a group header. It checks that the group opens and that
 * its child row carries one animation. A second tap adds a collapse animation, and the group stays
 * open until that animation's time has passed on the looper.
 */
package com.telvibex.cliki.activity;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telvibex.cliki.R;
import com.telvibex.cliki.view.AnimatedExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* Tapping a help section expands it with an animation, tapping it again folds it away. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void tappingASectionExpandsItAndTappingAgainCollapsesIt() {
        AnimatedExpandableListView list = (AnimatedExpandableListView)
                Robolectric.buildActivity(HelpActivity.class).setup().get().findViewById(R.id.lvExp);
        // Rows are laid out only after the main looper runs its queued work, so getChildAt returns
        // nothing before this.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("System Requirements", ((TextView) list.getChildAt(2)).getText().toString());

        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isGroupExpanded(2));
        View child = list.getChildAt(3);
        assertTrue(((TextView) child).getText().toString().startsWith("Devices that supports Bluetooth 4.0"));
        // The shadow records each animation started on the row: one after expanding, and a second
        // once folding begins.
        assertEquals(1, shadowOf(child).getAnimations().size());

        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(2, shadowOf(child).getAnimations().size());
        assertTrue(list.isGroupExpanded(2)); // the rows fold up first
        // 300 ms of looper time lets the fold animation end, and only then is the group actually
        // closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(list.isGroupExpanded(2));
        shadowOf(Looper.getMainLooper()).idle();
        // With the group closed, position 3 holds the next header instead of the child text.
        assertEquals("Activating CLIKI Button", ((TextView) list.getChildAt(3)).getText().toString());
    }
}
