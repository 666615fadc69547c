package com.telvibex.cliki.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * Holds the camera with its flash in torch mode while the service runs. The torch needs a running
 * preview, which goes to a SurfaceTexture nobody shows.
 */
public class FlashService extends Service {

	public static boolean flashOn = false;

	private Camera camera;
	private SurfaceTexture surfaceTexture;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (camera == null) {
			try {
				camera = Camera.open();
				Camera.Parameters params = camera.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(params);
				surfaceTexture = new SurfaceTexture(0);
				camera.setPreviewTexture(surfaceTexture);
				camera.startPreview();
				flashOn = true;
			} catch (RuntimeException | IOException e) {
				Log.e("FlashService", "Failed to turn the torch on: " + e.getMessage());
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(params);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		if (surfaceTexture != null) {
			surfaceTexture.release();
			surfaceTexture = null;
		}
		flashOn = false;
		super.onDestroy();
	}
}
