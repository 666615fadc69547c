package com.telvibex.cliki.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import com.telvibex.cliki.R;
import com.telvibex.cliki.pojo.MyClickActions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * Stores which action each button gesture triggers, plus the package name or URL some actions
 * need.
 */
public class MyClickPreferences {

    /**
     * These strings are the preference keys, so renaming one loses the choice already saved under
     * it.
     */
    public static final String SINGLE_MY_CLICK_ID = "1_click_at_home";
    public static final String LONG_MY_CLICK_ID = "long_click_at_home";
    public static final String DOUBLE_MY_CLICK_ID = "2_click_at_home";
    public static final String TRIPLE_CLICK_ID = "3_click_at_home";
    private static final String DOUBLE_MY_CLICK_PACKAGE = "2_click_at_home_package";
    private static final String LONG_MY_CLICK_AT_PACKAGE = "long_click_at_home_package";
    private static final String SINGLE_MY_CLICK_PACKAGE = "1_click_at_home_package";
    private static final String DOUBLE_MY_CLICK_URL = "2_click_at_home_url";
    private static final String SINGLE_MY_CLICK_URL = "1_click_at_home_url";
    private static final String LONG_MY_CLICK_AT_URL = "long_click_at_home_url";

    /**
     * These ids are stored as ints in preferences, so changing a value changes what saved choices
     * mean.
     */
    public static final int MUSIC_PLAY_PAUSE = 6;
    public static final int CAMERA_SINGLE_SHOT = 7;
    public static final int WAKIE_TAKIE = 8;
    public static final int TETHER_ALERT = 9;
    public static final int ACTIVATE_VOICE_COMMAND = 10;
    public static final int FLASH_LIGHT = 11;
    public static final int VOICE_RECORDER = 12;
    public static final int LAUNCH_WEB_PAGE_TASK_ID = 13;
    public static final int FIND_PHONE_TASK = 14;
    public static final int LOCK_BUTTON_ID = 15;
    public static final int SOS_ALERT_ID = 16;
    public static final int MUSIC_PLAY_NEXT = 17;
    public static final int CAMERA_MULTI_SHOT = 18;
    public static final int OPEN_APPLICATION = 5;

    private Context mContxt;
    private SharedPreferences mSharedPreference;

    public MyClickPreferences(Context context) {
        mContxt = context;
        mSharedPreference = context.getSharedPreferences(context.getString(R.string.my_click_preference_file_name), Context.MODE_PRIVATE);
    }

    /**
     * OPEN_APPLICATION is rejected here because it cannot work without a package name; use the
     * three-argument overload.
     */
    public void setEvent(String key, @AllowedOperations int operation) {
        if(operation == OPEN_APPLICATION) {
            throw new RuntimeException("Pass the package name to open. Use other overloaded method.");
        }
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putInt(key, operation);
        editor.apply();
    }

    /**
     * Data is saved only for OPEN_APPLICATION (as a package name) and LAUNCH_WEB_PAGE_TASK_ID (as
     * a URL). It is saved only for the single, double and long keys; the triple-click key keeps
     * just the operation id.
     */
    public void setEvent(String key, @AllowedOperations int operation, @NonNull String data) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putInt(key, operation);
        if(operation == OPEN_APPLICATION) {
            //If application is to be open, then data represent package name
            switch (key) {
                case SINGLE_MY_CLICK_ID:
                    editor.putString(SINGLE_MY_CLICK_PACKAGE, data);
                    break;
                case DOUBLE_MY_CLICK_ID:
                    editor.putString(DOUBLE_MY_CLICK_PACKAGE, data);
                    break;
                case LONG_MY_CLICK_ID:
                    editor.putString(LONG_MY_CLICK_AT_PACKAGE, data);
                    break;
            }
        } else if(operation == LAUNCH_WEB_PAGE_TASK_ID) {
            //If a web page is to be open, then data represent url
            switch (key) {
                case SINGLE_MY_CLICK_ID:
                    editor.putString(SINGLE_MY_CLICK_URL, data);
                    break;
                case DOUBLE_MY_CLICK_ID:
                    editor.putString(DOUBLE_MY_CLICK_URL, data);
                    break;
                case LONG_MY_CLICK_ID:
                    editor.putString(LONG_MY_CLICK_AT_URL, data);
                    break;
            }
        }
        editor.apply();
    }

    /**
     * Action used when nothing is stored for a key. Any key outside the four known ones falls back
     * to CAMERA_SINGLE_SHOT.
     */
    private int getDefaultEvents(String key) {
        int defVal;
        switch (key) {
            case SINGLE_MY_CLICK_ID:
                defVal = MUSIC_PLAY_PAUSE;
                break;
            case DOUBLE_MY_CLICK_ID:
                defVal = ACTIVATE_VOICE_COMMAND;
                break;
            case LONG_MY_CLICK_ID:
                defVal = FIND_PHONE_TASK;
                break;
            case TRIPLE_CLICK_ID:
                defVal = LOCK_BUTTON_ID;
                break;
            default:
                defVal = CAMERA_SINGLE_SHOT;
                break;
        }
        return defVal;
    }

    /**
     * Builds a fresh MyClickActions on every call, with the id, icon and label for the key's
     * action. LOCK_BUTTON_ID, the triple-click default, has no case below, so its icon and name
     * stay unset.
     */
    public MyClickActions getEvent(@MyClickOptionsKeys String key) {
        MyClickActions myClickActions = new MyClickActions();
        //Stored action for this key, or its default
        myClickActions.actionId = mSharedPreference.getInt(key, getDefaultEvents(key));
        switch (myClickActions.actionId) {
            case OPEN_APPLICATION:
                //Find application that is assigned
                switch (key) {
                    case SINGLE_MY_CLICK_ID:
                        myClickActions.packageName = mSharedPreference.getString(SINGLE_MY_CLICK_PACKAGE, null);
                        break;
                    case DOUBLE_MY_CLICK_ID:
                        myClickActions.packageName = mSharedPreference.getString(DOUBLE_MY_CLICK_PACKAGE, null);
                        break;
                    case LONG_MY_CLICK_ID:
                        myClickActions.packageName = mSharedPreference.getString(LONG_MY_CLICK_AT_PACKAGE, null);
                        break;
                }
                // If the stored package is no longer installed, packageName is reset to null and
                // icon and name stay unset, so callers should check packageName.
                try {
                    myClickActions.actionIcon = mContxt.getPackageManager().getApplicationIcon(myClickActions.packageName);
                    myClickActions.actionName = mContxt.getPackageManager().getApplicationLabel(mContxt.getPackageManager()
                            .getApplicationInfo(myClickActions.packageName, 0)).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    myClickActions.packageName = null;
                }
                break;
            case FIND_PHONE_TASK:
                myClickActions.actionIcon =  mContxt.getResources().getDrawable(R.drawable.ic_find_phone);
                myClickActions.actionName = "Find\nPhone";
                break;
            case LAUNCH_WEB_PAGE_TASK_ID:
                myClickActions.actionIcon =  mContxt.getResources().getDrawable(R.drawable.ic_web_task);
                myClickActions.actionName = "Launch Web Page";
                // When no URL is stored, the placeholder address is returned.
                switch (key) {
                    case SINGLE_MY_CLICK_ID:
                        myClickActions.url = mSharedPreference.getString(SINGLE_MY_CLICK_URL, "http://vendor.example");
                        break;
                    case DOUBLE_MY_CLICK_ID:
                        myClickActions.url = mSharedPreference.getString(DOUBLE_MY_CLICK_URL, "http://vendor.example");
                        break;
                    case LONG_MY_CLICK_ID:
                        myClickActions.url = mSharedPreference.getString(LONG_MY_CLICK_AT_URL, "http://vendor.example");
                        break;
                }
                break;

            case ACTIVATE_VOICE_COMMAND:
                myClickActions.actionIcon =  mContxt.getResources().getDrawable(R.drawable.voicecommandselected);
                myClickActions.actionName = "Activate Voice Command";
                break;
            case MUSIC_PLAY_PAUSE:
                myClickActions.actionIcon =  mContxt.getResources().getDrawable(R.drawable.ic_play_orange);
                myClickActions.actionName = "Music\nPlay/Pause";
                break;
            case MUSIC_PLAY_NEXT:
                myClickActions.actionIcon =  mContxt.getResources().getDrawable(R.drawable.ic_next_orange);
                myClickActions.actionName = "Music\nNext Song";
                break;
            case CAMERA_SINGLE_SHOT:
                myClickActions.actionIcon =  mContxt.getResources().getDrawable(R.drawable.ic_single);
                myClickActions.actionName = "Camera single shot";
                break;
            case CAMERA_MULTI_SHOT:
                myClickActions.actionIcon =  mContxt.getResources().getDrawable(R.drawable.ic_multi);
                myClickActions.actionName = "Camera multi shot";
                break;
            case WAKIE_TAKIE:
                myClickActions.actionIcon =  mContxt.getResources().getDrawable(R.drawable.walkitalkiselected);
                myClickActions.actionName = "Walike-Talkie";
                break;
            case TETHER_ALERT:
                myClickActions.actionIcon =  mContxt.getResources().getDrawable(R.drawable.ic_alert);
                myClickActions.actionName = "Alert Phone";
                break;
            case FLASH_LIGHT:
                myClickActions.actionIcon =  mContxt.getResources().getDrawable(R.drawable.tourchselected);
                myClickActions.actionName = "Flashlight ON/OFF";
                break;
            case VOICE_RECORDER:
                myClickActions.actionIcon =  mContxt.getResources().getDrawable(R.drawable.micselected);
                myClickActions.actionName = "Voice Recorder\nStart/Pause";
                break;
            case SOS_ALERT_ID:
                myClickActions.actionIcon =  mContxt.getResources().getDrawable(R.drawable.sos);
                myClickActions.actionName = "SOS";
                break;
        }
        return myClickActions;
    }

    /**
     * The only tasks offered for selection, built as new objects on every call.
     */
    public static ArrayList<MyClickActions> getTasks(Context context) {
        ArrayList<MyClickActions> tasks = new ArrayList<>();
        MyClickActions myClickActions = new MyClickActions();
        myClickActions.actionName = "Launch Web Page";
        myClickActions.actionId = LAUNCH_WEB_PAGE_TASK_ID;
        myClickActions.actionIcon =  context.getResources().getDrawable(R.drawable.ic_web_task);
        tasks.add(myClickActions);

        myClickActions = new MyClickActions();
        myClickActions.actionName = "Find Phone";
        myClickActions.actionId = FIND_PHONE_TASK;
        myClickActions.actionIcon =  context.getResources().getDrawable(R.drawable.ic_find_phone);
        tasks.add(myClickActions);

        return tasks;
    }

    /**
     * SOURCE retention means these annotations are checked by lint only and are not enforced at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value = {SINGLE_MY_CLICK_ID, LONG_MY_CLICK_ID, DOUBLE_MY_CLICK_ID, TRIPLE_CLICK_ID})
    public @interface MyClickOptionsKeys {}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {MUSIC_PLAY_PAUSE, CAMERA_SINGLE_SHOT, CAMERA_MULTI_SHOT, WAKIE_TAKIE, TETHER_ALERT,
            ACTIVATE_VOICE_COMMAND, FLASH_LIGHT, VOICE_RECORDER, LAUNCH_WEB_PAGE_TASK_ID, FIND_PHONE_TASK, OPEN_APPLICATION, LOCK_BUTTON_ID, SOS_ALERT_ID, MUSIC_PLAY_NEXT})
    public @interface AllowedOperations {}
}
