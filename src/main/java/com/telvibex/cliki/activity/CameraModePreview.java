/*
 * Opens a camera by id in the constructor and shows its preview on this SurfaceView through the
 * holder callbacks. surfaceCreated attaches the display. surfaceChanged rotates the preview, picks
 * a preview size matching the surface's shape and resizes the view to fit its parent;
 * surfaceDestroyed releases the camera. When the layout params change, the resize leads to one
 * more surfaceChanged, and a CameraMode host is told the fitted size each time. stop sets the
 * camera to null, after which every callback returns at once.
 */
package com.telvibex.cliki.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

/**
 * The camera preview of CameraMode. It opens the camera it is given when built, shows its preview
 * on this surface and keeps the preview's aspect ratio inside the parent. If the camera cannot be
 * opened, getCamera() returns null and the preview stays empty.
 */
public class CameraModePreview extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * FitToParent: the whole preview shows inside the parent, scaled to its aspect ratio.
	 */
	public enum LayoutMode {
		FitToParent
	}

	private final Activity mActivity;
	private final int mCameraId;
	/**
	 * Filled in the constructor; displayOrientation reads its facing and its sensor orientation.
	 */
	private final Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
	private Camera mCamera;

	public CameraModePreview(Activity activity, int cameraId, LayoutMode mode) {
		super(activity);
		mActivity = activity;
		mCameraId = cameraId;
		try {
			Camera.getCameraInfo(cameraId, mCameraInfo);
			// If the camera is in use or missing, the exception is logged and mCamera stays null.
			mCamera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			Log.e("CameraModePreview", "Failed to open camera " + cameraId + ": " + e.getMessage());
		}
		// Registered even when no camera opened; the callbacks then return early.
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera == null)
			return;
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e("CameraModePreview", "setPreviewDisplay: " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera == null)
			return;
		// The preview size can only change while the preview is stopped, so the preview is stopped
		// here and restarted at the end.
		mCamera.stopPreview();

		int orientation = displayOrientation();
		mCamera.setDisplayOrientation(orientation);
		// At 90 or 270 degrees the camera's width runs along the screen's height.
		boolean portrait = orientation % 180 != 0;

		Camera.Parameters params = mCamera.getParameters();
		// The size is asked for in camera terms: with the preview rotated 90 degrees, a 1080x1920
		// surface asks for 1920x1080.
		Camera.Size size = bestPreviewSize(params, portrait ? height : width,
				portrait ? width : height);
		params.setPreviewSize(size.width, size.height);
		mCamera.setParameters(params);

		// Back in screen terms, a rotated camera's height becomes the width on screen.
		if (portrait)
			fitToParent(size.height, size.width, width, height);
		else
			fitToParent(size.width, size.height, width, height);

		mCamera.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stop();
	}

	/**
	 * Rotation that makes the preview upright on the current display.
	 */
	private int displayOrientation() {
		int degrees = 0;
		switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		// For a front camera with its sensor at 270 and the display at 0 degrees, the result is
		// (360 - 270) % 360 = 90.
		if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The front camera's preview is mirrored.
			return (360 - (mCameraInfo.orientation + degrees) % 360) % 360;
		}
		// For a back camera with its sensor at 90, a display at 0 gives 90 and a display at 90
		// gives 0.
		return (mCameraInfo.orientation - degrees + 360) % 360;
	}

	/**
	 * The supported preview size closest in aspect ratio to width x height, the larger one on a
	 * tie.
	 */
	private Camera.Size bestPreviewSize(Camera.Parameters params, int width, int height) {
		List<Camera.Size> sizes = params.getSupportedPreviewSizes();
		// The current size is returned when there is no list, or when the surface has no size yet.
		Camera.Size best = params.getPreviewSize();
		if (sizes == null || width == 0 || height == 0)
			return best;
		double ratio = (double) width / height;
		double bestDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			// For a 1920x1080 request the ratio is 1.778; 1280x720 differs by 0 and 640x480 by
			// 0.444, so 1280x720 is chosen, unless 1920x1080 is also offered, which then wins the
			// tie by area.
			double diff = Math.abs((double) size.width / size.height - ratio);
			if (diff < bestDiff || (diff == bestDiff && size.width * size.height > best.width * best.height)) {
				best = size;
				bestDiff = diff;
			}
		}
		return best;
	}

	/**
	 * Scales the preview's on-screen size (previewWidth x previewHeight) to fit the parent, or the
	 * surface when there is no parent size yet, resizes this view and reports the size to
	 * CameraMode.
	 */
	private void fitToParent(int previewWidth, int previewHeight, int width, int height) {
		View parent = (View) getParent();
		if (parent != null && parent.getWidth() > 0 && parent.getHeight() > 0) {
			width = parent.getWidth();
			height = parent.getHeight();
		}
		// The smaller scale keeps the whole preview inside: a 1080x1440 preview in a 1080x2000
		// parent scales by min(1.0, 1.389) = 1.0 and stays 1080x1440.
		float scale = Math.min((float) width / previewWidth, (float) height / previewHeight);
		int layoutWidth = Math.round(previewWidth * scale);
		int layoutHeight = Math.round(previewHeight * scale);

		// Only a CameraMode host is told the size; any other activity gets the resize alone.
		if (mActivity instanceof CameraMode) {
			((CameraMode) mActivity).setDesiredSize(layoutWidth, layoutHeight);
			((CameraMode) mActivity).setLayouts(layoutWidth, layoutHeight);
		}

		ViewGroup.LayoutParams lp = getLayoutParams();
		// The view is resized only when the size differs, which ends the loop: the next
		// surfaceChanged finds the params already equal.
		if (lp != null && (lp.width != layoutWidth || lp.height != layoutHeight)) {
			// The resize changes the surface, which calls surfaceChanged again with this size.
			lp.width = layoutWidth;
			lp.height = layoutHeight;
			setLayoutParams(lp);
		}
	}

	/**
	 * Flash mode: 0 off, 1 on, 2 auto (photos only). In video mode on means the torch. A mode the
	 * camera does not support (a front camera has no flash) leaves the flash as it is.
	 */
	public void setFlashParams(int mode, boolean video) {
		if (mCamera == null)
			return;
		String flashMode;
		// Mode 2 in video, and any value other than 1 or 2, becomes off.
		if (mode == 1)
			flashMode = video ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_ON;
		else if (mode == 2 && !video)
			flashMode = Camera.Parameters.FLASH_MODE_AUTO;
		else
			flashMode = Camera.Parameters.FLASH_MODE_OFF;
		Camera.Parameters params = mCamera.getParameters();
		List<String> supported = params.getSupportedFlashModes();
		// The parameters are set only when the mode is in the list; a null list changes nothing.
		if (supported != null && supported.contains(flashMode)) {
			params.setFlashMode(flashMode);
			mCamera.setParameters(params);
		}
	}

	/**
	 * Stops the preview and releases the camera.
	 */
	public void stop() {
		if (mCamera != null) {
			// Because mCamera becomes null, a second stop and any later callback do nothing.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public int getCameraId() {
		return mCameraId;
	}

	public Camera getCamera() {
		return mCamera;
	}

	public Surface getSurface() {
		return getHolder().getSurface();
	}
}
