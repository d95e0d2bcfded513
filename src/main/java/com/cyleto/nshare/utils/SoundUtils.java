package com.cyleto.nshare.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class SoundUtils {

	private static MediaPlayer mediaPlayer;
	private static SoundPool mSoundPool;

	/**
	 * Stops and releases any earlier sound first, so only one plays and stopSound stops it.
	 */
	public static void playSound(Context context, int resid, boolean isRepeat) {
		stopSound();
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
		// The previous pool is released when the next sound is asked for.
		if (mSoundPool != null) {
			mSoundPool.release();
		}
		mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		// Loading is asynchronous, so the sample is played once it is ready.
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				soundPool.play(sampleId, 1, 1, 0, 0, 1);
			}
		});
		mSoundPool.load(context, resid, 1);
	}

}
