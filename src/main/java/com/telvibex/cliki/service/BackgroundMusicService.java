package com.telvibex.cliki.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.telvibex.cliki.R;

/**
 * Plays the tether alarm in a loop until the service is stopped: the sound named by the "path"
 * extra, or the built-in R.raw.alrt when there is none or it cannot be played.
 */
public class BackgroundMusicService extends Service {

	private MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A new start replaces the sound that is playing.
		stopPlayer();

		String path = intent != null ? intent.getStringExtra("path") : null;
		if (path != null && path.length() > 0) {
			player = MediaPlayer.create(this, Uri.parse(path));
		}
		if (player == null) {
			player = MediaPlayer.create(this, R.raw.alrt);
		}
		if (player != null) {
			player.setLooping(true);
			player.start();
		} else {
			Log.e("BackgroundMusicService", "cannot play the alarm sound");
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		stopPlayer();
		super.onDestroy();
	}

	private void stopPlayer() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
