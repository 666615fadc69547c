/*
 * Checks what a button gesture triggers in the Camera and FlashLight modes, under Robolectric.
 * Each test turns the dial through a ButtonRig and sends gestures. It then reads, from the
 * application shadow, which services the app asked Android to start or stop. Robolectric does not
 * run a started service by itself, so run() takes the matching start intent from the queue and
 * drives the service through create and startCommand. The static flags on CameraService and
 * ClikiApplication are shared by all tests, so setUp clears them before the rig starts.
 */
package com.telvibex.cliki.bledemo;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;

import com.telvibex.cliki.ClikiApplication;
import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.Utils;
import com.telvibex.cliki.activity.CameraMode;
import com.telvibex.cliki.service.CameraService;
import com.telvibex.cliki.service.FlashService;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* A click in Camera mode takes a picture through CameraService when the camera is hidden, else opens
   CameraMode; a click in FlashLight mode turns the torch on through FlashService, the next click turns it off, and
   double clicks step through steady and strobe. */
@RunWith(RobolectricTestRunner.class)
public class CameraFlashTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ButtonRig rig;

    @Before
    public void setUp() {
        // Registers camera id 0 so that Camera.open(), in both the service and the test, finds a
        // camera. It also sets the flash feature so a package-manager check for a flash succeeds.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // These static flags outlive a single test, so they are reset before the rig starts and
        // cannot leak in from an earlier test.
        CameraService.video = CameraService.recording = false;
        ClikiApplication.multishotActivity = false;
        rig = ButtonRig.start();
    }

    @After
    public void tearDown() {
        // Each test gets a fresh rig, and this closes it even when an assertion failed.
        rig.close();
    }

    // The next start (or stop) the app asked for that service.
    static Intent next(Class<?> type, boolean started) {
        // Intents are taken from the queue one at a time, and any that are for another service are
        // dropped. For example, with the queue [FlashService, CameraService], next(CameraService,
        // true) discards the FlashService intent and returns the second. A dropped intent is gone
        // for later calls. The assertion fails with "X not started" or "X not stopped" once the
        // queue is empty.
        Intent intent;
        do {
            Application app = RuntimeEnvironment.getApplication();
            intent = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
            assertNotNull(type.getSimpleName() + (started ? " not started" : " not stopped"), intent);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    // Runs the service the main screen started, as Android would.
    static <T extends Service> ServiceController<T> run(Class<T> type) {
        // Uses the app's own start intent, so the service sees the same extras the main screen
        // sent; startCommand gets flags 0 and startId 1.
        return Robolectric.buildService(type, next(type, true)).create().startCommand(0, 1);
    }

    @Test
    public void hiddenCameraClickSavesAPictureWithoutAScreen() {
        // Stored in the "cliki" preferences, so the Camera click goes to the service instead of
        // the CameraMode screen.
        Utils.setBooleanPrefrences(app, app.getString(R.string.prefcamerahidden), true, "cliki");
        rig.select("Camera");
        rig.click();

        CameraService service = run(CameraService.class).get();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Cliki");
        // Only files named IMG_*.jpg count, so the assertion below means this one click saved
        // exactly one picture.
        File[] shots = dir.listFiles((d, name) -> name.startsWith("IMG_") && name.endsWith(".jpg"));
        assertEquals(1, shots.length);
        // Once the picture is saved, the service must have stopped itself; no one else stops it in
        // this test.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Uses the most recent broadcast, which must be the media-scanner request for the saved
        // file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(shots[0].getPath(), scan.getData().getPath());
    }

    @Test
    public void clickWithoutHiddenCameraOpensCameraMode() {
        rig.select("Camera");
        rig.click();
        assertEquals(CameraMode.class.getName(),
                shadowOf(rig.activity).getNextStartedActivity().getComponent().getClassName());
        // Drains the whole started-service queue and fails if CameraService appears anywhere in
        // it.
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null)
            assertFalse(CameraService.class.getName().equals(started.getComponent().getClassName()));
    }

    @Test
    public void flashLightClickTurnsTheTorchOnAndTheNextOff() throws InterruptedException {
        rig.select("FlashLight");
        rig.click();
        // The first click must have queued a FlashService start; running it is what sets the torch
        // parameters.
        ServiceController<FlashService> flash = run(FlashService.class);
        // Robolectric keeps one set of parameters per camera id, so a later open reads the service's.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open().getParameters().getFlashMode());

        // The second click must queue a stop. destroy() then runs onDestroy, as Android would
        // after that stop, so the flash mode read next is the one the service left behind.
        rig.click();
        next(FlashService.class, false);
        flash.destroy();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Camera.open().getParameters().getFlashMode());

        // then, from the dial's first step, double clicks give a steady light and the 1 s strobe
        rig.select("FlashLight");
        // The first double click starts the service again and gives a steady light.
        rig.doubleClick();
        next(FlashService.class, true);
        rig.doubleClick();
        // The second double click must not stop the service at once.
        assertNull(shadowOf(app).getNextStoppedService());
        // Waits just over two seconds of wall-clock time and then idles the main looper so the
        // work posted meanwhile runs. The strobe is expected to show up as a stop followed by a
        // fresh start of FlashService.
        Thread.sleep(2100);
        ButtonRig.main().idle();
        next(FlashService.class, false);
        next(FlashService.class, true);
    }
}
