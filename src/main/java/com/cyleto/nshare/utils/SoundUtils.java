package com.cyleto.nshare.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class SoundUtils {

	private static MediaPlayer mediaPlayer;

	/**
	 * Replaces the shared player without releasing any earlier one. stopSound stops only the most
	 * recent.
	 */
	public static void playSound(Context context, int resid, boolean isRepeat) {
		mediaPlayer = MediaPlayer.create(context, resid);
		mediaPlayer.setLooping(isRepeat);
		mediaPlayer.start();
	}

	public static void stopSound() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public static void soundPool(Context context, int resid) {
		SoundPool mSoundPool;
		mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		mSoundPool.load(context, resid, 1);
		// Plays sample id 1 right after a load is requested on a new pool.
		mSoundPool.play(1, 1, 1, 0, 0, 1);
	}

}
