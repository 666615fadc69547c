/*
 * Reads and writes SharedPreferences values in a file the caller names, opened with MODE_PRIVATE,
 * and also shows messages, checks location providers, reads screen width and builds media file
 * paths. The alert dialog and the media file counter are static, so every caller in the process
 * shares them. A new dialog closes the previous one, and the counter keeps rising across calls for
 * as long as the process lives. Every write goes through apply(), so the new value is in memory at
 * once and reaches disk later.
 */
package com.telvibex.cliki.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

/**
 * Preference helpers that take the preference file name, plus dialog, location, screen and
 * media file helpers shared by the screens.
 */
public class Common {

    /**
     * The one dialog this class tracks; each showAlertDialog call replaces it and hideAlertDialog
     * sets it back to null.
     */
    private static AlertDialog alertDialog;
    /**
     * Appended to every media file name and never reset, so within one process run the files get
     * 1, 2, 3 and so on, whatever their type.
     */
    private static int mediaFileCount = 0;

    /**
     * Each call asks the context for the named file afresh; MODE_PRIVATE keeps the file to this
     * app.
     */
    private static SharedPreferences getPrefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * An unset key reads as false.
     */
    public static boolean getBooleanPrefrences(Context context, String key, String file) {
        return getPrefs(context, file).getBoolean(key, false);
    }

    public static void setBooleanPrefrences(Context context, String key, boolean value, String file) {
        // apply() returns before the write reaches disk, but a get made right after still sees the
        // new value.
        getPrefs(context, file).edit().putBoolean(key, value).apply();
    }

    /**
     * An unset key reads as 0.
     */
    public static int getIntPrefrences(Context context, String key, String file) {
        return getPrefs(context, file).getInt(key, 0);
    }

    public static void setIntPrefrences(Context context, String key, int value, String file) {
        getPrefs(context, file).edit().putInt(key, value).apply();
    }

    /**
     * An unset key reads as 0.
     */
    public static float getFloatPrefrences(Context context, String key, String file) {
        return getPrefs(context, file).getFloat(key, 0f);
    }

    public static void setFloatPrefrences(Context context, String key, float value, String file) {
        getPrefs(context, file).edit().putFloat(key, value).apply();
    }

    /**
     * Null when nothing is stored. The returned set must not be changed in place; save a new set
     * instead.
     */
    public static Set<String> getStringListPrefrences(Context context, String key, String file) {
        return getPrefs(context, file).getStringSet(key, null);
    }

    public static void setStringListPrefrences(Context context, String key, Set<String> value, String file) {
        getPrefs(context, file).edit().putStringSet(key, value).apply();
    }

    /**
     * With isToast the message shows as a short toast; otherwise as a dialog with an OK button,
     * which hideAlertDialog closes.
     */
    public static void showAlertDialog(Context context, String title, String message, boolean isToast) {
        if (isToast) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            return;
        }
        // Nothing is shown when the activity is already finishing, because the dialog's window
        // would be going away with it.
        if (context instanceof Activity && ((Activity) context).isFinishing())
            return;
        // Any earlier dialog is closed first, so the static field never loses track of a dialog
        // that is still showing.
        hideAlertDialog();
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The button only dismisses the dialog; the static field keeps pointing at it
                // until hideAlertDialog or the next show clears it.
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Closes the dialog that showAlertDialog opened, if it is still showing.
     */
    public static void hideAlertDialog() {
        // The catch keeps a dialog whose activity is already gone from failing the caller.
        try {
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when dismiss threw, so the next showAlertDialog starts from nothing.
        alertDialog = null;
    }

    /**
     * True while the GPS or the network location provider is on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough: with GPS off but network location on, the result is still
        // true.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static int getDeviceWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // The metrics follow the display's current rotation, so the width becomes the former
        // height after the screen turns.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * A new file in Pictures/Cliki of public external storage: type 1 an image (.jpg), 2 a video
     * (.mp4), 3 an audio recording (.mp3, in Cliki/Audio, where VoiceListActivity lists them).
     * Folders are made as needed; the time stamp and a running count keep names unique, even for
     * burst shots within one millisecond. Any other type gives null.
     */
    public static File getOutputMediaFile(int type) {
        String prefix;
        String extension;
        String folder = "Cliki";
        switch (type) {
            case 1:
                prefix = "IMG_";
                extension = ".jpg";
                break;
            case 2:
                prefix = "VID_";
                extension = ".mp4";
                break;
            case 3:
                prefix = "AUD_";
                extension = ".mp3";
                folder = "Cliki" + File.separator + "Audio";
                break;
            default:
                return null;
        }
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        // mkdirs also creates any missing parent folders, and its result is not checked; a failure
        // only shows when the caller writes to the returned file.
        if (!mediaStorageDir.exists())
            mediaStorageDir.mkdirs();
        // Year, month and day, then hours, minutes and seconds, then milliseconds; with the
        // running count, the fourth file of a run is named IMG_<stamp>_4.jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        // The lock makes the increment and the name building one step, so two threads calling in
        // the same millisecond never get the same count.
        synchronized (Common.class) {
            mediaFileCount++;
            return new File(mediaStorageDir, prefix + timeStamp + "_" + mediaFileCount + extension);
        }
    }
}
