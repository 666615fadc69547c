/*
 * Stand-in for Fabric's SDK starter (a crash-reporting service that is not served here).
 * It starts nothing and sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * The body is empty and nothing is returned, unlike the real one.
     */
    public static void with(Context context, Object... kits) {
    }
}
