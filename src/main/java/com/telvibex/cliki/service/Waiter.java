package com.telvibex.cliki.service;

import android.content.Context;
import android.os.SystemClock;

import com.telvibex.cliki.Utils.Utils;

/**
 * Auto lock: started by ClikiApplication.startThread. When the period passes with no touch, it
 * locks the button as PeripheralActivityTest's lockButton does ("Lock" becomes "isLock") and
 * starts its period again, so the touch that comes with an unlock begins a new idle period.
 * Button events touch it through ClikiApplication.touch; only stopThread ends it.
 */
public class Waiter extends Thread {

    /**
     * Time between checks. Idle time itself is read from SystemClock.elapsedRealtime(), which
     * keeps counting while the phone sleeps.
     */
    private static final long CHECK_STEP = 100;

    private final long period;
    private final Context context;
    private long lastUsed;
    private volatile boolean stop;
    private final Object lock = new Object();

    public Waiter(long period, Context context) {
        this.period = period;
        this.context = context.getApplicationContext();
        this.lastUsed = SystemClock.elapsedRealtime();
    }

    @Override
    public void run() {
        while (!stop) {
            // Checked and locked under the lock that touch and stopThread take, so a touch or stop
            // that comes in between cannot be overrun by a late lock.
            synchronized (lock) {
                if (!stop && SystemClock.elapsedRealtime() - lastUsed >= period) {
                    Utils.setPrefrences(context, "Lock", "isLock");
                    lastUsed = SystemClock.elapsedRealtime();
                }
            }
            try {
                Thread.sleep(CHECK_STEP);
            } catch (InterruptedException e) {
                // stopThread interrupts the sleep; the loop then sees stop.
            }
        }
    }

    /**
     * Starts the period again. With stop true it also ends the thread without locking.
     */
    public void touch(boolean stop) {
        synchronized (lock) {
            lastUsed = SystemClock.elapsedRealtime();
        }
        if (stop)
            stopThread();
    }

    public boolean isStop() {
        return stop;
    }

    /**
     * Ends the thread without locking.
     */
    public void stopThread() {
        synchronized (lock) {
            stop = true;
        }
        interrupt();
    }
}
