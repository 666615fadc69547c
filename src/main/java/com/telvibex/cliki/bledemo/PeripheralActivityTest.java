/*
 * Runs the main screen that links one saved Bluetooth LE button to a set of phone actions chosen
 * by turning a circular dial. A static BleWrapper holds the link and reports back through the ui*
 * callbacks. When services arrive, a BleButton is created with mDeviceListener as its listener,
 * and uiGotNotification feeds it each notified value. The listener's click, double, triple and
 * long-press events pass a lock check and a 700 ms debounce, then reach handlers that dispatch on
 * the AppconfigMain mode flags set from the dial in CheckSelected and uiAvailableServices. Shared
 * preferences ("Lock", "DeviceAddress", "Connect", the tether keys) and static flags on the
 * camera, flash and music services carry state between this screen and those components. The usual
 * order is onCreate and init, then onResume connecting, then uiDeviceConnected, then
 * uiAvailableServices writing settings, then uiSuccessfulWrite reading them back.
 */
package com.telvibex.cliki.bledemo;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvibex.cliki.ClikiApplication;
import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.Common;
import com.telvibex.cliki.Utils.MyClickPreferences;
import com.telvibex.cliki.Utils.Utils;
import com.telvibex.cliki.activity.CameraMode;
import com.telvibex.cliki.activity.HelpActivity;
import com.telvibex.cliki.activity.SOSActiveAct;
import com.telvibex.cliki.activity.SettingActivity;
import com.telvibex.cliki.activity.TetherAlertAct;
import com.telvibex.cliki.pojo.MyClickActions;
import com.telvibex.cliki.service.BackgroundMusicService;
import com.telvibex.cliki.service.CameraService;
import com.telvibex.cliki.service.FlashService;
import com.leon.assistivetouch.main.util.MemoryCache;
import com.szugyi.circlemenu.view.CircleImageView;
import com.szugyi.circlemenu.view.CircleLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Main screen: connects to the saved button and maps its clicks to the mode
 * selected on the circle menu.
 */

@SuppressWarnings("deprecation")
public class PeripheralActivityTest extends AppCompatActivity implements BleWrapperUiCallbacks, CircleLayout.OnItemSelectedListener, CircleLayout.OnItemClickListener, CircleLayout.OnRotationFinishedListener, CircleLayout.OnCenterClickListener, View.OnClickListener,TextToSpeech.OnInitListener {
    
    private static final String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
    private static final String AUDIO_RECORDER_FILE_EXT_MP4 = ".mp3";
    /**
     * Folder under the external storage root that getFilename creates when it does not exist yet.
     */
    private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
    private static final String TAG = "MainActivity";
    /**
     * Set to this activity in onCreate before anything reads it; the button handlers, the lock
     * checks and every preference helper call use it, so they rely on onCreate having run.
     */
    Context context;
    /**
     * Request code sent with the enable-Bluetooth prompt in onRotationFinished; onActivityResult
     * acts only on SPEECH_REQUEST_CODE, so this result goes straight to the superclass.
     */
    private static final int ENABLE_BT_REQUEST_ID = 101;
    /**
     * Intent extra keys; onCreate reads only the name and RSSI extras and takes the address from
     * the saved "DeviceAddress" preference instead.
     */
    public static final String EXTRAS_DEVICE_NAME = "BLE_DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "BLE_DEVICE_ADDRESS";
    public static final String EXTRAS_DEVICE_RSSI = "BLE_DEVICE_RSSI";
    /**
     * Static, so one wrapper and its link outlive this activity instance: onResume builds it only
     * when it is null and otherwise repoints its callbacks with setParent, and onRotationFinished
     * also builds it when it is null.
     */
    public static BleWrapper mBleWrapper=null;
    /**
     * Process-wide flags. settingsTether holds the tether setting loaded in onCreate. The two SOS
     * flags record whether an SOS screen was started by a triple click or by a long press, and
     * every cancel path clears both. isTripleClickPhonerunning decides whether the next triple
     * click opens or finishes TetherAlertAct.
     */
    public static boolean settingsTether = false, isTripleClickSOSrunning = false, isLongPressSOSrunning = false, isTripleClickPhonerunning = false;
    public static boolean isMusicrunning = false;

    /**
     * Level shown in mListView, which decides what listClickListener does: all services, then one
     * service's characteristics, then one characteristic's details.
     */
    public enum ListType {
        GATT_SERVICES,
        GATT_CHARACTERISTICS,
        GATT_CHARACTERISTIC_DETAILS
    }

    /**
     * Created lazily in onResume for this screen, whose inflater they keep.
     */
    private ServicesListAdapter mServicesListAdapter = null;
    private CharacteristicsListAdapter mCharacteristicsListAdapter = null;
    private CharacteristicDetailsAdapter mCharDetailsAdapter = null;

    private String mDeviceName;
    private String mDeviceAddress;
    private  String mDeviceRSSI;

    private TextView mDeviceNameView;
    private TextView mDeviceAddressView;
    private TextView mDeviceRssiView;
    private TextView mDeviceStatus;
    private TextView mDeviceValue;
    private TextView mHeaderTitle;
    private TextView mHeaderBackButton;
    private ListView mListView;
    /**
     * Header row inflated in onCreate before init, because init looks up the title and back button
     * inside it; adding it to mListView shifts every list position by one.
     */
    private View mListViewHeader;
    private ProgressDialog progressDialog;
    ImageView imgSetting,imgInfo,imgBluetooth,imgHome,imgTether,imgLock,imgCenterMenu,imgCenterMenuText,imgMusic;
    ImageView ivMusicIcon,ivInfo;
    /**
     * Nine bars of the tether strength meter; uiNewRssiAvailable paints them and
     * uiDeviceDisconnected blacks them out, in both cases only while the tether mode flag is set.
     */
    private View  signal1,signal2,signal3,signal4,signal5,signal6,signal7,signal8,signal9;
    private CircleLayout circleMenu;
    private TextView selectedTextView;
    /**
     * Set on connect and cleared on disconnect; uiAvailableServices sets it back to null when the
     * device lacks the button's service, so a non-null value means notifications, reads and writes
     * can be routed to the button.
     */
    public BleButton mBleButton;
    private RelativeLayout relTether;
    RelativeLayout flashPreview;
    /**
     * Read once in onCreate from the package manager; CheckSelected refuses the flash mode when it
     * is false.
     */
    private boolean hasFlash;
    Button button;
    /**
     * Blink stage used by FlashStrobe: 0 turns the flash on steady, 1 gives one toggle after a
     * second, 2 a toggle every second, 3 a toggle every half second, and anything above 3 wraps to
     * 0. Double click advances it, startTether forces 2 and CheckSelected resets it to 0.
     */
    int countFlash = 0;

    /**
     * Held only by getCamera; the camera modes and onDestroy stop its preview and release it
     * first, since android.hardware.Camera can be opened by only one holder at a time.
     */
    private Camera camera;


    /**
     * Preview surface that getCamera attaches to flashPreview on newer API levels.
     */
    private SurfaceView sv;
    private SurfaceHolder sh;

    /**
     * clicked is the debounce flag: it is set when a button event is handled and cleared 700 ms
     * later by preventDoubleClick, and events arriving while it is set are dropped. recording is
     * true from the start of startOrStopRecording until stopRecording or a failed delayed start.
     */
    private boolean clicked = false, recording;
    /**
     * Counts settings writes only for the log output in uiAvailableServices.
     */
    private int writeCount = 0;

    // text to speech
    private TextToSpeech tts;
    /**
     * Request code matched in onActivityResult to read speech recognition results.
     */
    private int SPEECH_REQUEST_CODE = 1234;

    private ListType mListType = ListType.GATT_SERVICES;

    private boolean isButtonConnected = false;
    /**
     * Non-null from setup in startOrStopRecording until stopRecording or a failed start releases
     * it; the delayed start tests it for null to learn that stopRecording already ran.
     */
    private MediaRecorder recorder = null;
    private File audioFile;
    /**
     * Index into both output_formats and file_exts, keeping the container and the extension
     * paired; at 0 it picks MPEG_4 and file_exts[0].
     */
    private int currentFormat = 0;
    private int[] output_formats = {MediaRecorder.OutputFormat.MPEG_4,
            MediaRecorder.OutputFormat.THREE_GPP};
    private String[] file_exts = {AUDIO_RECORDER_FILE_EXT_MP4,
            AUDIO_RECORDER_FILE_EXT_3GP};
    /**
     * Taps on the center dial counted by onCenterClick; singleClick, doubleClick, tripleClick and
     * onLongClick reset it to 0, so later delayed checks find nothing to do.
     */
    int count = 0;
    /**
     * isFlashOn records whether turnOnFlash started FlashService, and both toggles test it so a
     * repeated on or off sends nothing. paused is false after onResume and true after a camera
     * mode or onDestroy releases the camera; prompts use it to choose a toast or a dialog, and
     * lockButton skips its icon refresh while it is true.
     */
    private boolean isFlashOn = false,  paused = false;


    /**
     * Receives the button's events once uiAvailableServices registers it on mBleButton; every
     * handler posts its work with runOnUiThread, so views, dialogs and toasts are only touched on
     * the UI thread.
     */
    private BleDeviceListener mDeviceListener = new BleDeviceListener() {

        @Override
        public void onButtonPressed(BluetoothDevice device) {
            // Press and release carry no action of their own; the click, double, triple and
            // long-press events drive the behaviour.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onButtonReleased(BluetoothDevice device) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onButtonClicked(BluetoothDevice device) {
            System.out.println("device" + device);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A button event proves the link is answering, so a waiting connect or write
                    // dialog is closed first; dismiss can throw once the window is gone, hence the
                    // catch.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    System.out.println("lock or unlock click : " + Utils.getPrefrencesLock(context, "Lock"));
                    // Only the exact stored string "isUnLock" counts as unlocked; any other value
                    // takes the locked branch, which shows a toast and plays the locked cue
                    // instead of acting.
                    if (Utils.getPrefrencesLock(context, "Lock").equals("isUnLock")) {
                        ((ClikiApplication)getApplication()).touch();
                        System.out.println("click status" + clicked);
                        // A second event inside the 700 ms window is dropped; preventDoubleClick
                        // sets the flag again and schedules its clear.
                        if (!clicked) {
                            clicked = true;
                            singleClick();
                            preventDoubleClick();
                        }
                    } else {
                        showAlertDialog("", "Button is locked. Tripple click button to unlock.", true, null);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        // The locked cue is played as the sound of an otherwise empty notification
                        // built from a raw resource URI; reusing id 12345 makes repeated locked
                        // presses replace the same notification.
                        String path = "android.resource://" + context.getPackageName() + "/2131034120";
                        builder.setSound(Uri.parse(path));
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.notify(12345, builder.build());
                    }
                }

            });
        }

        @Override
        public void onButtonDoubleClicked(BluetoothDevice device) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    System.out.println("Double click");


                    // Same lock gate and debounce as a single click, but the event is routed to
                    // doubleClick.
                    if (Utils.getPrefrencesLock(context, "Lock").equals("isUnLock")) {
                        ((ClikiApplication)getApplication()).touch();
                        if (!clicked) {
                            clicked = true;
                            doubleClick();
                            preventDoubleClick();
                        }
                    } else {
                        showAlertDialog("", "Button is locked. Tripple click button to unlock.", true, null);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        String path = "android.resource://" + context.getPackageName() + "/2131034120";
                        builder.setSound(Uri.parse(path));
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.notify(12345, builder.build());
                    }
                }

            });
        }

        @Override
        public void onButtonTripleClicked(BluetoothDevice device) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                    // triple click works even while the button is locked
                    if (!clicked) {
                        clicked = true;
                        // tripleClick runs the stored "3_click_at_home" action, which is where
                        // lockButton toggles the lock, so skipping the lock gate here is what lets
                        // a locked button be unlocked.
                        tripleClick();
                        preventDoubleClick();
                    }

                }
            });
        }

        @Override
        public void onButtonLongPressed(BluetoothDevice device) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                    // A long press takes the same lock gate and debounce, so a second long press
                    // within 700 ms is ignored; the release has its own handler below.
                    if (Utils.getPrefrencesLock(context, "Lock").equals("isUnLock")) {
                        ((ClikiApplication)getApplication()).touch();
                        if (!clicked) {
                            clicked = true;
                            onLongClick();
                            preventDoubleClick();
                        }
                    } else {
                        showAlertDialog("", "Button is locked. Tripple click button to unlock.", true, null);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        String path = "android.resource://" + context.getPackageName() + "/2131034120";
                        builder.setSound(Uri.parse(path));
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.notify(12345, builder.build());
                    }
                }

            });
        }

        @Override
        public void onButtonLongReleased(BluetoothDevice device) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The release does not test clicked, so it reaches onLongRelease even inside
                    // the window its own long press opened; PTT key-up, tether stop and the end of
                    // a camera burst therefore always follow their start.
                    if (Utils.getPrefrencesLock(context, "Lock").equals("isUnLock")) {
                        onLongRelease();
                        preventDoubleClick();
                    } else {
                        showAlertDialog("", "Button is locked. Tripple click button to unlock.", true, null);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        String path = "android.resource://" + context.getPackageName() + "/2131034120";
                        builder.setSound(Uri.parse(path));
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.notify(12345, builder.build());
                    }
                }

            });
        }

    };
    /**
     * Last address text built by getAddressFromLocation and appended to each outgoing SMS.
     */
    String result;
    /**
     * Each entry is split on commas and field 1 is used as the phone number by
     * getAddressFromLocation.
     */
    ArrayList<String> contactsList = new ArrayList<String>();
    Runtime r;
    /**
     * Drives flash blinking through MyTimerTask; null means no blink is scheduled, which the flash
     * click handlers use to tell a blinking flash from a steady one.
     */
    Timer timer;
    /**
     * Set before any path that shuts the flash off so FlashStrobe takes its stop branch; cleared
     * when a click or the tether alarm starts the flash.
     */
    private boolean stop = false;
    MyTimerTask myTimerTask;
    String message;
    /**
     * Navigates the GATT browser. Position 0 is the header added in onCreate, so pos is the row
     * index minus one and a negative pos means the header, which acts as a back button, was
     * tapped.
     */
    private AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int pos = position - 1;
            // A header tap goes up one level: from characteristics the cached services are shown
            // again, from details the wrapper is asked again for the cached service's
            // characteristics, and at the services level nothing happens.
            if (pos < 0) {
                if (mListType.equals(ListType.GATT_SERVICES)) {
                    // no parent can be navigated to
                } else
                    if (mListType.equals(ListType.GATT_CHARACTERISTICS)) {
                    uiAvailableServices(mBleWrapper.getGatt(), mBleWrapper.getDevice(), mBleWrapper.getCachedServices());
                    mCharacteristicsListAdapter.clearList();
                } else
                        if (mListType.equals(ListType.GATT_CHARACTERISTIC_DETAILS)) {
                    mBleWrapper.getCharacteristicsForService(mBleWrapper.getCachedService());
                    mCharDetailsAdapter.clearCharacteristic();
                }
                return;
            }

            // Example: tapping the fourth list row gives position 3 and pos 2, the third service,
            // whose characteristics are then requested from the wrapper; in the details view a row
            // tap does nothing.
            if (mListType.equals(ListType.GATT_SERVICES)) {
                BluetoothGattService service = mServicesListAdapter.getService(pos);
                mBleWrapper.getCharacteristicsForService(service);
            } else
                    if (mListType.equals(ListType.GATT_CHARACTERISTICS)) {
                BluetoothGattCharacteristic ch = mCharacteristicsListAdapter.getCharacteristic(pos);
                uiCharacteristicsDetails(mBleWrapper.getGatt(), mBleWrapper.getDevice(), mBleWrapper.getCachedService(), ch);
            }
        }
    };


    private BluetoothAdapter mBluetoothAdapter;

    BluetoothHeadset mBluetoothHeadset;

    /**
     * Keeps the headset profile proxy while the system profile service is connected and drops it
     * when that service disconnects.
     */
    private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = null;
            }
        }
    };
    private NotificationManager manager;

    @Override
    public void onClick(View v) {

        // Settings and help open their screens; the dial button counts as a center tap and goes
        // through the same tap counting as onCenterClick.
        switch (v.getId()) {

            case R.id.imgSetting:
                Intent inSetting = new Intent(getApplicationContext(), SettingActivity.class);
                startActivity(inSetting);
                break;

            case R.id.imginfo:
                Intent ininfo = new Intent(getApplicationContext(), HelpActivity.class);
                startActivity(ininfo);
                break;
            case R.id.dial_click_btn:
                onCenterClick();
                break;
            default:
                break;
        }
    }

    /**
     * The engine status is ignored; tts is only used to say that nothing was heard in
     * onActivityResult.
     */
    @Override
    public void onInit(int status) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_test);

        context = this;
        // The progress dialog cannot be cancelled by the user; it closes only through button
        // events, write results, a disconnect, writeSettings or the 5 s timeout in
        // timerDelayRemoveDialog.
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // The engine reports readiness through onInit on this activity.
        tts = new TextToSpeech(this, this);
        System.out.println("boolean data PTT : " + AppconfigMain.isPtt + " Voice record : " + AppconfigMain.isVoiceRecord + " SOS : " + AppconfigMain.isSOS + " GNOW : " + AppconfigMain.isGoogleNow + " Flsh : " + AppconfigMain.isFlashLight + " Camera : " + AppconfigMain.isCamera + " Music : " + AppconfigMain.isMusic + " Tether : " + AppconfigMain.isTether);


        // Must come before init, which reads the header's title and back button views.
        mListViewHeader = getLayoutInflater().inflate(R.layout.peripheral_list_services_header, null, false);

        // settingsTether takes the stored tether value only when the tether settings preference is
        // set; otherwise it is false.
        if (Common.getBooleanPrefrences(this, getString(R.string.prefTetherSettings), "cliki"))
            settingsTether = Common.getBooleanPrefrences(this, getString(R.string.prefTether), "cliki");
        else
            settingsTether = false;
        init();

        final Intent intent = getIntent();
        mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
        // The address comes from the preference written by each successful connect, so a later
        // launch reconnects to the last button seen.
        mDeviceAddress = Utils.getPrefrences(context, "DeviceAddress");

        // A missing RSSI extra shows as "0 db".
        mDeviceRSSI = intent.getIntExtra(EXTRAS_DEVICE_RSSI, 0) + " db";
        mDeviceNameView.setText(mDeviceName);
        mDeviceAddressView.setText(mDeviceAddress);
        mDeviceRssiView.setText(mDeviceRSSI);

        // populate list for the first time
        mListView.addHeaderView(mListViewHeader);
        mListView.setOnItemClickListener(listClickListener);

        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        if (timer != null)
            timer.cancel();


        System.out.println("Lock status" + Utils.getPrefrencesLock(context, "Lock"));
        // When locked, every mode flag is cleared, so no mode is active until uiAvailableServices
        // or CheckSelected sets one.
        if (Utils.getPrefrences(context, "Lock").equals("isLock")) {
            AppconfigMain.isMusic = false;
            AppconfigMain.isCamera = false;
            AppconfigMain.isTether = false;
            AppconfigMain.isFlashLight = false;
            AppconfigMain.isGoogleNow = false;
            AppconfigMain.isPtt = false;
            AppconfigMain.isSOS = false;
            AppconfigMain.isVoiceRecord = false;
            AppconfigMain.isMyClick = false;
        }
        // Item selection, item clicks, rotation end and center taps of the dial are all routed
        // back to this activity.
        circleMenu = (CircleLayout) findViewById(R.id.main_circle_layout);
        circleMenu.setOnItemSelectedListener(this);
        circleMenu.setOnItemClickListener(this);
        circleMenu.setOnItemSelectedListener(this);
        circleMenu.setOnRotationFinishedListener(this);

        circleMenu.setOnCenterClickListener(this);
        findViewById(R.id.dial_click_btn).setOnClickListener(this);


        selectedTextView = (TextView) findViewById(R.id.main_selected_textView);

        // Restores the dial angle saved in onRotationFinished.
        circleMenu.setAngle(Common.getFloatPrefrences(this, getString(R.string.prefangle), "cliki"));

        // When the tether is not enabled in settings but the restored dial rests on Tether, the
        // tether preference is forced on and the tether icon follows the stored value.
        if (!settingsTether && ((CircleImageView) circleMenu.getSelectedItem()).getName().equalsIgnoreCase(Tether)) {
            Common.setBooleanPrefrences(this, getString(R.string.prefTether), true, "cliki");
            if (Common.getBooleanPrefrences(this, getString(R.string.prefTether), "cliki"))
                imgTether.setImageResource(R.drawable.typeon);
            else
                imgTether.setImageResource(R.drawable.type);

        }

        // Bound here, after init, unlike the other icons.
        imgMusic = (ImageView) findViewById(R.id.main_cloud_image);

    }

    private boolean cameraSet = false;

    /**
     * Binds views and click listeners and sets the lock and tether icons from preferences; it
     * reads views inside mListViewHeader, so it must run after that header is inflated.
     */
    private void init() {


        flashPreview = (RelativeLayout) findViewById(R.id.flash_preview);
        mDeviceNameView = (TextView) findViewById(R.id.peripheral_name);
        mDeviceAddressView = (TextView) findViewById(R.id.peripheral_address);
        mDeviceRssiView = (TextView) findViewById(R.id.peripheral_rssi);
        mDeviceStatus = (TextView) findViewById(R.id.peripheral_status);

        mDeviceValue = (TextView) findViewById(R.id.peripheral_value);

        //To Show list of services and which are retrieved from services
        mListView = (ListView) findViewById(R.id.listView);

        //Title of Page
        mHeaderTitle = (TextView) mListViewHeader.findViewById(R.id.peripheral_service_list_title);
        mHeaderBackButton = (TextView) mListViewHeader.findViewById(R.id.peripheral_list_service_back);

        //Home menu icons
        imgSetting = (ImageView) findViewById(R.id.imgSetting);
        imgInfo = (ImageView) findViewById(R.id.imginfo);
        imgBluetooth = (ImageView) findViewById(R.id.imgBluetooth);
        imgHome = (ImageView) findViewById(R.id.imgHome);
        imgTether = (ImageView) findViewById(R.id.imgTether);
        imgLock = (ImageView) findViewById(R.id.imgLock);
        imgCenterMenu = (ImageView) findViewById(R.id.imgCenterMenu);
        imgCenterMenuText = (ImageView) findViewById(R.id.imgCenterMenuText);
        imgCenterMenuText.setOnClickListener(this);

        ivMusicIcon = (ImageView) findViewById(R.id.main_calendar_image);

        // Panel shown only in tether mode, holding the signal bars.
        relTether = (RelativeLayout) findViewById(R.id.relTether);
        //circle menu signal
        signal1 = findViewById(R.id.signal1);
        signal2 = findViewById(R.id.signal2);
        signal3 = findViewById(R.id.signal3);
        signal4 = findViewById(R.id.signal4);
        signal5 = findViewById(R.id.signal5);
        signal6 = findViewById(R.id.signal6);
        signal7 = findViewById(R.id.signal7);
        signal8 = findViewById(R.id.signal8);
        signal9 = findViewById(R.id.signal9);
        ivInfo = (ImageView) findViewById(R.id.main_activity_iv_info);
        //Define click listener
        imgSetting.setOnClickListener(this);
        imgInfo.setOnClickListener(this);
        imgHome.setOnClickListener(this);
        imgTether.setOnClickListener(this);
        imgLock.setOnClickListener(this);

        // The lock icon follows prefAutoLock, not the "Lock" preference that lockButton toggles.
        if (Common.getBooleanPrefrences(this, getString(R.string.prefAutoLock), "cliki"))
            imgLock.setImageResource(R.drawable.lockon);
        else
            imgLock.setImageResource(R.drawable.lock);

        if (Common.getBooleanPrefrences(this, getString(R.string.prefTether), "cliki"))
            imgTether.setImageResource(R.drawable.typeon);
        else
            imgTether.setImageResource(R.drawable.type);
    }


    /**
     * Opens the camera once and, on API levels above LOLLIPOP, adds a transparent SurfaceView on
     * top of flashPreview and binds the camera preview to it when the surface is created.
     */
    private void getCamera() {
        if (camera == null) {
            try {
                // If open throws, camera and params stay unset and only a log entry is written;
                // the surface callback's own catch absorbs the later failure.
                camera = android.hardware.Camera.open();

                 params = camera.getParameters();

            } catch (RuntimeException e) {
                Log.e("Failed to Open Camera: ", e.getMessage());

            }

            // SDK_INT above LOLLIPOP means API 22 and up; lower levels only log and add no
            // surface.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                sv = new SurfaceView(this);
                sh = sv.getHolder();
                sv.setZOrderOnTop(true);
                sh.setFormat(PixelFormat.TRANSPARENT);
                sh.addCallback(new SurfaceHolder.Callback() {

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {

                    }

                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        try {
                            camera.setPreviewDisplay(holder);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                               int height) {

                    }
                });

                // The surface must be in the view tree for surfaceCreated to fire and the preview
                // to be bound.
                flashPreview.addView(sv);
            }else {
                Log.d("TAG", "==== get Camera from service failed");
            }

        }

    }

    // Turning on flash
    public synchronized void turnOnFlash() {

        // Starts FlashService by explicit class name after setting its static flashOn, so the
        // service can read the requested state when it starts; isFlashOn stops a second start
        // while the flash is on. Synchronized together with turnOffFlash, so an on request and an
        // off request never interleave.
        try {
            if (!isFlashOn) {
                Intent flash = new Intent(
                        Intent.ACTION_MAIN);
                flash.setClassName("com.telvibex.cliki",
                        "com.telvibex.cliki.service.FlashService");
                FlashService.flashOn = true;
                startService(flash);

                isFlashOn = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Turning off flash
    private synchronized void turnOffFlash() {
        // Stops FlashService and clears isFlashOn. If stopping throws, the state is reset anyway
        // and blinking is halted with stop set, so the next click starts from off.
        try {
            if (isFlashOn) {
                Intent flash = new Intent(
                        Intent.ACTION_MAIN);
                flash.setClassName("com.telvibex.cliki",
                        "com.telvibex.cliki.service.FlashService");
                FlashService.flashOn = false;
                stopService(flash);
                isFlashOn = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            isFlashOn = false;
            stop = true;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Camera parameters read once in getCamera.
     */
    Camera.Parameters params;

    @Override
    public void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device) {

        // A fresh BleButton is made for each connection; its listener is attached later in
        // uiAvailableServices, once the services are known.
        mBleButton = new BleButton(device, mHandler);
        Common.hideAlertDialog();
        // Saving the address here is what lets onResume and the Connect menu item reach the same
        // button later.
        Utils.setPrefrences(context, "DeviceAddress", device.getAddress());


        // A reconnect silences the tether alarm: the music service and vibration started by
        // startTether are stopped.
        stopService(new Intent(this, BackgroundMusicService.class));
        Utils.stopVibrate();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imgBluetooth.setImageResource(R.drawable.bluetoothon);

                mDeviceStatus.setText("connected");
                // The tether icon follows the stored tether preference.
                if (Common.getBooleanPrefrences(PeripheralActivityTest.this, getString(R.string.prefTether), "cliki"))
                    imgTether.setImageResource(R.drawable.typeon);
                else
                    imgTether.setImageResource(R.drawable.type);

                System.out.println("boolean data Main Music: " + AppconfigMain.isPtt + " Voice record : " + AppconfigMain.isVoiceRecord + " SOS : " + AppconfigMain.isSOS + " GNOW : " + AppconfigMain.isGoogleNow + " Flsh : " + AppconfigMain.isFlashLight + " Camera : " + AppconfigMain.isCamera + " Music : " + AppconfigMain.isMusic + " Tether : " + AppconfigMain.isTether);
                // Rebuilds the options menu so Connect is hidden and Disconnect shown.
                invalidateOptionsMenu();
            }

        });
    }

    @Override
    public void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
        // Clearing the button makes notifications, write follow-ups and the settings check in
        // uiNewValueForCharacteristic skip until the next connect.
        mBleButton = null;
        //update ui
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imgBluetooth.setImageResource(R.drawable.bluetooth);
                // The meter is blacked out only in tether mode, matching when uiNewRssiAvailable
                // paints it.
                if (AppconfigMain.isTether) {
                    signal1.setBackgroundColor(Color.BLACK);
                    signal2.setBackgroundColor(Color.BLACK);
                    signal3.setBackgroundColor(Color.BLACK);
                    signal4.setBackgroundColor(Color.BLACK);
                    signal5.setBackgroundColor(Color.BLACK);
                    signal6.setBackgroundColor(Color.BLACK);
                    signal7.setBackgroundColor(Color.BLACK);
                    signal8.setBackgroundColor(Color.BLACK);
                    signal9.setBackgroundColor(Color.BLACK);
                }

                Common.showAlertDialog(PeripheralActivityTest.this, "", "CLIKI button not connected. Click button to reconnect.", true);

                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mDeviceStatus.setText("disconnected");
                // The three adapters are created in onResume, before the connect call made there,
                // so they exist by the time a disconnect is reported.
                mServicesListAdapter.clearList();
                mCharacteristicsListAdapter.clearList();
                mCharDetailsAdapter.clearCharacteristic();

                invalidateOptionsMenu();

                mHeaderTitle.setText("");
                mHeaderBackButton.setVisibility(View.INVISIBLE);
                // The browser returns to the services level with an empty list.
                mListType = ListType.GATT_SERVICES;
                // re-populate the list
                mListView.setAdapter(mServicesListAdapter);

            }

        });
    }

    @Override
    public void uiNewRssiAvailable(BluetoothGatt gatt, BluetoothDevice device,
                                   final int rssi) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The raw RSSI value is shown as text in every mode.
                mDeviceRSSI = rssi + " db";
                mDeviceRssiView.setText(mDeviceRSSI);


                // Only tether mode uses the meter: all bars are blacked out first, then the band
                // lights a prefix of them, so bars from an earlier, stronger reading never stay
                // lit.
                if (AppconfigMain.isTether) {

                    signal1.setBackgroundColor(Color.BLACK);
                    signal2.setBackgroundColor(Color.BLACK);
                    signal3.setBackgroundColor(Color.BLACK);
                    signal4.setBackgroundColor(Color.BLACK);
                    signal5.setBackgroundColor(Color.BLACK);
                    signal6.setBackgroundColor(Color.BLACK);
                    signal7.setBackgroundColor(Color.BLACK);
                    signal8.setBackgroundColor(Color.BLACK);
                    signal9.setBackgroundColor(Color.BLACK);
                    // Bands use the absolute value: 75 or more lights one bar, 71 to 74 two, 69 to
                    // 70 three, 67 to 68 four, 56 to 66 five, 51 to 55 six, 45 to 50 eight and 44
                    // or less all nine. Example: rssi -72 gives 72, the 71 to 74 band, so bars 1
                    // and 2 turn red and bars 3 to 9 stay black.
                    if (Math.abs(rssi) >= 75) {
                        signal1.setBackgroundColor(Color.RED);
                    } else if (Math.abs(rssi) > 70 && Math.abs(rssi) <= 74) {
                        signal1.setBackgroundColor(Color.RED);
                        signal2.setBackgroundColor(Color.RED);
                    } else if (Math.abs(rssi) > 68 && Math.abs(rssi) <= 70) {
                        signal1.setBackgroundColor(Color.RED);
                        signal2.setBackgroundColor(Color.RED);
                        signal3.setBackgroundColor(Color.RED);
                    } else if (Math.abs(rssi) > 66 && Math.abs(rssi) <= 68) {
                        signal1.setBackgroundColor(Color.RED);
                        signal2.setBackgroundColor(Color.RED);
                        signal3.setBackgroundColor(Color.RED);
                        signal4.setBackgroundColor(Color.YELLOW);
                    } else if (Math.abs(rssi) > 60 && Math.abs(rssi) <= 66) {
                        signal1.setBackgroundColor(Color.RED);
                        signal2.setBackgroundColor(Color.RED);
                        signal3.setBackgroundColor(Color.RED);
                        signal4.setBackgroundColor(Color.YELLOW);
                        signal5.setBackgroundColor(Color.YELLOW);
                    } else if (Math.abs(rssi) > 55 && Math.abs(rssi) <= 60) {
                        signal1.setBackgroundColor(Color.RED);
                        signal2.setBackgroundColor(Color.RED);
                        signal3.setBackgroundColor(Color.RED);
                        signal4.setBackgroundColor(Color.YELLOW);
                        signal5.setBackgroundColor(Color.YELLOW);
                    } else if (Math.abs(rssi) > 50 && Math.abs(rssi) <= 55) {
                        signal1.setBackgroundColor(Color.RED);
                        signal2.setBackgroundColor(Color.RED);
                        signal3.setBackgroundColor(Color.RED);
                        signal4.setBackgroundColor(Color.YELLOW);
                        signal5.setBackgroundColor(Color.YELLOW);
                        signal6.setBackgroundColor(Color.YELLOW);
                    } else if (Math.abs(rssi) > 44 && Math.abs(rssi) <= 50) {

                        signal1.setBackgroundColor(Color.RED);
                        signal2.setBackgroundColor(Color.RED);
                        signal3.setBackgroundColor(Color.RED);
                        signal4.setBackgroundColor(Color.YELLOW);
                        signal5.setBackgroundColor(Color.YELLOW);
                        signal6.setBackgroundColor(Color.YELLOW);
                        signal7.setBackgroundColor(Color.GREEN);
                        signal8.setBackgroundColor(Color.GREEN);
                    } else {

                        signal1.setBackgroundColor(Color.RED);
                        signal2.setBackgroundColor(Color.RED);
                        signal3.setBackgroundColor(Color.RED);
                        signal4.setBackgroundColor(Color.YELLOW);
                        signal5.setBackgroundColor(Color.YELLOW);
                        signal6.setBackgroundColor(Color.YELLOW);
                        signal7.setBackgroundColor(Color.GREEN);
                        signal8.setBackgroundColor(Color.GREEN);
                        signal9.setBackgroundColor(Color.GREEN);
                    }


                }
            }
        });
    }

    /**
     * Sets clicked and clears it 700 ms later on the UI thread's handler; during that window the
     * button handlers drop single, double, triple and long-press events.
     */
    public void preventDoubleClick() {
        clicked = true;
        new Handler().postDelayed(new Runnable() {


            @Override
            public void run() {
                clicked = false;

            }
        }, 700);

    }

    public void singleClick() {
        // Shows the last event on screen.
        mDeviceValue.setText("Clicked");
        // Resetting count means any pending delayed check from onCenterClick finds no taps and
        // does nothing.
        count = 0;
        unlockScreen();
        System.out.println("boolean data Single click PTT : " + AppconfigMain.isPtt + " Voice record : " + AppconfigMain.isVoiceRecord + " SOS : " + AppconfigMain.isSOS + " GNOW : " + AppconfigMain.isGoogleNow + " Flsh : " + AppconfigMain.isFlashLight + " Camera : " + AppconfigMain.isCamera + " Music : " + AppconfigMain.isMusic + " Tether : " + AppconfigMain.isTether);
        // The first true flag in this order decides the action; the voice command, PTT, SOS and
        // tether modes ignore a single click.
        if (AppconfigMain.isMusic) {  // check music is a music circle.
            // Music needs the music app's package installed; without it the user gets a dialog
            // whose Yes opens the store page.
            if (isPackageExisted("com.google.android.music")) {

                startOrStopMusic();
            } else
                showAlertDialog("", "Please install Google Play Music from playstore", false, new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.music")));


        } else if (AppconfigMain.isGoogleNow) {

        } else if (AppconfigMain.isPtt) {  // when is started in a ptt and click on a button. didnt do anything

        } else if (AppconfigMain.isVoiceRecord) {
            startOrStopRecording();
        } else if (AppconfigMain.isSOS) {


        } else if (AppconfigMain.isFlashLight) {

            // Flash: a running blink timer means the flash is blinking, so it stops and turns off;
            // otherwise a steady flash is turned off, and a flash that is off is started through
            // FlashStrobe at the current countFlash stage. Example: after double clicks left
            // countFlash at 2, a click that stops the blinking and a later single click start
            // blinking every second again, not a steady light.
            if (timer != null) {
                stop = true;
                timer.cancel();
                timer = null;
                turnOffFlash();
            } else {
                if (!isFlashOn) {
                    stop = false;
                    FlashStrobe();
                } else {
                    stop = true;
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    turnOffFlash();
                }
            }
        } else if (AppconfigMain.isTether) {


        } else if (AppconfigMain.isCamera) {

            // Camera: one photo, or a video start or stop, depending on the camera settings.
            singleShotCamera();


        } else if (AppconfigMain.isMyClick) {
            // My Click runs the action stored for a single click.
            MyClickPreferences preferences = new MyClickPreferences(this);
            MyClickActions action = preferences.getEvent("1_click_at_home");

            performMyClickAction(action);
        }

        // Rebuilds the options menu after each handled event.
        invalidateOptionsMenu();

    }

    private void startOrStopMusic() {
        boolean running = false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // The player counts as running when any running process name contains its ":ui" process
        // name.
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfo = am.getRunningAppProcesses();
        for (int i = 0; i < runningAppProcessInfo.size(); i++) {

            if (runningAppProcessInfo.get(i).processName.contains("com.google.android.music:ui")) {

                running = true;
                break;
            }
        }


        // When it is not running it is launched as a new task clearing its top; the toggle
        // broadcast is sent either way.
        if (!running) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.music");
            if (launchIntent != null) {
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            } else {

                Toast.makeText(this, "Cannot open GooglePlay Music. Kindly Enable the Play Music.", Toast.LENGTH_LONG).show();
            }

        }
        // A music service command broadcast with command "togglepause" switches between play and
        // pause.
        Intent togglePauseIntent = new Intent("com.android.music.musicservicecommand");
        togglePauseIntent.putExtra("command", "togglepause");
        sendBroadcast(togglePauseIntent);
    }

    private void singleShotCamera() {
        // prefcamerahidden picks between CameraService in the background and the visible
        // CameraMode screen.
        boolean hidden = Common.getBooleanPrefrences(this, getString(R.string.prefcamerahidden), "cliki");
        if (hidden) {
            // Hidden video mode toggles: a recording service is stopped, otherwise it is started;
            // in photo mode the service is started with burst off for a single shot.
            if (CameraService.video) {
                Intent cameraMultishot = new Intent(
                        Intent.ACTION_MAIN);

                cameraMultishot.setClassName("com.telvibex.cliki", "com.telvibex.cliki.service.CameraService");
                CameraService.burst = false;
                if (CameraService.recording) {
                    stopService(cameraMultishot);
                } else {
                    startService(cameraMultishot);
                }
            } else {

                Intent cameraMultishot = new Intent(
                        Intent.ACTION_MAIN);

                cameraMultishot.setClassName("com.telvibex.cliki", "com.telvibex.cliki.service.CameraService");
                CameraService.burst = false;
                startService(cameraMultishot);

            }
        } else {

            // The visible path first wakes the screen, stops any flash and releases this
            // activity's camera so CameraMode can open the hardware.
            unlockScreen();
            stop = true;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            turnOffFlash();
            paused = true;
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }


            // If the CameraMode screen is not up yet, this click only opens it and sends no
            // capture request; once it is up, a local "capture_image" broadcast with burst off
            // asks it for one shot.
            if (!ClikiApplication.multishotActivity) {
                // open an activity before start multishot mode
                Intent cameraMultishot = new Intent(
                        Intent.ACTION_MAIN);
                cameraMultishot.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                cameraMultishot.setClassName("com.telvibex.cliki", "com.telvibex.cliki.activity.CameraMode");
                startActivity(cameraMultishot);
            } else {
                System.out.println("capture single");

                // The shutter sound is played here only for photos.
                if (!CameraMode.video) {
                    MediaActionSound sound = new MediaActionSound();
                    sound.play(MediaActionSound.SHUTTER_CLICK);
                }

                Intent intent = new Intent("capture_image");
                CameraMode.burst = false;
                intent.putExtra("message", "single click");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
    }

    public void FlashStrobe() {
        // stop wins over the stage: blinking is cancelled and the flash turned off.
        if (stop) {

            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            turnOffFlash();

        } else {


            // A stage above 3 wraps to 0, so after the fastest blink the next double click brings
            // back a steady light.
            if (countFlash > 3)
                countFlash = 0;

            // Stage 0 cancels any blink, advances to stage 1 and turns the flash on steady if it
            // is off.
            if (countFlash == 0) {
                if (timer != null)
                    timer.cancel();
                countFlash++;
                if (!isFlashOn) {
                    turnOnFlash();
                }
            } else if (countFlash == 1) {
                if (timer != null)
                    timer.cancel();
                timer = new Timer();
                myTimerTask = new MyTimerTask();
                timer.schedule(myTimerTask, 1000);
            } else if (countFlash == 2) {
                if (timer != null)
                    timer.cancel();
                timer = new Timer();
                myTimerTask = new MyTimerTask();
                timer.schedule(myTimerTask, 1000, 1000);
            } else if (countFlash == 3) {
                if (timer != null)
                    timer.cancel();
                timer = new Timer();
                myTimerTask = new MyTimerTask();
                timer.schedule(myTimerTask, 500, 500);
            }


        }


    }

    /**
     * Runs on the Timer's own thread, so each tick posts the toggle to the UI thread, where
     * turnOnFlash and turnOffFlash alternate by isFlashOn.
     */
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {

            Calendar.getInstance();

            runOnUiThread(new Runnable() {
                public void run() {
                    // toggle the flash on each tick
                    if (isFlashOn) {
                        turnOffFlash();
                    } else {
                        turnOnFlash();
                    }

                }
            });

        }
    }


    public void doubleClick() {
        // Shows the last event on screen and resets the tap count like singleClick.
        mDeviceValue.setText("DoubleClicked");
        count = 0;
        System.out.println("boolean data double click PTT : " + AppconfigMain.isPtt + " Voice record : " + AppconfigMain.isVoiceRecord + " SOS : " + AppconfigMain.isSOS + " GNOW : " + AppconfigMain.isGoogleNow + " Flsh : " + AppconfigMain.isFlashLight + " Camera : " + AppconfigMain.isCamera + " Music : " + AppconfigMain.isMusic + " Tether : " + AppconfigMain.isTether);


        if (AppconfigMain.isMusic) {  // check music is a music circle.

            // Music: a music service command broadcast with command "next" skips to the next
            // track.
            if (isPackageExisted("com.google.android.music")) {
                Intent nextIntent = new Intent("com.android.music.musicservicecommand");
                nextIntent.putExtra("command", "next");
                sendBroadcast(nextIntent);

            } else
                showAlertDialog("", "Please install Google Play Music from playstore", false, new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.music")));


        } else if (AppconfigMain.isGoogleNow) {

        } else if (AppconfigMain.isPtt) {  // when is started in a ptt and click on a button. didnt do anything

        } else if (AppconfigMain.isVoiceRecord) {
            // Voice record: any recording is stopped and the recordings list opened as a
            // single-top activity.
            stopRecording();
            Intent voiceListIntent = new Intent(
                    Intent.ACTION_MAIN);
            voiceListIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            voiceListIntent.setClassName("com.telvibex.cliki", "com.telvibex.cliki.activity.VoiceListActivity");
            startActivity(voiceListIntent);
        } else if (AppconfigMain.isSOS) {
            // close/cancel sos activity alert timer
            SOSActiveAct.cancelTimer();

            // A local "finish" broadcast closes the SOS screen; both SOS flags are cleared so the
            // next trigger starts it again.
            Intent intent = new Intent("finish");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            isLongPressSOSrunning = false;
            isTripleClickSOSrunning = false;


        } else if (AppconfigMain.isFlashLight) {
            // Flash: from stage 0 this turns the light on steady and moves to stage 1; from any
            // other stage it advances one stage and lets FlashStrobe apply it. Example: countFlash
            // 1 becomes 2, so the flash toggles every second.
            stop = false;
            if (countFlash == 0) {
                countFlash++;
                if (timer != null)
                    timer.cancel();
                if (!isFlashOn) {
                    turnOnFlash();
                }
            } else {
                countFlash++;
                FlashStrobe();
            }
        } else if (AppconfigMain.isTether) {


        } else if (AppconfigMain.isCamera) {
            // Camera: flips between photo and video in both the service and the screen, then tells
            // the screen with a local "record_video" broadcast.
            CameraService.video = !CameraService.video;
            CameraMode.video = !CameraMode.video;
            Intent intent = new Intent("record_video");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        } else if (AppconfigMain.isMyClick) {
            MyClickPreferences preferences = new MyClickPreferences(this);
            // While a long-press SOS is running, a double click runs the stored long-press action
            // instead of the double-click one.
            MyClickActions action = preferences.getEvent(isLongPressSOSrunning ? "long_click_at_home" : "2_click_at_home");

            performMyClickAction(action);
        }

        invalidateOptionsMenu();

    }

    /**
     * Method will perform a My click action
     *
     * @param action My Click action
     */
    public void performMyClickAction(MyClickActions action) {
        // Each stored action id maps to one helper, and ids not listed here do nothing; action is
        // dereferenced at once, so it must not be null.
        switch (action.actionId) {
            case MyClickPreferences.OPEN_APPLICATION: { // start app
                openApplication(action);
            }
            break;
            case MyClickPreferences.MUSIC_PLAY_PAUSE: { // music
                startOrStopMusic();
            }
            break;
            case MyClickPreferences.WAKIE_TAKIE: { // PTT
                // Push-to-talk sends a key-down broadcast when the checked package is installed
                // and otherwise offers its store page.
                if (isPackageExisted("com.loudtalks")) {
                    Intent pttPlay = new Intent("com.sonim.intent.action.PTT_KEY_DOWN");
                    context.sendBroadcast(pttPlay);
                } else {
                    showAlertDialog("", "Please install Zello App from playstore", false, new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.loudtalks")));
                }
            }
            break;
            case MyClickPreferences.CAMERA_SINGLE_SHOT: { // camera
                singleShotCamera();
            }
            break;
            case MyClickPreferences.TETHER_ALERT: { // tether

                startTether();
            }
            break;
            case MyClickPreferences.ACTIVATE_VOICE_COMMAND: { // Google Now

                // Voice command: the screen is woken, a cue sound is played through notification
                // 1234, then the system voice command activity is started; when no activity
                // handles it a toast is shown.
                unlockScreen();
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                String path = "android.resource://" + getPackageName() + "/2131034115";
                builder.setSound(Uri.parse(path));
                manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(1234, builder.build());

                try {
                    startActivity(new Intent(Intent.ACTION_VOICE_COMMAND).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException ae) {
                    Toast.makeText(this, "Google Now is not available", Toast.LENGTH_SHORT).show();
                    Log.d("Cliki", "Google Voice Search is not found");
                }
            }
            break;
            case MyClickPreferences.FLASH_LIGHT: { // flash torch
                // Same flash toggling as a single click in flash mode.
                if (timer != null) {
                    stop = true;
                    timer.cancel();
                    timer = null;
                    turnOffFlash();
                } else {
                    if (!isFlashOn) {
                        stop = false;
                        FlashStrobe();
                    } else {
                        stop = true;
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        turnOffFlash();
                    }
                }
            }
            break;
            case MyClickPreferences.VOICE_RECORDER: { // voice recorder
                startOrStopRecording();
            }
            break;
            case MyClickPreferences.LAUNCH_WEB_PAGE_TASK_ID: { // web url
                openWebUrl(action.url);
            }
            break;
            case MyClickPreferences.FIND_PHONE_TASK: { // tether alert
                // Find-phone opens TetherAlertAct directly here, without the open-or-finish toggle
                // that triple click uses.
                Intent tetherAlertIntent = new Intent(this, TetherAlertAct.class);
                startActivity(tetherAlertIntent);
            }
            break;
            // This case always uses the long-press SOS flag: it starts SOS when no long-press SOS
            // is running and otherwise cancels the running one and clears both flags.
            case MyClickPreferences.SOS_ALERT_ID: { // SOS
                if (!isLongPressSOSrunning) {
                    isLongPressSOSrunning = startSOS(SOSActiveAct.ARG_FROM_LONG_PRESS);
                } else {
                    // close/cancel sos activity alert timer
                    SOSActiveAct.cancelTimer();
                    Intent finishIntent = new Intent("finish");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(finishIntent);
                    isLongPressSOSrunning = false;
                    isTripleClickSOSrunning = false;
                }
            }
            break;
            case MyClickPreferences.MUSIC_PLAY_NEXT: { // next song
                // Next-track request as a music service command broadcast.
                Intent nextintent = new Intent("com.android.music.musicservicecommand.next");
                nextintent.putExtra("command", "next");
                sendBroadcast(nextintent);
            }
            break;
            case MyClickPreferences.CAMERA_MULTI_SHOT: { // multi shot camera
                // Burst photos, ended by onLongRelease when this is the long-press action.
                multiShotCamera();
            }
            break;
        }
    }

    /**
     * Opens the stored URL with a view intent.
     */
    private void openWebUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    private void openApplication(MyClickActions action) {
        PackageManager pm = context.getPackageManager();

        try {
            // Used only as a presence check: a missing package throws NameNotFoundException, which
            // gives a toast instead of a launch.
            pm.getPackageInfo(action.packageName,
                    PackageManager.GET_ACTIVITIES);
            Intent launchIntent = getPackageManager()
                    .getLaunchIntentForPackage(action.packageName);
            startActivity(launchIntent);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "Application not found.", Toast.LENGTH_LONG).show();
        }
    }

    public void tripleClick() {
        // Shows the last event on screen and resets the tap count.
        mDeviceValue.setText("TripleClicked");
        count = 0;

        System.out.println("lock or unlock1 : " + Utils.getPrefrencesLock(context, "Lock"));

        MyClickPreferences preferences = new MyClickPreferences(this);
        // Triple click always runs the stored "3_click_at_home" action, whatever mode the dial is
        // in.
        MyClickActions action = preferences.getEvent("3_click_at_home");

        switch (action.actionId) {
            case MyClickPreferences.LOCK_BUTTON_ID: { // lock button
                lockButton();
            }
            break;
            case MyClickPreferences.SOS_ALERT_ID: { // SOS

                // SOS toggles: the flag records whether the screen actually opened, since startSOS
                // returns false when a setting is missing; the next triple click then cancels it.
                if (!isTripleClickSOSrunning) {
                    isTripleClickSOSrunning = startSOS(SOSActiveAct.ARG_FROM_TRIPLE_CLICK);

                } else {
                    // close/cancel sos activity alert timer
                    SOSActiveAct.cancelTimer();


                    Intent intent = new Intent("finish");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    isTripleClickSOSrunning = false;
                    isLongPressSOSrunning = false;
                }
            }
            break;
            case MyClickPreferences.FIND_PHONE_TASK: { // tether alert
                // Find-phone toggles the same way: the first triple click opens TetherAlertAct as
                // a single-top new task and the next one finishes it; the flag flips back even if
                // finishing throws.
                if (!isTripleClickPhonerunning) {
                    Intent tetherAlertIntent = new Intent(this, TetherAlertAct.class);
                    tetherAlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    tetherAlertIntent.putExtra("isTripleClick", 1);
                    startActivity(tetherAlertIntent);
                    isTripleClickPhonerunning = true;

                } else {

                    try {

                        TetherAlertAct.finishAct();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    isTripleClickPhonerunning = false;


                }
            }
            break;
        }
        // Rebuilds the options menu after the action.
        invalidateOptionsMenu();

    }

    private void lockButton() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // Toggles the "Lock" preference: "isUnLock" becomes "isLock", and any other value becomes
        // "isUnLock". Each direction sets its own cue sound on the builder, and the cue plays
        // after the toggle through notification id 1234.
        if (Utils.getPrefrencesLock(context, "Lock").equals("isUnLock")) {
            Utils.setPrefrences(context, "Lock", "isLock");
            System.out.println("lock or unlock2 : " + Utils.getPrefrencesLock(context, "Lock"));
            showAlertDialog("", "Button Locked", true, null);
            String path = "android.resource://" + getPackageName() + "/2131034113";
            builder.setSound(Uri.parse(path));

        } else {
            Utils.setPrefrences(context, "Lock", "isUnLock");
            ((ClikiApplication)getApplication()).touch();
            System.out.println("lock or unlock3 : " + Utils.getPrefrencesLock(context, "Lock"));
            showAlertDialog("", "Button Unlocked", true, null);
            String path = "android.resource://" + getPackageName() + "/2131034114";
            builder.setSound(Uri.parse(path));
        }
        System.out.println("lock or unlock4 : " + Utils.getPrefrencesLock(context, "Lock"));

        try {

            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(1234, builder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The lock icon is refreshed only while the screen is not paused.
            if (!paused) {
                if (Common.getBooleanPrefrences(PeripheralActivityTest.this, getString(R.string.prefAutoLock), "cliki"))
                    imgLock.setImageResource(R.drawable.lockon);
                else
                    imgLock.setImageResource(R.drawable.lock);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onLongClick() {
        count = 0;
        // Shows the last event on screen after resetting the tap count.
        mDeviceValue.setText("LongPressed");

        System.out.println("boolean data long click PTT : " + AppconfigMain.isPtt + " Voice record : " + AppconfigMain.isVoiceRecord + " SOS : " + AppconfigMain.isSOS + " GNOW : " + AppconfigMain.isGoogleNow + " Flsh : " + AppconfigMain.isFlashLight + " Camera : " + AppconfigMain.isCamera + " Music : " + AppconfigMain.isMusic + " Tether : " + AppconfigMain.isTether);
        // Long-press actions by mode; music, voice record and flash ignore a long press.
        if (AppconfigMain.isMusic) {

        } else if (AppconfigMain.isGoogleNow) {
            // start Google Now voice command
            unlockScreen();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            String path = "android.resource://" + getPackageName() + "/2131034115";
            builder.setSound(Uri.parse(path));
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(1234, builder.build());


            try {
                // The voice command activity runs as a new task.
                startActivity(new Intent(Intent.ACTION_VOICE_COMMAND).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException ae) {
                Toast.makeText(this, "Google Now is not available", Toast.LENGTH_SHORT).show();
                Log.d("Cliki", "Google Voice Search is not found");
            }


        } else if (AppconfigMain.isPtt) { // press the PTT key
            if (isPackageExisted("com.loudtalks")) {
                // Key-down here pairs with the key-up that onLongRelease sends.
                Intent inPtt = new Intent("com.sonim.intent.action.PTT_KEY_DOWN");
                context.sendBroadcast(inPtt);
            } else {

                showAlertDialog("", "Please install Zello App from playstore", false, new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.loudtalks")));
            }
        } else if (AppconfigMain.isVoiceRecord) {


        } else if (AppconfigMain.isSOS) {

            // SOS only starts when no long-press SOS is running; a second long press does not
            // cancel it.
            if (!isLongPressSOSrunning) {
                isLongPressSOSrunning = startSOS(SOSActiveAct.ARG_FROM_LONG_PRESS);
            }

        } else if (AppconfigMain.isFlashLight) {

        } else if (AppconfigMain.isTether) {

            // Tether: the alarm starts on the long press and onLongRelease stops it.
            startTether();


        } else if (AppconfigMain.isCamera) {

            multiShotCamera();


        } else if (AppconfigMain.isMyClick) {
            MyClickPreferences preferences = new MyClickPreferences(this);
            MyClickActions action = preferences.getEvent("long_click_at_home");

            performMyClickAction(action);
        }
        invalidateOptionsMenu();

    }

    private void multiShotCamera() {
        // Flash and camera are freed first on both paths, so the camera hardware is available to
        // CameraService or CameraMode.
        stop = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        turnOffFlash();
        paused = true;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;

        }

        boolean hidden = Common.getBooleanPrefrences(this, getString(R.string.prefcamerahidden), "cliki");
        // Hidden: CameraService runs with burst on. Visible: CameraMode is opened if it is not up,
        // otherwise it gets a local "capture_image" broadcast with burst on; onLongRelease turns
        // burst off in both classes.
        if (hidden) {

            Intent cameraMultishot = new Intent(
                    Intent.ACTION_MAIN);

            cameraMultishot.setClassName("com.telvibex.cliki", "com.telvibex.cliki.service.CameraService");
            CameraService.burst = true;
            startService(cameraMultishot);
        } else {

            unlockScreen();
            if (!ClikiApplication.multishotActivity) {
                // open an activity before start multishot mode
                Intent cameraMultishot = new Intent(
                        Intent.ACTION_MAIN);

                cameraMultishot.setClassName("com.telvibex.cliki", "com.telvibex.cliki.activity.CameraMode");
                startActivity(cameraMultishot);
            } else {
                Intent intent = new Intent("capture_image");
                intent.putExtra("message", "capture");
                CameraMode.burst = true;
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }


    }

    private void startTether() {
        //check whether audio is plugged to play an audio;
        AudioManager mAudioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        // With no wired, A2DP or SCO audio route the music stream is set to its maximum so the
        // alarm is heard through the speaker; with a headset or Bluetooth audio the volume is left
        // as it is.
        if (!mAudioManager.isWiredHeadsetOn() && !mAudioManager.isBluetoothA2dpOn() && !mAudioManager.isBluetoothScoOn()) {
            Log.e("Headset", "444 Not Connected");

            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);


        } else {
            Log.e("Headset", "444 Connected");

        }

        //Creating an intent, specifying which service we wish to communicate with
        Intent musicServiceIntent = new Intent(this, BackgroundMusicService.class);
        SharedPreferences prefs = getSharedPreferences("cliki", MODE_PRIVATE);

        // The audio preference defaults to on: it is written as true the first time it is missing.
        if (!prefs.contains(getString(R.string.prefTetherAudio))) {
            Utils.setBooleanPrefrences(this, getString(R.string.prefTetherAudio), true, "cliki");
        }

        if (Utils.getBooleanPrefrences(this, getString(R.string.prefTetherAudio), "cliki")) {
            // With the pulse preference on, the service gets the stored audio path; the "tether"
            // extra is always added when audio plays.
            if (Utils.getBooleanPrefrences(this, getString(R.string.prefTetherPulse), "cliki")) {

                String path = Utils.getPrefrences(this, getString(R.string.prefTetherAudioPath));
                musicServiceIntent.putExtra("path", path);
            }
            musicServiceIntent.putExtra("tether", true);
            startService(musicServiceIntent);
        }


        if (Utils.getBooleanPrefrences(this, getString(R.string.prefTetherVibrate), "cliki")) {
            // Vibration starts only when the tether vibrate preference is on; stopTeather stops it
            // under the same preference.
            Utils.startVibrate(this, 0);

        }

        if (Utils.getBooleanPrefrences(this, getString(R.string.prefTetherFlash), "cliki")) {


            // The flash blinks once a second because countFlash is set to stage 2 before
            // FlashStrobe; nothing changes when the flash is already on.
            if (!isFlashOn) {
                stop = false;
                countFlash = 2;
                FlashStrobe();
            }

        }
    }

    /**
     * Linear scan of the installed applications for an exact package-name match; true on the first
     * hit.
     */
    public boolean isPackageExisted(String targetPackage) {
        boolean found = false;
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public void onLongRelease() {
        // Shows the last event on screen.
        mDeviceValue.setText("LongReleased");


        // Ends what a long press began: PTT key-up, tether stop, or the end of a camera burst. The
        // other modes do nothing on release.
        if (AppconfigMain.isMusic) {

        } else if (AppconfigMain.isGoogleNow) {


        } else if (AppconfigMain.isPtt) {

            Intent outPtt = new Intent("com.sonim.intent.action.PTT_KEY_UP");
            context.sendBroadcast(outPtt);


        } else if (AppconfigMain.isVoiceRecord) {


        } else if (AppconfigMain.isSOS) {


        } else if (AppconfigMain.isFlashLight) {


        } else if (AppconfigMain.isTether) {

            stopTeather();


        } else if (AppconfigMain.isCamera) {
            CameraMode.burst = false;
            CameraService.burst = false;

        } else if (AppconfigMain.isMyClick) {
            MyClickPreferences preferences = new MyClickPreferences(this);
            // In My Click mode the stored long-press action decides which of the three to end,
            // read again for each comparison.
            if (preferences.getEvent("long_click_at_home").actionId == MyClickPreferences.TETHER_ALERT) {
                stopTeather();
            } else if (preferences.getEvent("long_click_at_home").actionId == MyClickPreferences.CAMERA_MULTI_SHOT) {
                CameraMode.burst = false;
                CameraService.burst = false;
            } else if (preferences.getEvent("long_click_at_home").actionId == MyClickPreferences.WAKIE_TAKIE) {
                Intent outPtt = new Intent("com.sonim.intent.action.PTT_KEY_UP");
                context.sendBroadcast(outPtt);
            }
        }

        invalidateOptionsMenu();
    }

    private void stopTeather() {
        // Undoes startTether: the music service always stops, while vibration and flash stop only
        // when their preferences are on, the same conditions under which startTether started them.
        stopService(new Intent(this, BackgroundMusicService.class));

        if (Utils.getBooleanPrefrences(this, getString(R.string.prefTetherVibrate), "cliki")) {
            Utils.stopVibrate();
        }

        if (Utils.getBooleanPrefrences(this, getString(R.string.prefTetherFlash), "cliki")) {
            Log.d("flashT", "stop1");
            stop = true;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            Log.d("flashT", "stop2");
            turnOffFlash();


        }

    }

    @Override
    protected void onDestroy() {
        System.out.println("Destroy call : ");

        // Shutdown TTS engine
        if (tts != null)
            tts.shutdown();

        // Blinking and the flash stop and the camera is released before the activity goes; the GPS
        // broadcast runs after super.onDestroy.
        stop = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        turnOffFlash();
        paused = true;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;

        }
        MemoryCache.clear();
        super.onDestroy();
        turnGPSOff();
    }

    LocationManager locManager;
    LocationListener locListener;

    Double MyLat, MyLong;
    private boolean gps_enabled = false;
    private boolean network_enabled = false;
    Location location;


    public Location getMyCurrentLocation() {
        // Each call builds a new listener, so every call registers one more listener for updates.
        locManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locListener = new MyLocationListener();

        try {
            // A provider check that throws leaves its flag at the value from the previous call.
            gps_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // don't start listeners if no provider is enabled
        if (gps_enabled)
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locListener);
        // GPS is asked first; the network provider is used only when no location is held. location
        // is a field, so a reading from an earlier call also skips the network provider. Updates
        // are requested with 0 ms and 0 m, so every change reaches MyLocationListener, which sends
        // the address by SMS.
        if (gps_enabled)
            location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (network_enabled && location == null)
            locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locListener);
        if (network_enabled && location == null)
            location = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);


        // Without a reading from either, getLastKnownLocation searches every provider; MyLat and
        // MyLong keep their old values when that also finds nothing.
        if (location != null) {

            MyLat = location.getLatitude();
            MyLong = location.getLongitude();


        } else {
            location = getLastKnownLocation(this);
            if (location != null) {

                MyLat = location.getLatitude();
                MyLong = location.getLongitude();

            }

        }
        return location;
    }

    /**
     * Window flags let this activity show over the keyguard, dismiss it and turn the screen on, so
     * a camera or voice screen launched from here is visible on a locked phone.
     */
    private void unlockScreen() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    private String getFilename() {
        // Builds external storage root, then AudioRecorder, then the current time in milliseconds
        // plus file_exts[currentFormat], creating the folder first if it does not exist.
        String filepath = Environment.getExternalStorageDirectory().getPath();
        File file = new File(filepath, AUDIO_RECORDER_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/" + System.currentTimeMillis() + file_exts[currentFormat];
    }

    /**
     * Created on the main thread with the activity and passed to each BleButton.
     */
    private Handler mHandler = new Handler();

    /**
     * The wrapper is static and made once, so later instances reuse it; each instance makes its own
     * adapters. The list
     * is reset to the services level, and a connection is attempted with the saved address when
     * none is open.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Cleared on every resume, so prompts shown afterwards use dialogs rather than toasts.
        paused = false;
        if (mBleWrapper == null)
            mBleWrapper = new BleWrapper(this, this);
        else
            mBleWrapper.setParent(this, this);

        System.out.println("444 on resume");
        // If the wrapper cannot initialize, the activity finishes, but the rest of this method
        // still runs.
        if (!mBleWrapper.initialize()) {
            finish();
        }
        // Adapters are made once per instance and kept across resumes.
        if (mServicesListAdapter == null)
            mServicesListAdapter = new ServicesListAdapter(this);
        if (mCharacteristicsListAdapter == null)
            mCharacteristicsListAdapter = new CharacteristicsListAdapter(this);
        if (mCharDetailsAdapter == null)
            mCharDetailsAdapter = new CharacteristicDetailsAdapter(this, mBleWrapper);

        // reset UI to match current list of services
        mListView.setAdapter(mServicesListAdapter);
        mListType = ListType.GATT_SERVICES;
        mHeaderBackButton.setVisibility(View.INVISIBLE);
        mHeaderTitle.setText("");
        // Shows the connecting state until uiDeviceConnected or uiDeviceDisconnected replaces it.
        mDeviceStatus.setText("connecting ...");
        //Connection call
        mDeviceAddress = Utils.getPrefrences(context, "DeviceAddress");
        System.out.println("device address: " + mDeviceAddress);
        // A failed connect call shows the not-connected message at once; a started one leaves the
        // icon off until uiDeviceConnected.
        if (!mBleWrapper.isConnected()) {
            boolean conn = mBleWrapper.connect(mDeviceAddress);
            imgBluetooth.setImageResource(R.drawable.bluetooth);
            if (!conn)
                Common.showAlertDialog(this, "", "CLIKI button not connected. Click button to reconnect.", true);
        } else {
            imgBluetooth.setImageResource(R.drawable.bluetoothon);
            // the live link is told to this screen as a new one would be
            uiDeviceConnected(mBleWrapper.getGatt(), mBleWrapper.getDevice());
            // Cached services are replayed, which attaches the button listener and repeats the
            // settings write for the live link.
            if (mBleWrapper.getCachedServices() != null)
                uiAvailableServices(mBleWrapper.getGatt(), mBleWrapper.getDevice(), mBleWrapper.getCachedServices());
        }
        // The lock icon follows prefAutoLock.
        if (Common.getBooleanPrefrences(this, getString(R.string.prefAutoLock), "cliki"))
            imgLock.setImageResource(R.drawable.lockon);
        else
            imgLock.setImageResource(R.drawable.lock);

        // Tether icon: forced on when the dial rests on Tether and settings do not enable it, on
        // when settings enable it, and off otherwise.
        if (!settingsTether && ((CircleImageView)circleMenu.getSelectedItem()).getName().equalsIgnoreCase(Tether)) {
            Common.setBooleanPrefrences(this, getString(R.string.prefTether), true, "cliki");
            if (Common.getBooleanPrefrences(this, getString(R.string.prefTether), "cliki"))
                imgTether.setImageResource(R.drawable.typeon);
            else
                imgTether.setImageResource(R.drawable.type);

        } else if (settingsTether)
            imgTether.setImageResource(R.drawable.typeon);
        else
            imgTether.setImageResource(R.drawable.type);

        // The My Click panel is redrawn on each resume, so it shows the currently stored actions.
        if (((CircleImageView) circleMenu.getSelectedItem()).getName().equalsIgnoreCase(
                getResources().getString(R.string.my_click))) {
            displayMyClickMenu();
        }
    }

    private void displayMyClickMenu() {
        // Tints the dial with the My Click colour and fills the panel with the stored single,
        // double and long-press actions, each with its icon and name.
        Drawable d = getResources().getDrawable(R.drawable.dialnew);
        Drawable wrappedDrawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(d);
        android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_my_click));
        imgCenterMenu.setImageDrawable(d);
        imgCenterMenuText.setImageResource(R.drawable.dial_my_click);
        View relMyClick = findViewById(R.id.relMyClick);
        relMyClick.setVisibility(View.VISIBLE);
        MyClickPreferences preferences = new MyClickPreferences(this);
        MyClickActions singleMyClickAction = preferences.getEvent("1_click_at_home");
        ((ImageView) relMyClick.findViewById(R.id.at_home_image)).setImageDrawable(singleMyClickAction.actionIcon);
        TextView singleClickTv = ((TextView) relMyClick.findViewById(R.id.at_home_text));
        // Names longer than 23 characters are drawn at 8 sp and the rest at 10 sp; a 24-character
        // name gets 8 sp, a 23-character one 10 sp.
        singleClickTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, singleMyClickAction.actionName.length() > 23 ? 8 : 10);
        singleClickTv.setText(singleMyClickAction.actionName);

        MyClickActions doubleMyClickAction = preferences.getEvent("2_click_at_home");
        ((ImageView) relMyClick.findViewById(R.id.at_work_image)).setImageDrawable(doubleMyClickAction.actionIcon);
        TextView doubleClickTv = ((TextView) relMyClick.findViewById(R.id.at_work_text));
        doubleClickTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, doubleMyClickAction.actionName.length() > 23 ? 8 : 10);
        doubleClickTv.setText(doubleMyClickAction.actionName);

        MyClickActions longMyClickAction = preferences.getEvent("long_click_at_home");
        ((ImageView) relMyClick.findViewById(R.id.at_play_image)).setImageDrawable(longMyClickAction.actionIcon);
        TextView longClickTv = ((TextView) relMyClick.findViewById(R.id.at_play_text));
        longClickTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, longMyClickAction.actionName.length() > 23 ? 8 : 10);
        longClickTv.setText(longMyClickAction.actionName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows Connect or Disconnect by the wrapper's live state; before the wrapper exists both
        // items keep their menu defaults. Each invalidateOptionsMenu call brings this method back.
        getMenuInflater().inflate(R.menu.peripheral, menu);
        System.out.println("??? ble" + mBleWrapper);
        if (mBleWrapper != null) {
            if (mBleWrapper.isConnected()) {
                (menu.findItem(R.id.device_connect)).setVisible(false);
                (menu.findItem(R.id.device_disconnect)).setVisible(true);
            } else {
                (menu.findItem(R.id.device_connect)).setVisible(true);
                (menu.findItem(R.id.device_disconnect)).setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The home button goes back.
            case android.R.id.home:
                onBackPressed();
                break;


            case R.id.device_connect:

                // Connect shows a progress dialog that timerDelayRemoveDialog closes after 5 s at
                // the latest, then connects to the last saved address.
                mDeviceStatus.setText("connecting ...");

                progressDialog.setMessage("Please wait connecting... Press Button if it takes too long.");
                progressDialog.show();
                timerDelayRemoveDialog(progressDialog);

                mBleWrapper.connect(mDeviceAddress);
                break;
            case R.id.device_disconnect:
                // Disconnect shows the same timed dialog; uiDeviceDisconnected then clears the
                // lists.
                progressDialog.setMessage("Please wait disconnecting ...");
                progressDialog.show();
                timerDelayRemoveDialog(progressDialog);
                mBleWrapper.disconnect();

                break;
            default:
                // Any other item rebuilds the menu and falls through to the superclass.
                invalidateOptionsMenu();
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void startOrStopRecording() {
        if (recording) {
            stopRecording();
        } else {

            // Plays a start cue through notification 1234 before recording.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            String path = "android.resource://" + getPackageName() + "/2131034115";
            builder.setSound(Uri.parse(path));
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(1234, builder.build());

            // recording is set before the recorder starts, so a second click stops even a
            // recording still waiting for its delayed start.
            recording = true;
            audioFile = Common.getOutputMediaFile(3);
            NotificationCompat.Builder mBuilder = null;
            // The small icon depends on the API level: the pre-LOLLIPOP drawable below LOLLIPOP,
            // the other one from LOLLIPOP on.
            int drawable = R.drawable.ic_launcher_lollipop;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                drawable = R.drawable.ic_launcher_prelolipop;
            // The ongoing notification with id 0 shows the file path; stopRecording or a failed
            // start cancels it.
            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(drawable)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle("Cliki - Recording Audio")
                    .setContentText("Audio Path: " + audioFile.getAbsolutePath())
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText("Audio Path: " + audioFile.getAbsolutePath()))
                    .setGroup("cliki")
                    .setGroupSummary(true)
                    .setDefaults(0);

            Notification notification = mBuilder.getNotification();
            notification.priority = Notification.PRIORITY_MAX;
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(0, notification);


            // MediaRecorder needs its source, output format, encoder and file set in this order;
            // prepare and start follow in the delayed runnable below.
            recorder = new MediaRecorder();
            System.out.println("Start Recording");
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(output_formats[currentFormat]);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(audioFile.getAbsolutePath());

            recorder.setOnErrorListener(errorListener);
            recorder.setOnInfoListener(infoListener);
            // prepare and start run 500 ms later on the UI thread, unless stopRecording came first.
            // If they fail, the recording and its notification are undone.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recorder == null)
                        return;
                    try {
                        recorder.prepare();
                        recorder.start();
                    } catch (RuntimeException | IOException e) {
                        e.printStackTrace();
                        recording = false;
                        recorder.release();
                        recorder = null;
                        manager.cancel(0);
                    }
                }
            }, 500);
        }

    }


    /**
     * Errors and info events are ignored; failures surface only through the exceptions caught
     * around prepare, start and stop.
     */
    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
        }
    };

    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
        }
    };


    // Stop recording
    private void stopRecording() {


        try {
            // Cleared first, so the recording is marked off even if stopping throws.
            recording = false;

            System.out.println("Stop Recording");
            if (recorder != null) {
                // Stops, resets and releases the recorder, then swaps the ongoing notification 0
                // for a finished one.
                recorder.stop();
                recorder.reset();
                recorder.release();
                manager.cancel(0);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(
                        Uri.fromFile(audioFile), "audio/*");
                // The finished notification opens the recorded file in an audio player; request
                // code and flags are 0.
                PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

                int drawable = R.drawable.ic_launcher_lollipop;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    drawable = R.drawable.ic_launcher_prelolipop;
                Notification notification = new NotificationCompat.Builder(this)
                        .setSmallIcon(drawable)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle("Cliki - Audio Recorded")
                        .setContentText("Audio Path: " + audioFile.getAbsolutePath())
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText("Audio Path: " + audioFile.getAbsolutePath()))
                        .setGroup("cliki").setContentIntent(pIntent)
                        .setGroupSummary(true)
                        .setAutoCancel(true)
                        .setDefaults(0)
                        .getNotification();
                notification.priority = Notification.PRIORITY_MAX;
                // Id 123 keeps the finished notification apart from the ongoing one, and
                // auto-cancel removes it when tapped.
                manager.notify(123, notification);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                String path = "android.resource://" + getPackageName() + "/2131034116";
                // A stop cue is played through notification 1234.
                builder.setSound(Uri.parse(path));
                manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(1234, builder.build());
                // Nulling the recorder lets the next click start a fresh one.
                recorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // stop throws when the recorder never started (stopped before the delayed start, or
            // it failed): it is released all the same and nothing is announced as recorded.
            recorder.release();
            recorder = null;
            manager.cancel(0);
        }
    }


    public class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            // Each new reading is turned into an address and sent by SMS to contactsList with the
            // current message field.
            if (loc != null) {
                getAddressFromLocation(loc.getLatitude(), loc.getLongitude(), PeripheralActivityTest.this, message, contactsList);
            }
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    public void getAddressFromLocation
            (final double latitude, final double longitude,
             final Context context, String message, ArrayList<String> contactsList) {

        // Reverse-geocodes at most one address in the default locale; an IO failure is only logged
        // and nothing is sent.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        try {
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
            if (addressList != null && addressList.size() > 0) {

                Address address = addressList.get(0);
                StringBuilder sb = new StringBuilder();
                // Address lines are joined with no separator; getMaxAddressLineIndex is -1 when
                // there are none, which gives an empty string.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    sb.append(address.getAddressLine(i));

                }
                result = sb.toString();

                if (result != null) {
                    // Text format: a newline, "Lat:" with the latitude, " Long:" with the
                    // longitude, a newline, "Add:", a newline and then the address.
                    result = "\nLat:" + latitude + " Long:" + longitude + "\nAdd:\n" + result;
                } else {
                    result = "\nLat:" + latitude + " Long:" + longitude + "\n Unable to get address for this lat-long.";
                }
                for (int i = 0; i < contactsList.size(); i++) {
                    // Each contact entry is split on commas and field 1 is the number; for example
                    // "A,123" sends the text to 123.
                    String[] details = contactsList.get(i).split(",");

                    sendSMS(details[1], message + result);

                }

            }
        } catch (IOException e) {
            Log.e("TAG", "Unable connect to Geocoder", e);
        }
    }


    @Override
    public void uiAvailableServices(BluetoothGatt gatt,
                                    BluetoothDevice device, List<BluetoothGattService> services) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The services list is rebuilt on the UI thread and the browser reset to the
                // services level with no title or back button.
                mServicesListAdapter.clearList();
                for (BluetoothGattService service : services)
                    mServicesListAdapter.addService(service);
                mServicesListAdapter.notifyDataSetChanged();
                mListType = ListType.GATT_SERVICES;
                mListView.setAdapter(mServicesListAdapter);
                mHeaderTitle.setText("");
                mHeaderBackButton.setVisibility(View.INVISIBLE);
            }
        });
        // The button object is created if connect did not make one and its listener attached once;
        // when the device lacks the button's service the object is dropped, which skips all the
        // mode handling below.
        if (mBleButton == null)
            mBleButton = new BleButton(device, mHandler);
        if (mBleButton.getmDeviceListener() == null)
            mBleButton.setBleListener(mDeviceListener);
        if (!mBleButton.hasService(gatt))
            mBleButton = null;


        if (mBleButton != null) {
            // The live GATT is stored in AppconfigMain.
            AppconfigMain.gatt = gatt;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Drawable d = getResources().getDrawable(R.drawable.dialnew);
                    Drawable wrappedDrawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(d);

                    // With the dial present every mode flag is cleared and the one named by the
                    // selected item is set; the other branches keep the flags already set and fall
                    // back to Music when none is.
                    if (circleMenu != null) {
                        String name = ((CircleImageView) circleMenu.getSelectedItem()).getName();

                        AppconfigMain.isMusic = false;
                        AppconfigMain.isCamera = false;
                        AppconfigMain.isTether = false;
                        AppconfigMain.isFlashLight = false;
                        AppconfigMain.isGoogleNow = false;
                        AppconfigMain.isPtt = false;
                        AppconfigMain.isSOS = false;
                        AppconfigMain.isVoiceRecord = false;
                        AppconfigMain.isMyClick = false;
                        relTether.setVisibility(View.GONE);
                        // A switch on a String compares with equals, so names must match these
                        // constants exactly, including case and spaces, unlike the
                        // case-insensitive checks in CheckSelected.
                        switch (name) {
                            case Music:
                                AppconfigMain.isMusic = true;
                                android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable,
                                        getResources().getColor(R.color.circle_music_red));
                                ivInfo.setImageResource(R.drawable.music_text);
                                imgCenterMenuText.setImageResource(R.drawable.dial_music);
                                break;
                            case Camera:
                                AppconfigMain.isCamera = true;
                                android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_camera_blue));
                                ivInfo.setImageResource(R.drawable.camera_text);
                                imgCenterMenuText.setImageResource(R.drawable.dial_camera);
                                break;
                            case Tether:
                                AppconfigMain.isTether = true;
                                android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_tether_ltgreen));
                                ivInfo.setImageResource(R.drawable.tether_text);
                                imgCenterMenuText.setImageResource(R.drawable.dial_tether);
                                // Only tether mode shows the signal meter panel.
                                relTether.setVisibility(View.VISIBLE);
                                break;
                            case FlashLight:
                                AppconfigMain.isFlashLight = true;
                                android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_flash_blue));
                                ivInfo.setImageResource(R.drawable.flashlight_text);
                                imgCenterMenuText.setImageResource(R.drawable.dial_flash_light);
                                break;
                            case PTT:
                                AppconfigMain.isPtt = true;
                                android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_walkie_violet));
                                ivInfo.setImageResource(R.drawable.walkitalki_text);
                                imgCenterMenuText.setImageResource(R.drawable.dial_walkie_talkie);
                                break;
                            case SOS:
                                AppconfigMain.isSOS = true;
                                android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_sos_grey));
                                ivInfo.setImageResource(R.drawable.sos_text);
                                imgCenterMenuText.setImageResource(R.drawable.dial_sos);
                                break;
                            case VoiceRecord:
                                AppconfigMain.isVoiceRecord = true;
                                android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_voicememo_orange));
                                ivInfo.setImageResource(R.drawable.voicememo_text);
                                imgCenterMenuText.setImageResource(R.drawable.dial_voice_memo);
                                break;
                            case GoogleNow:
                                AppconfigMain.isGoogleNow = true;
                                android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_voicecommand));
                                ivInfo.setImageResource(R.drawable.voicecommand_text);
                                imgCenterMenuText.setImageResource(R.drawable.dial_voice_command);
                                break;
                            case My_Click:
                                AppconfigMain.isMyClick = true;
                                android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_my_click));
                                ivInfo.setImageResource(R.drawable.music_text);
                                imgCenterMenuText.setImageResource(R.drawable.dial_my_click);
                                break;
                        }
                    } else if (AppconfigMain.isCamera) {

                        android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_camera_blue));
                        ivInfo.setImageResource(R.drawable.camera_text);
                        imgCenterMenuText.setImageResource(R.drawable.dial_camera);
                    } else if (AppconfigMain.isFlashLight) {

                        android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_flash_blue));
                        ivInfo.setImageResource(R.drawable.flashlight_text);
                        imgCenterMenuText.setImageResource(R.drawable.dial_flash_light);
                    } else if (AppconfigMain.isGoogleNow) {

                        android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_voicecommand));
                        ivInfo.setImageResource(R.drawable.voicecommand_text);
                        imgCenterMenuText.setImageResource(R.drawable.dial_voice_command);
                    } else if (AppconfigMain.isMusic) {

                        android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_music_red));
                        ivInfo.setImageResource(R.drawable.music_text);
                        imgCenterMenuText.setImageResource(R.drawable.dial_music);
                    } else if (AppconfigMain.isPtt) {

                        android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_walkie_violet));
                        ivInfo.setImageResource(R.drawable.walkitalki_text);
                        imgCenterMenuText.setImageResource(R.drawable.dial_walkie_talkie);
                    } else if (AppconfigMain.isSOS) {

                        android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_sos_grey));
                        ivInfo.setImageResource(R.drawable.sos_text);
                        imgCenterMenuText.setImageResource(R.drawable.dial_sos);
                    } else if (AppconfigMain.isTether) {

                        android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_tether_ltgreen));
                        ivInfo.setImageResource(R.drawable.tether_text);
                        imgCenterMenuText.setImageResource(R.drawable.dial_tether);
                    } else if (AppconfigMain.isVoiceRecord) {

                        android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_voicememo_orange));
                        ivInfo.setImageResource(R.drawable.voicememo_text);
                        imgCenterMenuText.setImageResource(R.drawable.dial_voice_memo);
                    } else if (AppconfigMain.isMyClick) {

                        android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_my_click));
                        ivInfo.setImageResource(R.drawable.music_text);
                        imgCenterMenuText.setImageResource(R.drawable.dial_my_click);
                    } else {
                        // No flag set: music becomes the mode.
                        AppconfigMain.isMusic = true;

                        android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_music_red));
                        ivInfo.setImageResource(R.drawable.music_text);
                        imgCenterMenuText.setImageResource(R.drawable.dial_music);
                    }
                    // The tinted dial drawable goes in the center.
                    imgCenterMenu.setImageDrawable(d);

                    // write on a ble for icon;
                    try {
                        // Any tether alarm is silenced, then the settings are written to the
                        // button under a progress dialog; uiSuccessfulWrite or uiFailedWrite
                        // closes it, or the 5 s timeout does.
                        stopService(new Intent(context, BackgroundMusicService.class));
                        Utils.stopVibrate();
                        progressDialog.setMessage("Please wait...");
                        progressDialog.show();
                        timerDelayRemoveDialog(progressDialog);
                        System.out.println("write settings "+writeCount++);
                        // The arguments are passed to the button as given.
                        mBleButton.writeSettings(gatt, 10, 0x8000, 0x8000, 0x8000, 0x8000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void uiCharacteristicForService(final BluetoothGatt gatt,
                                           final BluetoothDevice device, final BluetoothGattService service,
                                           final List<BluetoothGattCharacteristic> chars) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Switches the browser to one service's characteristics, titled with the resolved
                // service name, and shows the back header.
                mCharacteristicsListAdapter.clearList();
                mListType = ListType.GATT_CHARACTERISTICS;
                // reset UI to match list of characteristic for a service
                mListView.setAdapter(mCharacteristicsListAdapter);
                mHeaderTitle.setText(BleNamesResolver.resolveServiceName(service.getUuid().toString().toLowerCase(Locale.getDefault())) + "'s characteristics:");
                mHeaderBackButton.setVisibility(View.VISIBLE);
                for (BluetoothGattCharacteristic ch : chars)
                    mCharacteristicsListAdapter.addCharacteristic(ch);
                mCharacteristicsListAdapter.notifyDataSetChanged();

            }

        });
    }

    @Override
    public void uiCharacteristicsDetails(final BluetoothGatt gatt,
                                         final BluetoothDevice device, final BluetoothGattService service,
                                         final BluetoothGattCharacteristic characteristic) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Switches the browser to one characteristic's details, titled with the resolved
                // characteristic name, with the back header visible.
                mListType = ListType.GATT_CHARACTERISTIC_DETAILS;
                // update view to reflect details of a characteristic
                mListView.setAdapter(mCharDetailsAdapter);
                mHeaderTitle.setText(BleNamesResolver.resolveCharacteristicName(characteristic
                        .getUuid().toString().toLowerCase(Locale.getDefault())) + "'s details:");
                mHeaderBackButton.setVisibility(View.VISIBLE);
                mCharDetailsAdapter.setCharacteristic(characteristic);
                mCharDetailsAdapter.notifyDataSetChanged();

            }

        });
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Only logs the event before the default handling.
        System.out.println("up press" + event);

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void uiNewValueForCharacteristic(final BluetoothGatt gatt, final BluetoothDevice device, final BluetoothGattService service, final BluetoothGattCharacteristic ch, final String strValue, int intValue, final byte[] rawValue, final String timestamp) {

        // Only a value from the button's own settings characteristic updates the display.
        if (mBleButton != null) {
            BluetoothGattCharacteristic characteristicSetting = mBleButton.getCharacteristicSettings(gatt);
            UUID settingsUuid = characteristicSetting.getUuid();

            if (settingsUuid.equals(ch.getUuid())) {
                // The first raw byte is the mode, sign-extended to int: 0x05 shows "Mode(5)", 0xFF
                // shows "Mode(-1)".
                int mode = rawValue[0];
                final String strMode = "Mode(" + mode + ")";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceValue.setText(strMode);
                        invalidateOptionsMenu();
                    }
                });

            }
        }
        // Nothing is done for the details view beyond this check.
        if (mCharDetailsAdapter != null && mCharDetailsAdapter.getCharacteristic(0) != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }

            });
        }
    }

    @Override
    public void uiSuccessfulWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, String description) {
        Log.d("BLEBUTTON", "uiSuccessfulWrite : " + description);
        // Every successful write is followed by a read of the settings, whose value then arrives
        // in uiNewValueForCharacteristic and shows the mode.
        if (mBleButton != null)
            mBleButton.readSettings(gatt);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The connected icon is set and the progress dialog closed on the UI thread.
                imgBluetooth.setImageResource(R.drawable.bluetoothon);
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
    }

    @Override
    public void uiFailedWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, String description) {
        Log.d("BLEBUTTON", "uiFailedWrite : " + description);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed write shows the not-connected icon and closes the progress dialog.
                imgBluetooth.setImageResource(R.drawable.bluetooth);
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
    }

    @Override
    public void uiDeviceFound(final BluetoothDevice device, final int rssi, final byte[] record) {
    }

    @Override
    public void uiGotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch) {
        try {
            int format = -1;
            // Width is chosen by the broadcast property bit: set reads an unsigned 16-bit value,
            // clear an unsigned 8-bit one, both at offset 0. The platform reads little-endian, so
            // bytes 0x02 0x01 give 258 as UINT16. A value too short for the format comes back
            // null, and its unboxing throws into the catch.
            if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_BROADCAST) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;
            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
            }
            int mode = ch.getIntValue(format, 0);
            // The value and device go to the button object, which reports events through
            // mDeviceListener.
            if (mBleButton != null)
                mBleButton.process(device, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void timerDelayRemoveDialog(final Dialog d) {
        // Closes the given dialog 5000 ms later whatever happened meanwhile; each call posts its
        // own timeout, so the timeout from an older call can close a dialog shown again later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    d.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5000);
    }

    @Override
    public void onCenterClick() {

        // count taps; the action runs 300 ms after the last one
        count++;
        // After a third tap the count wraps: a fourth tap sets it to 0 and a fifth to 1.
        if (count > 3) {
            count = 0;
        }
        System.out.println("click identify" + count);
        // Each tap posts its own check 300 ms later; the first check to run acts on the count at
        // that moment, and the handler resets it to 0. Example: taps at 0 and 150 ms give count 2
        // when the first check runs at 300 ms, so doubleClick runs once and the check at 450 ms
        // finds 0.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                if (count == 1) {
                    singleClick();
                } else if (count == 2) {
                    doubleClick();
                } else if (count == 3) {
                    tripleClick();
                }
            }

        }, 300);
        // A long-click listener that only logs is set on the dial on every tap.
        circleMenu.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                System.out.println("click long");
                return true;
            }
        });
    }

    @Override
    public void onItemSelected(View view) {
        // Selecting an item has no action here; modes change when rotation finishes.
        switch (view.getId()) {
            case R.id.main_circle_layout:
                break;

            default:
                break;
        }
    }

    /**
     * Item names compared with the selected dial item in uiAvailableServices's switch and, for
     * Tether, in onCreate and onResume.
     */
    private static final String Music = "Music";
    private static final String Camera = "Camera";
    private static final String Tether = "Tether";
    private static final String FlashLight = "FlashLight";
    private static final String PTT = "PTT";
    private static final String SOS = "SOS";
    private static final String VoiceRecord = "Voice Record";
    private static final String GoogleNow = "Google Now";
    private static final String My_Click = "My Click";

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    public void CheckSelected() {
        // Changing mode resets the flash stage to 0.
        countFlash = 0;

        // Leaving Tether turns the tether preference off unless settings enable tether.
        if (!((CircleImageView)circleMenu.getSelectedItem()).getName().equalsIgnoreCase(getResources().getString(R.string.tether)) && !settingsTether) {
            Common.setBooleanPrefrences(this, getString(R.string.prefTether), false, "cliki");
            Log.d("ClikiTether", "Entering for loop");
        }
        Log.d("ClikiTether", String.valueOf(Common.getBooleanPrefrences(this, getString(R.string.prefTether), "cliki")));
        // The meter panel is hidden first; only the tether branch shows it again.
        relTether.setVisibility(View.GONE);


        if (((CircleImageView)circleMenu.getSelectedItem()).getName().equalsIgnoreCase(
                getResources().getString(R.string.music))) {

            // Music needs the music app installed; when it is missing the flags keep the previous
            // mode and only the install prompt is shown.
            if (isPackageExisted("com.google.android.music")) {
                AppconfigMain.isMusic = true;
                AppconfigMain.isCamera = false;
                AppconfigMain.isTether = false;
                AppconfigMain.isFlashLight = false;
                AppconfigMain.isGoogleNow = false;
                AppconfigMain.isMyClick = false;
                AppconfigMain.isPtt = false;
                AppconfigMain.isSOS = false;
                AppconfigMain.isVoiceRecord = false;
                ivInfo.setImageResource(R.drawable.music_text);
                // The music icon is resized to 20 by 20 pixels.
                ivMusicIcon.getLayoutParams().height = 20;
                ivMusicIcon.getLayoutParams().width = 20;
                ivMusicIcon.requestLayout();
                Drawable d = getResources().getDrawable(R.drawable.dialnew);
                Drawable wrappedDrawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(d);
                android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_music_red));
                imgCenterMenu.setImageDrawable(d);
                imgCenterMenuText.setImageResource(R.drawable.dial_music);
                System.out.println("connect" + Utils.getPrefrences(context, "Connect"));
                // With the "Connect" preference equal to "Connect", writeSettings is posted to run
                // after the current message; this music check is case-sensitive, while the other
                // modes ignore case.
                if (Utils.getPrefrences(context, "Connect").equals("Connect")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            writeSettings();
                        }
                    }, 0);
                }


                findViewById(R.id.relMyClick).setVisibility(View.GONE);
                System.out.println("boolean data Main Music: " + AppconfigMain.isPtt + " Voice record : " + AppconfigMain.isVoiceRecord + " SOS : " + AppconfigMain.isSOS + " GNOW : " + AppconfigMain.isGoogleNow + " Flsh : " + AppconfigMain.isFlashLight + " Camera : " + AppconfigMain.isCamera + " Music : " + AppconfigMain.isMusic + " Tether : " + AppconfigMain.isTether);
            } else {
               showAlertDialog("", "Please install Google Play Music from playstore", false, new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.music")));
            }

        } else if (((CircleImageView)circleMenu.getSelectedItem()).getName().equalsIgnoreCase(
                getResources().getString(R.string.google_now))) {

            AppconfigMain.isGoogleNow = true;
            AppconfigMain.isMusic = false;
            AppconfigMain.isCamera = false;
            AppconfigMain.isTether = false;
            AppconfigMain.isMyClick = false;
            AppconfigMain.isFlashLight = false;
            AppconfigMain.isPtt = false;
            AppconfigMain.isSOS = false;
            AppconfigMain.isVoiceRecord = false;
            ivInfo.setImageResource(R.drawable.voicecommand_text);
            Drawable d = getResources().getDrawable(R.drawable.dialnew);
            Drawable wrappedDrawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(d);
            android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_voicecommand));
            imgCenterMenu.setImageDrawable(d);
            imgCenterMenuText.setImageResource(R.drawable.dial_voice_command);
            System.out.println("connect" + Utils.getPrefrences(context, "Connect"));
            if (Utils.getPrefrences(context, "Connect").equalsIgnoreCase("Connect")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        writeSettings();
                    }
                }, 0);
            }

            findViewById(R.id.relMyClick).setVisibility(View.GONE);
            System.out.println("boolean data Main GNow: " + AppconfigMain.isPtt + " Voice record : " + AppconfigMain.isVoiceRecord + " SOS : " + AppconfigMain.isSOS + " GNOW : " + AppconfigMain.isGoogleNow + " Flsh : " + AppconfigMain.isFlashLight + " Camera : " + AppconfigMain.isCamera + " Music : " + AppconfigMain.isMusic + " Tether : " + AppconfigMain.isTether);
        } else if (((CircleImageView)circleMenu.getSelectedItem()).getName().equalsIgnoreCase(
                getResources().getString(R.string.ptt))) {
            AppconfigMain.isPtt = true;
            AppconfigMain.isMusic = false;
            AppconfigMain.isCamera = false;
            AppconfigMain.isTether = false;
            AppconfigMain.isFlashLight = false;
            AppconfigMain.isMyClick = false;
            AppconfigMain.isGoogleNow = false;
            AppconfigMain.isSOS = false;
            AppconfigMain.isVoiceRecord = false;
            ivInfo.setImageResource(R.drawable.walkitalki_text);
            Drawable d = getResources().getDrawable(R.drawable.dialnew);
            Drawable wrappedDrawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(d);
            android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_walkie_violet));
            imgCenterMenu.setImageDrawable(d);
            imgCenterMenuText.setImageResource(R.drawable.dial_walkie_talkie);

            // PTT posts writeSettings without the "Connect" check and keeps the mode even when the
            // push-to-talk package is missing, only offering its store page.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        writeSettings();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 0);

            if (!isPackageExisted("com.loudtalks"))
                showAlertDialog("", "Please install Zello App from playstore", false, new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.loudtalks")));

            findViewById(R.id.relMyClick).setVisibility(View.GONE);
            System.out.println("boolean data Main PTT: " + AppconfigMain.isPtt + " Voice record : " + AppconfigMain.isVoiceRecord + " SOS : " + AppconfigMain.isSOS + " GNOW : " + AppconfigMain.isGoogleNow + " Flsh : " + AppconfigMain.isFlashLight + " Camera : " + AppconfigMain.isCamera + " Music : " + AppconfigMain.isMusic + " Tether : " + AppconfigMain.isTether);
        } else if (((CircleImageView)circleMenu.getSelectedItem()).getName().equalsIgnoreCase(
                getResources().getString(R.string.voice_record))) {

            AppconfigMain.isVoiceRecord = true;
            AppconfigMain.isMusic = false;
            AppconfigMain.isCamera = false;
            AppconfigMain.isTether = false;
            AppconfigMain.isFlashLight = false;
            AppconfigMain.isMyClick = false;
            AppconfigMain.isGoogleNow = false;
            AppconfigMain.isPtt = false;
            AppconfigMain.isSOS = false;
            ivInfo.setImageResource(R.drawable.voicememo_text);
            Drawable d = getResources().getDrawable(R.drawable.dialnew);
            Drawable wrappedDrawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(d);
            android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_voicememo_orange));
            imgCenterMenu.setImageDrawable(d);
            imgCenterMenuText.setImageResource(R.drawable.dial_voice_memo);
            System.out.println("connect" + Utils.getPrefrences(context, "Connect"));
            if (Utils.getPrefrences(context, "Connect").equalsIgnoreCase("Connect")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        writeSettings();
                    }
                }, 0);
            }

            findViewById(R.id.relMyClick).setVisibility(View.GONE);
            System.out.println("boolean data Main Voce Record : " + AppconfigMain.isPtt + " Voice record : " + AppconfigMain.isVoiceRecord + " SOS : " + AppconfigMain.isSOS + " GNOW : " + AppconfigMain.isGoogleNow + " Flsh : " + AppconfigMain.isFlashLight + " Camera : " + AppconfigMain.isCamera + " Music : " + AppconfigMain.isMusic + " Tether : " + AppconfigMain.isTether);
        } else if (((CircleImageView)circleMenu.getSelectedItem()).getName().equalsIgnoreCase(
                getResources().getString(R.string.sos))) {
            AppconfigMain.isSOS = true;
            AppconfigMain.isMusic = false;
            AppconfigMain.isCamera = false;
            AppconfigMain.isMyClick = false;
            AppconfigMain.isTether = false;
            AppconfigMain.isFlashLight = false;
            AppconfigMain.isGoogleNow = false;
            AppconfigMain.isPtt = false;
            AppconfigMain.isVoiceRecord = false;
            ivInfo.setImageResource(R.drawable.sos_text);
            Drawable d = getResources().getDrawable(R.drawable.dialnew);
            Drawable wrappedDrawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(d);
            android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_sos_grey));
            imgCenterMenu.setImageDrawable(d);
            imgCenterMenuText.setImageResource(R.drawable.dial_sos);
            if (Utils.getPrefrences(context, "Connect").equalsIgnoreCase("Connect")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        writeSettings();
                    }
                }, 0);
            }
            // SOS checks the same conditions as startSOS in the same order, but only prompts: this
            // branch never starts the SOS screen.
            if (!Utils.getBooleanPrefrences(this, getString(R.string.prefSos), "cliki")) {

                if (paused) {
                    showAlertDialog("", "Please turn on SOS from settings", true,
                            new Intent(getApplicationContext(), SettingActivity.class));
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAlertDialog("", "Do you want to turn on SOS?", false,
                                    new Intent(getApplicationContext(), SettingActivity.class));
                        }
                    });
                }
            } else {
                Set<String> set = Common.getStringListPrefrences(this, getString(R.string.prefSosContactList), "cliki");
                if (set == null || set.size() < 1) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAlertDialog("", "Please add Contacts from SOS settings", paused,
                                    new Intent(getApplicationContext(), SettingActivity.class));
                        }
                    });
                } else {
                    // to check is location is on or off.
                    if (!Common.isLocationEnabled(this))
                        showAlertDialog("", "App needs to turn on Location service.", paused,
                                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }

            }

            findViewById(R.id.relMyClick).setVisibility(View.GONE);
            System.out.println("boolean data Main SOS: " + AppconfigMain.isPtt + " Voice record : " + AppconfigMain.isVoiceRecord + " SOS : " + AppconfigMain.isSOS + " GNOW : " + AppconfigMain.isGoogleNow + " Flsh : " + AppconfigMain.isFlashLight + " Camera : " + AppconfigMain.isCamera + " Music : " + AppconfigMain.isMusic + " Tether : " + AppconfigMain.isTether);

        } else if (((CircleImageView)circleMenu.getSelectedItem()).getName().equalsIgnoreCase(
                getResources().getString(R.string.flash))) {

            AppconfigMain.isFlashLight = true;
            AppconfigMain.isMusic = false;
            AppconfigMain.isCamera = false;
            AppconfigMain.isTether = false;
            AppconfigMain.isMyClick = false;
            AppconfigMain.isGoogleNow = false;
            AppconfigMain.isPtt = false;
            AppconfigMain.isSOS = false;
            AppconfigMain.isVoiceRecord = false;

            // The flash mode flag is already set when the missing hardware is found; the return
            // then also skips the tether icon refresh at the end of this method.
            if (!hasFlash) {
                // device doesn't support flash
                AlertDialog alert = new AlertDialog.Builder(this)
                        .create();
                alert.setMessage("Sorry, your device doesn't support flash light!");
                alert.setButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alert.dismiss();
                            }

                        });
                alert.show();
                return;

            } else {
                ivInfo.setImageResource(R.drawable.flashlight_text);
                Drawable d = getResources().getDrawable(R.drawable.dialnew);
                Drawable wrappedDrawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(d);
                android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_flash_blue));
                imgCenterMenu.setImageDrawable(d);
                imgCenterMenuText.setImageResource(R.drawable.dial_flash_light);
                System.out.println("connect" + Utils.getPrefrences(context, "Connect"));
                findViewById(R.id.relMyClick).setVisibility(View.GONE);
                if (Utils.getPrefrences(context, "Connect").equalsIgnoreCase("Connect")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            writeSettings();
                        }
                    }, 0);
                }
            }
            System.out.println("boolean data Main Flash: " + AppconfigMain.isPtt + " Voice record : " + AppconfigMain.isVoiceRecord + " SOS : " + AppconfigMain.isSOS + " GNOW : " + AppconfigMain.isGoogleNow + " Flsh : " + AppconfigMain.isFlashLight + " Camera : " + AppconfigMain.isCamera + " Music : " + AppconfigMain.isMusic + " Tether : " + AppconfigMain.isTether);
        } else if (((CircleImageView)circleMenu.getSelectedItem()).getName().equalsIgnoreCase(
                getResources().getString(R.string.tether))) {

            AppconfigMain.isTether = true;
            AppconfigMain.isMusic = false;
            AppconfigMain.isCamera = false;
            AppconfigMain.isFlashLight = false;
            AppconfigMain.isMyClick = false;
            AppconfigMain.isGoogleNow = false;
            AppconfigMain.isPtt = false;
            AppconfigMain.isSOS = false;
            AppconfigMain.isVoiceRecord = false;
            // Tether: turns the tether preference on unless settings already enable it, and shows
            // the meter panel.
            if (!settingsTether)
                Common.setBooleanPrefrences(this, getString(R.string.prefTether), true, "cliki");
            relTether.setVisibility(View.VISIBLE);
            ivInfo.setImageResource(R.drawable.tether_text);
            Drawable d = getResources().getDrawable(R.drawable.dialnew);
            Drawable wrappedDrawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(d);
            android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_tether_ltgreen));
            imgCenterMenu.setImageDrawable(d);
            imgCenterMenuText.setImageResource(R.drawable.dial_tether);
            System.out.println("connect" + Utils.getPrefrences(context, "Connect"));


            findViewById(R.id.relMyClick).setVisibility(View.GONE);
            if (Utils.getPrefrences(context, "Connect").equalsIgnoreCase("Connect")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        writeSettings();
                    }
                }, 0);
            }
            System.out.println("boolean data Main Tether: " + AppconfigMain.isPtt + " Voice record : " + AppconfigMain.isVoiceRecord + " SOS : " + AppconfigMain.isSOS + " GNOW : " + AppconfigMain.isGoogleNow + " Flsh : " + AppconfigMain.isFlashLight + " Camera : " + AppconfigMain.isCamera + " Music : " + AppconfigMain.isMusic + " Tether : " + AppconfigMain.isTether);
        } else if (((CircleImageView)circleMenu.getSelectedItem()).getName().equalsIgnoreCase(
                getResources().getString(R.string.camera))) {
            AppconfigMain.isCamera = true;
            AppconfigMain.isMyClick = false;
            AppconfigMain.isMusic = false;
            AppconfigMain.isTether = false;
            AppconfigMain.isFlashLight = false;
            AppconfigMain.isGoogleNow = false;
            AppconfigMain.isPtt = false;
            AppconfigMain.isSOS = false;
            AppconfigMain.isVoiceRecord = false;
            ivInfo.setImageResource(R.drawable.camera_text);
            Drawable d = getResources().getDrawable(R.drawable.dialnew);
            Drawable wrappedDrawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(d);
            android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.circle_camera_blue));
            imgCenterMenu.setImageDrawable(d);
            imgCenterMenuText.setImageResource(R.drawable.dial_camera);
            System.out.println("connect" + Utils.getPrefrences(context, "Connect"));
            findViewById(R.id.relMyClick).setVisibility(View.GONE);
            if (Utils.getPrefrences(context, "Connect").equalsIgnoreCase("Connect")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        writeSettings();
                    }
                }, 0);
            }

        } else if (((CircleImageView)circleMenu.getSelectedItem()).getName().equalsIgnoreCase(
                getResources().getString(R.string.my_click))) {
            AppconfigMain.isCamera = false;
            AppconfigMain.isMyClick = true;
            AppconfigMain.isMusic = false;
            AppconfigMain.isTether = false;
            AppconfigMain.isFlashLight = false;
            AppconfigMain.isGoogleNow = false;
            AppconfigMain.isPtt = false;
            AppconfigMain.isSOS = false;
            AppconfigMain.isVoiceRecord = false;
            ivInfo.setImageResource(R.drawable.music_text);
            // My Click keeps the info image of music and shows the action panel through
            // displayMyClickMenu.
            if (Utils.getPrefrences(context, "Connect").equalsIgnoreCase("Connect")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        writeSettings();
                    }
                }, 0);
            }

            displayMyClickMenu();

            relTether.setVisibility(View.GONE);
        }

        // The tether icon follows the preference as it stands after the branch above.
        if (Common.getBooleanPrefrences(PeripheralActivityTest.this, getString(R.string.prefTether), "cliki"))
            imgTether.setImageResource(R.drawable.typeon);
        else
            imgTether.setImageResource(R.drawable.type);
    }


    /**
     * SOSActiveAct starts only when the SOS preference is on, at least one contact is saved, and
     * location is enabled. Otherwise the user gets a prompt for the first unmet condition. True
     * when it started SOSActiveAct.
     */
    private boolean startSOS(int triggerType) {
        // writeSettings is posted first, whatever the outcome below.
        if (Utils.getPrefrences(context, "Connect").equalsIgnoreCase("Connect")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    writeSettings();
                }
            }, 0);
        }
        if (!Utils.getBooleanPrefrences(this, getString(R.string.prefSos), "cliki")) {

            if (paused) {
                showAlertDialog("", "Please turn on SOS from settings", true,
                        new Intent(getApplicationContext(), SettingActivity.class));
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlertDialog("", "Do you want to turn on SOS?", false,
                                new Intent(getApplicationContext(), SettingActivity.class));
                    }
                });
            }
        } else {
            Set<String> set = Common.getStringListPrefrences(this, getString(R.string.prefSosContactList), "cliki");
            if (set == null || set.size() < 1) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlertDialog("", "Please add Contacts from SOS settings", paused,
                                new Intent(getApplicationContext(), SettingActivity.class));
                    }
                });
            } else {
                // to check is location is on or off.
                if (!Common.isLocationEnabled(this))
                    showAlertDialog("", "App needs to turn on Location service.", paused,
                            new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                else {
                    // The trigger type travels in the "isTripleClick" extra, so SOSActiveAct can
                    // tell a triple click from a long press.
                    Intent sosIntent = new Intent(Intent.ACTION_MAIN);
                    sosIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    sosIntent.setClassName("com.telvibex.cliki", "com.telvibex.cliki.activity.SOSActiveAct");
                    sosIntent.putExtra("isTripleClick", triggerType);
                    startActivity(sosIntent);
                    return true;
                }
            }
        }
        return false;
    }

    private void writeSettings() {
        try {
            // When cameraSet is set it is cleared once and the dialog left open; otherwise the
            // progress dialog is dismissed.
            if (cameraSet) {
                cameraSet = false;
            } else {

                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onItemClick(View view) {
        switch (view.getId()) {
            case R.id.main_circle_layout:
                break;

            default:
                break;
        }
    }

    @Override
    public void onRotationFinished(View view) {

        // Spins the released dial one full turn about its center in 250 ms.
        Animation animation = new RotateAnimation(0, 360, view.getWidth() / 2, view.getHeight() / 2);
        animation.setDuration(250);
        view.startAnimation(animation);
        // Saves the angle that onCreate restores on the next launch.
        Common.setFloatPrefrences(this, getString(R.string.prefangle), circleMenu.getAngle(), "cliki");
        // create the BLE wrapper if needed
        if (mBleWrapper == null)
            mBleWrapper = new BleWrapper(this, this);

        System.out.println("444 on resume");
        // Same initialize check as onResume; failure finishes the activity but the method goes on.
        if (!mBleWrapper.initialize()) {

            finish();
        }
        if (!mBleWrapper.isBtEnabled()) {
            // ask the user to enable Bluetooth
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Bluetooth turned off brings up the system enable prompt.
            startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_ID);
        }
        try {
            // Connected: the timed progress dialog covers the mode change; not connected: the
            // reconnect message. Either way CheckSelected applies the new mode.
            if (mBleWrapper.isConnected()) {
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
                timerDelayRemoveDialog(progressDialog);
            } else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Common.showAlertDialog(PeripheralActivityTest.this, "", "CLIKI button not connected. Click button to reconnect.", true);

                    }
                });
            }

            CheckSelected();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private boolean isRunning;

    private void sendSMS(String phoneNumber, String message) {
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        // Request code 0 and flags 0 for both pending intents.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
                new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
                new Intent(DELIVERED), 0);

        //---when the SMS has been sent---
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                switch (getResultCode()) {
                    default:
                        break;
                }
            }
        }, new IntentFilter(SENT));

        //---when the SMS has been delivered---
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (getResultCode()) {
                    default:
                        break;
                }
            }
        }, new IntentFilter(DELIVERED));

        SmsManager sms = SmsManager.getDefault();

        // Texts under 160 characters go whole; longer ones are cut to the first 159 characters, so
        // a 200-character text sends characters 0 to 158.
        if (message.length() < 160) {
            sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
        } else {
            sms.sendTextMessage(phoneNumber, null, message.substring(0, 159), sentPI, deliveredPI);
        }
    }

    public void turnGPSOff() {
        // Reads the allowed providers from secure settings and, when "gps" appears in them, sends
        // a broadcast to the system settings widget provider.
        String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        if (provider.contains("gps")) { //if gps is enabled
            final Intent poke = new Intent();
            poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
            poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
            poke.setData(Uri.parse("3"));
            sendBroadcast(poke);
        }
    }

    public static Location getLastKnownLocation(Context context) {
        LocationManager locationmanager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Picks one last-known location from every provider the manager lists.
        List<String> list = locationmanager.getAllProviders();
        boolean lastEnabled = false;
        Location location = null;
        for (Iterator<String> iterator = list.iterator(); iterator.hasNext(); ) {
            String provider = iterator.next();
            // Once the held reading came from an enabled provider, disabled providers are skipped;
            // until then every provider is read.
            if (!lastEnabled || locationmanager.isProviderEnabled(provider)) {
                Location providerLocation = locationmanager.getLastKnownLocation(provider);
                if (providerLocation != null) {
                    if (location == null) {
                        location = providerLocation;
                        lastEnabled = locationmanager.isProviderEnabled(provider);
                    } else if (location.getAccuracy() < providerLocation.getAccuracy() || (providerLocation.getTime() - location.getTime()) > 600000) {
                        location = providerLocation;
                        lastEnabled = locationmanager.isProviderEnabled(provider);
                    }
                }
            }
        }
        return location;
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK && requestCode == SPEECH_REQUEST_CODE) {
            // Handles only speech results returned with RESULT_OK.
            ArrayList<String> matches = data.
                    getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches.size() != 0) {

                boolean isTask = false;
                // performTask always returns false, so each pass tries to open an app named by the
                // first match; the loop repeats that same check at most once per match and stops
                // when an app opens.
                for (int i = 0; i < matches.size(); i++) {

                    isTask = performTask();
                    if (isTask) {
                        break;
                    } else {

                        boolean isOpen = checkAppAndOpen(matches.get(0).toLowerCase());
                        if (isOpen)
                            break;
                    }
                }
            } else {
                tts.speak("Heard nothing", TextToSpeech.QUEUE_FLUSH, null);
            }
            System.out.println("result" + matches.get(0));


            // The first match is saved in the "Text" preference.
            Utils.setPrefrences(getApplicationContext(), "Text", matches.get(0));

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean performTask() {
        return false;
    }

    public void showAlertDialog(final String title, final String message, boolean isToast, final Intent act) {
        try {
            // isToast shows the message as a short toast and ignores title and act; otherwise a
            // Yes/No dialog is built only while the activity is not finishing, with Yes starting
            // act and No just closing.
            if (isToast) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog dialog = null;
                if (!this.isFinishing()) {
                    dialog = new AlertDialog.Builder(this).create();
                    dialog.setTitle(title);
                    dialog.setMessage(message);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {

                            startActivity(act);
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {

                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();

        }

    }

    private boolean checkAppAndOpen(String lowerCase) {

        // Leads to getInstalledApps with system packages included.
        return getPackages(lowerCase);
    }

    private boolean getPackages(String lowerCase) {
        return getInstalledApps(true, lowerCase);
    }

    private boolean getInstalledApps(boolean getSysPackages, String match) {

        // Returns true for the first installed package whose lowercased label contains match or is
        // contained in it; for example "open camera" matches a label "Camera". The launch is tried
        // and its failure only logged, and true is still returned.
        List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);

        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            // With getSysPackages true, as both callers pass, no package is skipped.
            if ((!getSysPackages) && (p.versionName == null)) {
                continue;
            }

            boolean contains = match.contains(p.applicationInfo.loadLabel(getPackageManager()).toString().toLowerCase());
            boolean contain = p.applicationInfo.loadLabel(getPackageManager()).toString().toLowerCase().contains(match);
            if (contains | contain) {

                try {
                    Intent launchIntent = getPackageManager()
                            .getLaunchIntentForPackage(p.packageName);
                    startActivity(launchIntent);
                } catch (Exception e) {
                    e.printStackTrace();

                }

                return true;
            }
        }

        return false;
    }

}
