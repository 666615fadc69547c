package com.telvibex.cliki.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.media.MediaActionSound;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.Common;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraMode extends Activity {

	private int desiredWidth;
	private int desiredHeight;
	private CameraModePreview mPreview;
	MediaActionSound sound;
	/**
	 * Static, so both flags outlive this instance and carry into the next launch; onDestroy resets
	 * burst but not video.
	 */
	public static boolean burst = false;
	private ImageView ivCamImage;
	private ImageView ivFlashImage;
	private ImageView iv_gallery;
	private Chronometer chronometer;
	private GoogleApiClient client;

	public static boolean video = false;

	int stillCount = 0;

	private boolean recording = false;

	private MediaRecorder mMediaRecorder;
	/**
	 * Set false when a picture is requested and true once its callback restarts the preview.
	 */
	private boolean isSafeToTakePicture = true;

	private View view;
	private LinearLayout mImageLayout1;
	private LinearLayout.LayoutParams previewLayoutParams;
	/**
	 * Flash mode: 0 off, 1 on, 2 auto (photos only).
	 */
	private int flashMode = 0;
	private String videoPath;
	private String imagePath;
	private KeyguardManager.KeyguardLock keyguardLock;
	private PowerManager.WakeLock wakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		setContentView(R.layout.activity_cameramode);

		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
		sound = new MediaActionSound();
	}

	private void init() {
		chronometer = (Chronometer) this.findViewById(R.id.chronometer);
		ivCamImage = (ImageView) this
				.findViewById(R.id.camera_preview_activity_iv_capture);
		ivFlashImage = (ImageView) this
				.findViewById(R.id.camera_preview_activity_iv_flash);
		iv_gallery = (ImageView) this.findViewById(R.id.iv_gallery);

		mImageLayout1 = (LinearLayout) this
				.findViewById(R.id.camera_ll_image1);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		previewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		previewLayoutParams.height = height;
		previewLayoutParams.width = width;

		mPreview = new CameraModePreview(this, 0,
				CameraModePreview.LayoutMode.FitToParent);
		mImageLayout1.addView(mPreview, previewLayoutParams);

		if (video) {
			flashMode = Common.getIntPrefrences(this,
					getString(R.string.prefflashvideo),
					getString(R.string.app_name));
		} else {
			flashMode = Common.getIntPrefrences(this,
					getString(R.string.prefflashimage),
					getString(R.string.app_name));
		}

		if (flashMode == 0) {
			ivFlashImage.setImageResource(R.drawable.ic_image_flash_off);

		} else if (flashMode == 1) {
			ivFlashImage.setImageResource(R.drawable.ic_image_flash_on);

		} else if (!video) {

			ivFlashImage.setImageResource(R.drawable.ic_image_flash_auto);
		}
		mPreview.setFlashParams(flashMode, video);
		view = new View(this);
		view.setBackgroundColor(android.graphics.Color.BLACK);
	}

	/**
	 * These sizes are used only when changeCamera re-adds the preview.
	 */
	public void setDesiredSize(int width, int height) {
		this.desiredWidth = width;
		this.desiredHeight = height;
	}

	public void setLayouts(int width, int height) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// init() runs on every resume because onPause removes and nulls the preview.
		init();
		if (video) {
			ivCamImage.setImageResource(R.drawable.video_icon);
			chronometer.setVisibility(View.VISIBLE);
		} else {
			ivCamImage.setImageResource(R.drawable.hidden_camera_icon);
			chronometer.setVisibility(View.GONE);
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter("capture_image"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mVideoReceiver,
				new IntentFilter("record_video"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passing false skips restarting the preview, which is stopped on the next line.
		if (recording)
			stopRecording(false);
		mPreview.stop();
		mImageLayout1.removeAllViews();
		mPreview = null;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mMessageReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mVideoReceiver);
		// The activity finishes whenever it leaves the foreground, so each launch runs init()
		// again from a fresh preview.
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// A new intent disables the keyguard and takes a full wake lock so the screen turns on and
		// this activity shows over the lock screen; onDestroy gives both back.
		if (keyguardLock == null)
			keyguardLock = km.newKeyguardLock("MyKeyguardLock");
		keyguardLock.disableKeyguard();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (wakeLock == null)
			wakeLock = pm
				.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE
						| PowerManager.FULL_WAKE_LOCK, "MyWakeLock");
		if (!wakeLock.isHeld())
			wakeLock.acquire();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mMessageReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mVideoReceiver);
		burst = false;
		recording = false;
		if (keyguardLock != null)
			keyguardLock.reenableKeyguard();
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		super.onDestroy();
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			Log.d("receiver", "Got message: " + message);
			CameraMode.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Window window = getWindow();
					window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
					window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
					window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

					// In burst mode every broadcast captures, even with video selected. Otherwise,
					// in video mode each broadcast alternately starts and stops recording.
					if (!burst) {
						if (video) {
							if (!recording) {
								startRecording();

							} else {
								stopRecording(true);
							}
						} else {
							capture();
						}
					} else {
						capture();
					}
				}
			});

		}
	};

	/**
	 * Refreshes the icons and the flash mode after the static video flag has changed, reading the
	 * flash preference for the current mode.
	 */
	private BroadcastReceiver mVideoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			Log.d("receiver", "Got message: " + message);
			CameraMode.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Window window = getWindow();
					window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
					window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
					window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
					if (video) {
						ivCamImage.setImageResource(R.drawable.video_icon);
						chronometer.setVisibility(View.VISIBLE);
						flashMode = Common.getIntPrefrences(CameraMode.this,
								getString(R.string.prefflashvideo),
								getString(R.string.app_name));
					} else {
						flashMode = Common.getIntPrefrences(CameraMode.this,
								getString(R.string.prefflashimage),
								getString(R.string.app_name));
						ivCamImage
								.setImageResource(R.drawable.hidden_camera_icon);
						chronometer.setVisibility(View.GONE);
					}

					if (flashMode == 0) {

						ivFlashImage
								.setImageResource(R.drawable.ic_image_flash_off);
					} else if (flashMode == 1) {
						ivFlashImage
								.setImageResource(R.drawable.ic_image_flash_on);
					} else if (!video) {
						ivFlashImage
								.setImageResource(R.drawable.ic_image_flash_auto);
					}
					mPreview.setFlashParams(flashMode, video);
				}
			});

		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_gallery:
			flashMode = 0;
			mPreview.setFlashParams(flashMode, video);
			ivFlashImage.setImageResource(R.drawable.ic_image_flash_off);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			if (video) {
				intent.setType("video/*");
			} else {
				intent.setType("image/*");
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.camera_preview_activity_iv_capture:
			// Switching mode resets flash to off on screen and in the preview, but the saved
			// preference is not changed.
			flashMode = 0;
			mPreview.setFlashParams(flashMode, video);
			ivFlashImage.setImageResource(R.drawable.ic_image_flash_off);
			if (video) {
				video = !video;
				ivCamImage.setImageResource(R.drawable.hidden_camera_icon);
				chronometer.setVisibility(View.GONE);
			} else {
				video = !video;
				ivCamImage.setImageResource(R.drawable.video_icon);
				chronometer.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.camera_preview_activity_iv_flash:

			// Flash cycles 0 off, 1 on, 2 auto for photos (0→1→2→0) and 0→1→0 for video. Only this
			// button saves the mode, under a separate key for photo and video.
			if (flashMode == 0) {
				flashMode = 1;
				mPreview.setFlashParams(flashMode, video);
				ivFlashImage.setImageResource(R.drawable.ic_image_flash_on);

			} else if (flashMode == 1) {
				if (video) {
					flashMode = 0;
					ivFlashImage.setImageResource(R.drawable.ic_image_flash_off);
				} else {
					flashMode = 2;
					ivFlashImage
							.setImageResource(R.drawable.ic_image_flash_auto);
				}
				mPreview.setFlashParams(flashMode, video);
			} else {
				flashMode = 0;
				mPreview.setFlashParams(flashMode, video);
				ivFlashImage.setImageResource(R.drawable.ic_image_flash_off);
			}
			if (video)
				Common.setIntPrefrences(this, getString(R.string.prefflashvideo),
						flashMode, getString(R.string.app_name));
			else
				Common.setIntPrefrences(this,
						getString(R.string.prefflashimage), flashMode,
						getString(R.string.app_name));
			break;
		case R.id.camera_preview_activity_iv_switch:
			flashMode = 0;
			mPreview.setFlashParams(flashMode, video);
			ivFlashImage.setImageResource(R.drawable.ic_image_flash_off);
			// Switching cameras is ignored while recording, since the recorder holds the camera.
			if (!recording) {
				int i = Camera.getNumberOfCameras();
				if (i > 1) {
					changeCamera();

				} else {
					Toast toast = Toast.makeText(this,
							"Sorry, your phone has only one camera!",
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			break;
		}
	}

	public void changeCamera() {
		// Toggles between camera ids 0 and 1. The old preview is stopped and detached before its
		// replacement is built.
		if (mPreview.getCameraId() == 0) {
			mPreview.stop();
			mImageLayout1.getWidth();
			mImageLayout1.getHeight();
			mImageLayout1.removeView(mPreview);
			mPreview = null;
			mPreview = new CameraModePreview(this, 1,
					CameraModePreview.LayoutMode.FitToParent);
		} else {
			mPreview.stop();
			mImageLayout1.getWidth();
			mImageLayout1.getHeight();
			mImageLayout1.removeView(mPreview);
			mPreview = null;
			mPreview = new CameraModePreview(this, 0,
					CameraModePreview.LayoutMode.FitToParent);
		}
		// Re-added at the size last passed to setDesiredSize, not the display size init() uses.
		mImageLayout1.addView(mPreview, desiredWidth, desiredHeight);
		mPreview.invalidate();
	}

	private Camera.PictureCallback getPictureCallback() {
		Camera.PictureCallback picture = new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				// Camera stops its preview after takePicture, so it is restarted here before the
				// next shot is allowed. In burst mode each finished picture plays the shutter
				// sound and requests the next one.
				new SaveImageAsync(data, mPreview.getCameraId()).execute();
				camera.startPreview();
				isSafeToTakePicture = true;
				if (burst) {
					sound.play(MediaActionSound.SHUTTER_CLICK);
					capture();
				}

			}
		};
		return picture;
	}

	/**
	 * cameraID is captured when the picture arrives, so rotation follows the camera that took it
	 * even if the user switches afterwards.
	 */
	private class SaveImageAsync extends AsyncTask<Void, Void, Void> {
		private byte[] data;
		private final int cameraID;

		SaveImageAsync(byte[] data, int cameraID) {
			this.data = data;
			this.cameraID = cameraID;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			System.out.println("click");
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Type 1 gives an image file; startRecording asks for type 2 for video.
			File file = Common.getOutputMediaFile(1);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			// This second decode only reads the dimensions for the log line below.
			BitmapFactory.decodeByteArray(data, 0, data.length, options);

			Log.d("TAG", "Bitmap is " + options.outWidth + "x"
					+ options.outHeight);
			// The camera's own JPEG is saved as it came, so its orientation tag stays for
			// bitmapRotationTask to read.
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(data);
				System.out.println("done save");

			} catch (Exception e) {
				e.printStackTrace();
			}
			stillCount++;
			imagePath = file.getAbsolutePath();
			bitmapRotationTask(file, imagePath, cameraID);

			return null;
		}
	}

	
	/**
	 * A request arriving while finishing, while a picture is still pending, or with no camera is
	 * dropped, not queued.
	 */
	public void capture() {
		if (!isFinishing() && isSafeToTakePicture
				&& mPreview.getCamera() != null) {
			mPreview.getCamera().takePicture(null, null, getPictureCallback());
			isSafeToTakePicture = false;
		}
	}

	public void startRecording() {

		recording = true;

		// The camera is unlocked before setCamera so MediaRecorder can use it.
		mPreview.getCamera().unlock();

		mMediaRecorder = new MediaRecorder();

		mMediaRecorder.setCamera(mPreview.getCamera());

		// MediaRecorder needs the sources set before setProfile, and the output file and preview
		// surface set before prepare.
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		mMediaRecorder.setProfile(CamcorderProfile
				.get(CamcorderProfile.QUALITY_HIGH));

		videoPath = Common.getOutputMediaFile(2)
				.getPath();

		mMediaRecorder.setOutputFile(videoPath);

		mMediaRecorder.setPreviewDisplay(mPreview.getSurface());

		try {
			mMediaRecorder.prepare();
		} catch (IllegalStateException e) {
			Log.d("TAG", "====== IllegalStateException preparing MediaRecorder: "
					+ e.getMessage());
			releaseMediaRecorder();
			return;
		} catch (IOException e) {
			Log.d("TAG", "====== IOException preparing MediaRecorder: "
					+ e.getMessage());
			releaseMediaRecorder();
			return;
		}
		mMediaRecorder.start();
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();

	}

	
	/**
	 * Frees a recorder that could not be prepared and gives the camera back to the preview.
	 */
	private void releaseMediaRecorder() {
		recording = false;
		mMediaRecorder.release();
		mPreview.getCamera().lock();
	}

	/**
	 * preview is false when called from onPause and true from the capture broadcast, so the camera
	 * stays live for the next press. When stop throws, as it does when no video was written yet,
	 * the recorder is still released and the path is neither shown nor scanned.
	 */
	public void stopRecording(boolean preview) {
		boolean stored = true;
		try {
			recording = false;
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
				stored = false;
			}
			mMediaRecorder.release();
			if (preview)
				mPreview.getCamera().startPreview();

		} catch (Exception e) {
			e.printStackTrace();
		}

		chronometer.stop();
		if (!stored)
			return;

		Common.showAlertDialog(this, "", "Video stored at: " + videoPath, true);
		try {
			File f = new File(videoPath);
			galleryAddPic(f);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Overwrites the saved photo with the rotated image as JPEG at quality 100, then hands it to
	 * the media scanner.
	 */
	private void bitmapRotationTask(final File pictureFile,
			final String picturePath, final int cameraID) {
		try {
			ExifInterface ei = null;
			try {
				ei = new ExifInterface(picturePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			BitmapFactory.Options options = new BitmapFactory.Options();

			Bitmap myBitmap = BitmapFactory.decodeFile(picturePath, options);

			if (myBitmap != null) {

				if (cameraID == 1) {
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						myBitmap = RotateBitmap(myBitmap, 90, picturePath);
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						myBitmap = RotateBitmap(myBitmap, 180, picturePath);
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						myBitmap = RotateBitmap(myBitmap, 270, picturePath);
						break;
					// An undefined orientation gets a fixed rotation: 270 degrees for camera 1.
					case ExifInterface.ORIENTATION_UNDEFINED:
						myBitmap = RotateBitmap(myBitmap, 270, picturePath);
						break;
					}

				} else {
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						myBitmap = RotateBitmap(myBitmap, 90, picturePath);
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						myBitmap = RotateBitmap(myBitmap, 180, picturePath);
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						myBitmap = RotateBitmap(myBitmap, 270, picturePath);
						break;
					// For any camera other than 1, an undefined orientation is rotated by 90
					// degrees.
					case ExifInterface.ORIENTATION_UNDEFINED:
						myBitmap = RotateBitmap(myBitmap, 90, picturePath);
						break;
					}
				}

			}

			// The file is deleted and recreated so the rotated bytes replace the old contents.
			pictureFile.delete();

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			byte[] bitmapdata = bytes.toByteArray();
			try {
				pictureFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(pictureFile);
				fos.write(bitmapdata);
				fos.close();
				galleryAddPic(pictureFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new rotated bitmap. On OutOfMemoryError it decodes the file again with
	 * inSampleSize 2, e.g. 4000x3000 becomes 2000x1500, so the result has half the width and
	 * height.
	 */
	public static Bitmap RotateBitmap(Bitmap source, float angle,
			String picturePath) {
		Bitmap bitMapImage = null;
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		try {
			bitMapImage = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
					source.getHeight(), matrix, true);

		} catch (OutOfMemoryError exception) {
			exception.printStackTrace();

			// Retry from the file at half resolution
			BitmapFactory.Options sampledOptions = new BitmapFactory.Options();
			sampledOptions.inSampleSize = 2;

			Bitmap sampledBitmap = BitmapFactory.decodeFile(picturePath, sampledOptions);
			bitMapImage = Bitmap.createBitmap(sampledBitmap, 0, 0,
					sampledBitmap.getWidth(), sampledBitmap.getHeight(), matrix, true);
		}
		return bitMapImage;
	}

	/**
	 * Asks the media scanner to index the file so it shows up in the gallery.
	 */
	private void galleryAddPic(File f) {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
	}

}
