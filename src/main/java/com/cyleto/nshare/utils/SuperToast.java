/*
 * Shows short toasts but skips any request that comes within TOAST_INTERVAL milliseconds of the
 * last one shown; both overloads share lastToastTime.
 */
package com.cyleto.nshare.utils;

import android.content.Context;
import android.widget.Toast;

public class SuperToast {

	private static long lastToastTime;

	/**
	 * Compared with a millisecond difference using a strict greater-than. Example: last shown at
	 * 1000, a call at 1001 gives a difference of 1 and is skipped.
	 */
	private static final int TOAST_INTERVAL = 1;

	public static void Toast(Context mContext, String text) {
		long time = System.currentTimeMillis() - lastToastTime;
		if (time > TOAST_INTERVAL) {
			lastToastTime = System.currentTimeMillis();
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
		}
	}

	public static void Toast(Context mContext, int ID) {
		long time = System.currentTimeMillis() - lastToastTime;
		if (time > TOAST_INTERVAL) {
			lastToastTime = System.currentTimeMillis();
			String text = mContext.getResources().getString(ID);
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
		}
	}
}
