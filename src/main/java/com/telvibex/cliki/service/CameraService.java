package com.telvibex.cliki.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Surface;

import com.telvibex.cliki.Utils.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The hidden camera: takes pictures or records video with no screen, the preview going to a
 * SurfaceTexture nobody shows. Each start takes one picture, or a series while burst stays true,
 * then the service stops itself; with video set a start begins a recording that runs until the
 * service is stopped.
 */
public class CameraService extends Service {

	public static boolean video = false;
	public static boolean burst = false;
	public static boolean recording = false;

	/**
	 * Pause between two pictures of a burst.
	 */
	private static final long BURST_DELAY = 500;

	private Camera camera;
	private SurfaceTexture surfaceTexture;
	private MediaRecorder mediaRecorder;
	private String videoPath;
	private final Handler handler = new Handler();
	/**
	 * Set false when a picture is requested and true once it is saved.
	 */
	private boolean isSafeToTakePicture = true;

	private final Runnable nextShot = new Runnable() {
		@Override
		public void run() {
			if (burst) {
				takePicture();
			} else {
				stopSelf();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (camera == null) {
			openCamera();
		}
		if (camera == null) {
			stopSelf();
		} else if (!recording) {
			// As in CameraMode, a burst takes pictures even with video selected.
			if (video && !burst) {
				startRecording();
			} else {
				takePicture();
			}
		}
		return START_NOT_STICKY;
	}

	private void openCamera() {
		try {
			camera = Camera.open();
			surfaceTexture = new SurfaceTexture(0);
			camera.setPreviewTexture(surfaceTexture);
			camera.startPreview();
		} catch (RuntimeException | IOException e) {
			Log.e("CameraService", "Failed to open the camera: " + e.getMessage());
			releaseCamera();
		}
	}

	private void takePicture() {
		// A start during a burst's pause takes its picture now; the callback plans the next one.
		handler.removeCallbacks(nextShot);
		if (isSafeToTakePicture) {
			isSafeToTakePicture = false;
			camera.takePicture(null, null, pictureCallback);
		}
	}

	private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			File file = Common.getOutputMediaFile(1);
			try {
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
				galleryAddPic(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// takePicture stops the preview; it is restarted for the next picture.
			camera.startPreview();
			isSafeToTakePicture = true;
			if (burst) {
				handler.postDelayed(nextShot, BURST_DELAY);
			} else {
				stopSelf();
			}
		}
	};

	private void startRecording() {
		// The camera is unlocked before setCamera so MediaRecorder can use it.
		camera.unlock();
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setCamera(camera);
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		try {
			mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
			videoPath = Common.getOutputMediaFile(2).getPath();
			mediaRecorder.setOutputFile(videoPath);
			mediaRecorder.setPreviewDisplay(new Surface(surfaceTexture));
			mediaRecorder.prepare();
			mediaRecorder.start();
			recording = true;
		} catch (RuntimeException | IOException e) {
			Log.e("CameraService", "Failed to start recording: " + e.getMessage());
			mediaRecorder.release();
			mediaRecorder = null;
			stopSelf();
		}
	}

	private void stopRecording() {
		recording = false;
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		mediaRecorder.release();
		mediaRecorder = null;
		galleryAddPic(new File(videoPath));
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		if (surfaceTexture != null) {
			surfaceTexture.release();
			surfaceTexture = null;
		}
	}

	/**
	 * Asks the media scanner to index the file so it shows up in the gallery.
	 */
	private void galleryAddPic(File f) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(Uri.fromFile(f));
		sendBroadcast(mediaScanIntent);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(nextShot);
		if (recording) {
			stopRecording();
		}
		releaseCamera();
		super.onDestroy();
	}
}
