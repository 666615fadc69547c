/*
 * Reads and writes string and int values in one fixed preference file, checks addresses against
 * Android's web URL pattern and drives the vibrator. The int and boolean helpers pass through to
 * Common, so values written here and there land in the same file whenever the file names match.
 * startVibrate keeps the Vibrator in a static field, and stopVibrate cancels it from there, so a
 * repeating pattern is stopped only after startVibrate has run.
 */
package com.telvibex.cliki.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.util.Patterns;

/**
 * Helpers for the app's fixed preference file ("cliki", the file the settings screens name),
 * URL checks and vibration. The boolean helpers take the file name and are Common's.
 */
public class Utils {

    private static final String PREF_FILE = "cliki";
    private static Vibrator vibrator;

    /**
     * Each call reopens the file by name; the string helpers write through this handle, while the
     * int helpers reach the same file through Common.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * An unset key reads as "".
     */
    public static String getPrefrences(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static void setPrefrences(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    /**
     * Like getPrefrences, but a lock state never set reads as "isLock": the button stays locked
     * until the first lock toggle stores "isUnLock".
     */
    public static String getPrefrencesLock(Context context, String key) {
        return getPrefs(context).getString(key, "isLock");
    }

    public static int getPrefrencesInt(Context context, String key) {
        return Common.getIntPrefrences(context, key, PREF_FILE);
    }

    public static void setPrefrencesInt(Context context, String key, int value) {
        Common.setIntPrefrences(context, key, value, PREF_FILE);
    }

    public static boolean getBooleanPrefrences(Context context, String key, String file) {
        return Common.getBooleanPrefrences(context, key, file);
    }

    public static void setBooleanPrefrences(Context context, String key, boolean value, String file) {
        Common.setBooleanPrefrences(context, key, value, file);
    }

    /**
     * A web address, with or without its http:// or https:// scheme.
     */
    public static boolean isValidUrl(String url) {
        return Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * repeat -1 vibrates once; 0 repeats until stopVibrate.
     */
    public static void startVibrate(Context context, int repeat) {
        // The application context is used, so the service lookup does not go through the calling
        // activity.
        vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern waits 0 ms, vibrates 500 ms and pauses 500 ms; repeat is the index to loop
        // back to, so 0 repeats the whole on-off cycle.
        if (vibrator != null)
            vibrator.vibrate(new long[]{0, 500, 500}, repeat);
    }

    /**
     * Stops the vibration startVibrate began; does nothing if none was started.
     */
    public static void stopVibrate() {
        // Only the vibrator from the latest startVibrate call is cancelled, and it stays in the
        // field after the cancel.
        if (vibrator != null)
            vibrator.cancel();
    }
}
