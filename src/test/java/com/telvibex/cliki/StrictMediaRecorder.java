package com.telvibex.cliki;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;

/**
 * MediaRecorder with a device's failures, for the tests of the recording error paths: prepare fails while the
 * microphone or camera is busy, start needs a prepared recorder, and stop throws when nothing was recorded (never
 * started, or stopped within 100 ms of its start, before a frame was written).
 */
@Implements(MediaRecorder.class)
public class StrictMediaRecorder extends ShadowMediaRecorder {
    public static boolean busy;
    private long startedAt;

    @Resetter
    public static void notBusy() {
        busy = false;
    }

    @Implementation
    protected void prepare() {
        if (busy)
            StrictMediaRecorder.<RuntimeException>raise(new IOException("busy"));
        super.prepare();
    }

    @Implementation
    protected void start() {
        if (getState() != STATE_PREPARED)
            throw new IllegalStateException("start in state " + getState());
        startedAt = SystemClock.uptimeMillis();
        super.start();
    }

    @Implementation
    protected void stop() {
        if (getState() != STATE_RECORDING || SystemClock.uptimeMillis() - startedAt < 100)
            throw new RuntimeException("stop failed.");
        super.stop();
    }

    // prepare's IOException, which the shadowed signature does not declare
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void raise(Throwable t) throws T {
        throw (T) t;
    }
}
