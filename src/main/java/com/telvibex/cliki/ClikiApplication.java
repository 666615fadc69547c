package com.telvibex.cliki;

import android.app.Application;
import android.content.Context;

import com.telvibex.cliki.Utils.Common;
import com.telvibex.cliki.Utils.MyLifecycleHandler;
import com.telvibex.cliki.Utils.Utils;
import com.telvibex.cliki.service.Waiter;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/*
 * Custom Application class used to perform global operations
 */

public class ClikiApplication extends Application {
    /**
     * Read across the app; MyLifecycleHandler is the only writer shown.
     */
    public static boolean multishotActivity = false;
    private Waiter waiter;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());

    }

    public void startThread(Context context) {
        // a new waiter replaces the running one
        stopWaiterThread();
        // A stored 1 becomes 30 and anything below 10 becomes 10, so a stored 5 passes 10 * 1000 =
        // 10000 to Waiter.
        int wait = Utils.getPrefrencesInt(this, getString(R.string.prefAutoLockTime));
        if (wait == 1) {
            wait = 30;
        } else if (wait < 10) {
            wait = 10;
        }
        waiter = new Waiter(wait * 1000, context);
        waiter.start();
    }

    /**
     * Does nothing until startThread has created the waiter, or once it has stopped.
     */
    public void touch() {
        if (waiter == null)
            return;
        if (!waiter.isStop())
            waiter.touch(false);
    }

    public void stopWaiterThread() {
        if (waiter == null)
            return;
        if (!waiter.isStop())
            waiter.stopThread();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        System.out.println("On terminate");
        Common.setBooleanPrefrences(this, getString(R.string.prefTether), false, "cliki");
    }
}
