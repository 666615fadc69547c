/*
 * Reads two boolean flags from the "cliki" file, both false when never set. Auto lock starts the
 * application's waiter thread before anything else. Show splash decides whether PairingAct opens
 * at once or after the icon has been shown for 1.5 seconds. Either way this screen finishes after
 * starting PairingAct, so back does not return to it.
 */
package com.telvibex.cliki.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.telvibex.cliki.ClikiApplication;
import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.Utils;

/*
 * Launcher: shows the app icon briefly when "show splash" is on, starts the auto-lock waiter when
 * auto lock is on, then opens the pairing screen.
 */
public class SplashActivity extends Activity {

    /**
     * How long the icon stays up, in milliseconds.
     */
    private static final int SPLASH_TIME = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Utils.getBooleanPrefrences(this, getString(R.string.prefAutoLock), "cliki"))
            ((ClikiApplication) getApplication()).startThread(this);

        if (!Utils.getBooleanPrefrences(this, getString(R.string.prefShowSplash), "cliki")) {
            openPairing();
            return;
        }
        ImageView icon = new ImageView(this);
        icon.setImageResource(R.drawable.ic_launcher);
        setContentView(icon);
        // The handler is built on the main thread, so openPairing runs there after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openPairing();
            }
        }, SPLASH_TIME);
    }

    private void openPairing() {
        startActivity(new Intent(this, PairingAct.class));
        finish();
    }
}
