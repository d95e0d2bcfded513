/*
 * Thin wrappers over Log and Toast, so every log line carries one tag and callers need not guard
 * against null messages.
 */
package com.cyleto.nshare;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Debug print: log and toast helpers. A null message is logged as "null".
 */
public class DP {
    /**
     * Filter logcat by this tag to see everything written through these helpers.
     */
    private static final String TAG = "NShare";

    public static void D(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void I(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void I(String msg, Throwable tr) {
        Log.i(TAG, String.valueOf(msg), tr);
    }

    public static void E(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, String.valueOf(msg), Toast.LENGTH_SHORT).show();
    }
}
