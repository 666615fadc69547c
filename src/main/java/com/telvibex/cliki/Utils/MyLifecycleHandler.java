package com.telvibex.cliki.Utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.telvibex.cliki.ClikiApplication;
import com.telvibex.cliki.activity.CameraMode;

/**
 * Registered once in ClikiApplication.onCreate, so it sees every activity in the process.
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    private int resumed;
    private int paused;
    private int started;
    private int stopped;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The flag is true only while a CameraMode is created, started or resumed. Pausing,
        // stopping or destroying it clears the flag, even though the activity may still exist in
        // the back stack.
        if(activity instanceof CameraMode)
            ClikiApplication.multishotActivity = true;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if(activity instanceof CameraMode)
            ClikiApplication.multishotActivity = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if(activity instanceof CameraMode)
            ClikiApplication.multishotActivity = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(activity instanceof CameraMode)
            ClikiApplication.multishotActivity = false;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if(activity instanceof CameraMode)
            ClikiApplication.multishotActivity = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if(activity instanceof CameraMode)
            ClikiApplication.multishotActivity = false;
    }
}
