package com.telvibex.cliki.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.telvibex.cliki.R;
import com.telvibex.cliki.StrictMediaRecorder;
import com.telvibex.cliki.Utils.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* CameraMode previews camera 0, captures to Pictures/Cliki, keeps the flash mode, switches camera, records. */
@RunWith(RobolectricTestRunner.class)
public class CameraModeTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<ActivityController<CameraMode>> opened = new ArrayList<>();

    @Before
    public void camera() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CameraMode.video = false;
    }

    @After
    public void close() {
        for (ActivityController<CameraMode> controller : opened)
            controller.pause().stop().destroy(); // unregisters from the LocalBroadcastManager that outlives the test
        ShadowCamera.clearCameraInfo();
    }

    private CameraMode open() {
        opened.add(Robolectric.buildActivity(CameraMode.class).setup());
        return opened.get(opened.size() - 1).get();
    }

    private static CameraModePreview preview(CameraMode activity) {
        return (CameraModePreview) ((ViewGroup) activity.findViewById(R.id.camera_ll_image1)).getChildAt(0);
    }

    private void capture() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("capture_image"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int flash(int key) {
        return Common.getIntPrefrences(context, context.getString(key), context.getString(R.string.app_name));
    }

    /** The camera as a device: its shot is a 40x20 JPEG whose EXIF says it is upright. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        @RealObject
        private Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                File shot = File.createTempFile("shot", ".jpg");
                try (FileOutputStream out = new FileOutputStream(shot)) {
                    Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                ExifInterface exif = new ExifInterface(shot.getPath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                exif.saveAttributes();
                jpeg.onPictureTaken(Files.readAllBytes(shot.toPath()), real);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    @Config(shadows = PhotoCamera.class)
    public void opensWithItsPreviewAndACaptureBroadcastSavesAJpegUnderPicturesCliki() throws Exception {
        CameraModePreview preview = preview(open());
        Camera camera = preview.getCamera();
        assertEquals(0, preview.getCameraId());
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
        }
        assertTrue(shadowOf(camera).isPreviewing());

        capture();
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Cliki").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        try (FileInputStream in = new FileInputStream(saved[0])) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        // turned only as the photo's orientation tag says: an upright one stays as it was taken
        Bitmap photo = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(40, photo.getWidth());
        assertEquals(20, photo.getHeight());
        assertTrue(shadowOf(camera).isPreviewing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Uri.fromFile(saved[0]), sent.get(sent.size() - 1).getData());
    }

    @Test
    public void flashCyclesOffOnAutoForPhotosAndOffOnForVideoEachSavedAndRestored() {
        CameraMode activity = open();
        Camera.Parameters params = preview(activity).getCamera().getParameters();
        shadowOf(params).setSupportedFlashModes("off", "on", "auto", "torch");
        View flash = activity.findViewById(R.id.camera_preview_activity_iv_flash);

        flash.performClick();
        assertEquals(1, flash(R.string.prefflashimage));
        assertEquals("on", params.getFlashMode());
        flash.performClick();
        assertEquals(2, flash(R.string.prefflashimage));
        assertEquals("auto", params.getFlashMode());

        activity.findViewById(R.id.camera_preview_activity_iv_capture).performClick();
        assertTrue(CameraMode.video);
        flash.performClick();
        assertEquals(1, flash(R.string.prefflashvideo));
        assertEquals("torch", params.getFlashMode());
        flash.performClick();
        assertEquals(0, flash(R.string.prefflashvideo));
        assertEquals(2, flash(R.string.prefflashimage));

        CameraMode.video = false;
        Camera reopened = preview(open()).getCamera();
        assertEquals("auto", reopened.getParameters().getFlashMode());
    }

    @Test
    public void switchMovesThePreviewToTheOtherCamera() {
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        CameraMode activity = open();
        Camera back = preview(activity).getCamera();
        activity.findViewById(R.id.camera_preview_activity_iv_switch).performClick();
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, preview(activity).getCameraId());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void aNewIntentKeepsTheScreenOnOverTheLockScreenUntilTheScreenCloses() {
        open();
        ActivityController<CameraMode> controller = opened.remove(0);
        controller.newIntent(new Intent());
        PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
        KeyguardManager.KeyguardLock keyguard = context.getSystemService(KeyguardManager.class).newKeyguardLock("test");
        assertTrue(wake.isHeld());
        assertFalse(shadowOf(keyguard).isEnabled());

        controller.pause().stop().destroy();
        assertFalse(wake.isHeld());
        assertTrue(shadowOf(keyguard).isEnabled());
    }

    private static void profile() {
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(10, 1, 2, 2, 1000000, 30, 640, 480, 3, 96000, 44100, 1));
    }

    @Test
    public void inVideoModeCaptureBroadcastsStartThenStopARecordingUnderPicturesCliki() {
        profile();
        CameraMode.video = true;
        Camera camera = preview(open()).getCamera();

        capture();
        assertFalse(shadowOf(camera).isLocked());
        assertNull(ShadowToast.getLatestToast());

        capture();
        String stored = ShadowToast.getTextOfLatestToast();
        assertTrue(stored, stored.matches("Video stored at: .*/Pictures/Cliki/VID_.*\\.mp4"));
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    @Config(shadows = StrictMediaRecorder.class)
    public void aRecordingThatCannotPrepareOrStopsAtOnceIsReleasedAndNotAnnounced() {
        profile();
        CameraMode.video = true;
        CameraMode activity = open();

        StrictMediaRecorder.busy = true;
        capture();
        MediaRecorder failed = ReflectionHelpers.getField(activity, "mMediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(failed).getState());
        StrictMediaRecorder.busy = false;

        capture();
        MediaRecorder started = ReflectionHelpers.getField(activity, "mMediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(started).getState());
        capture();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(started).getState());
        assertNull(ShadowToast.getLatestToast());
    }
}
