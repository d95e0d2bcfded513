/*
 * Reads device facts from Android: external storage state and size, OS release, brand, a generated
 * host name and a language code. Both size methods return 0 bytes unless primary external storage
 * is mounted.
 */
package com.cyleto.nshare.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.util.Locale;

public class DeviceUtils {

	/**
	 * 是否存有外部存储设备
	 */
	public static boolean externalMemoryAvailable() {
		// True only for MEDIA_MOUNTED, so a read-only mount counts as unavailable.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	
    
    public static long getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = stat.getBlockSize();
            long blockCount = stat.getBlockCount();
            // Bytes are block size times block count, multiplied as long.
            return blockSize * blockCount;
        }
        return 0;
    }

	/**
	 * 获取外部可用内存大小
	 */
	public static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			return 0;
		}
	}

	public static String getSystemVersion() {
		String sysVer = android.os.Build.VERSION.RELEASE;
		if (TextUtils.isEmpty(sysVer)) {
			// A null or empty release string is replaced with a fixed marker.
			sysVer = "UNKNOW";
		}
		return sysVer;
	}

	public static String getPhoneBrandName() {
		return android.os.Build.BRAND;
	}

	public static String getLocalHostName() {
        String brand = getPhoneBrandName();
        // Math.random()*900 truncates to 0..899, so the suffix is 100..999. For example, brand "x"
        // may give "x537".
        int ran = (int) (Math.random() * 900) + 100;
        return brand + ran;
	}

    public static int getLocalLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Maps the language code to 1 for "zh", 2 for "de" and 3 for any other. getPhoneLanguage
        // uses the same mapping.
        if (language.endsWith("zh"))
            return 1;
        else if (language.endsWith("de"))
            return 2;
        else
            return 3;
    }

    public static int getPhoneLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if(language.endsWith("zh"))
            return 1;
        else if(language.endsWith("de"))
            return 2;
        else
            return 3;
    }

    /**
     * Always 1.
     */
    public static int getOsType() {
        return 1;
    }

}
