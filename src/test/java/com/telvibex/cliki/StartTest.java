package com.telvibex.cliki;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telvibex.cliki.Utils.Utils;
import com.telvibex.cliki.activity.PairingAct;
import com.telvibex.cliki.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* The launcher leads to pairing, showing the splash when asked, and starts the auto-lock waiter. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopWaiter() {
        ((ClikiApplication) RuntimeEnvironment.getApplication()).stopWaiterThread();
    }

    @Test
    public void launcherOpensPairingAndStartsTheWaiterWhenAutoLockIsOn() throws Exception {
        Utils.setBooleanPrefrences(context, context.getString(R.string.prefAutoLock), true, "cliki");
        Utils.setPrefrences(context, "Lock", "isUnLock");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PairingAct.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        for (int i = 0; i < 30 && !"isLock".equals(Utils.getPrefrences(context, "Lock")); i++)
            Thread.sleep(100);
        assertEquals("isLock", Utils.getPrefrences(context, "Lock"));
    }

    @Test
    public void splashWaitsBeforePairingWhenShowSplashIsOn() {
        Utils.setBooleanPrefrences(context, context.getString(R.string.prefShowSplash), true, "cliki");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(PairingAct.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
