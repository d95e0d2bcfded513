/*
 * Logging hooks whose methods do nothing; DEBUG is fixed false.
 */
package com.cyleto.nshare.utils;

public class DebugTools {

	private static final String TAG = "DebugTools";
	
	public static final boolean DEBUG = false;

	public static void d(String info) {
	}

	public static void e(String info) {
	}
}
