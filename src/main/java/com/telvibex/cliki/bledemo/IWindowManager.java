/*
 * Declares methods that inject key, pointer and trackball events, each taking a sync flag,
 * alongside a nested Stub holding a static asInterface factory.
 */
package com.telvibex.cliki.bledemo;

import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;

public interface IWindowManager{

    public class Stub
    {
        public static IWindowManager asInterface(IBinder iBinder)
        {
            return null;
        }
    }

    boolean injectKeyEvent(KeyEvent event, boolean sync);

    boolean injectPointerEvent(MotionEvent event, boolean sync);

    boolean injectTrackballEvent(MotionEvent event, boolean sync);


}
