/*
 * Turns byte counts into short text by dividing by 1024 until the value is under 1024 or the
 * largest unit, TB, is reached. It also reads total and free external storage into an SDCardInfo
 * through DeviceUtils.
 */
package com.cyleto.nshare.utils;

import android.content.Context;

import java.text.DecimalFormat;

public class StorageUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private static StorageSize convert(long bytes) {
        StorageSize size = new StorageSize();
        size.value = bytes;
        int unit = 0;
        // Each division moves up one unit; the bound on unit stops at TB, so larger sizes are
        // shown as many TB.
        while (size.value >= 1024 && unit < UNITS.length - 1) {
            size.value /= 1024;
            unit++;
        }
        size.suffix = UNITS[unit];
        return size;
    }

    /**
     * A readable size, e.g. "1.5 MB".
     */
    public static String convertStorage(long bytes) {
        StorageSize size = convert(bytes);
        return new DecimalFormat("0.#").format(size.value) + " " + size.suffix;
    }

    /**
     * A readable size without the "B", e.g. "1.5M".
     */
    public static String convertStorageWithoutB(long bytes) {
        StorageSize size = convert(bytes);
        // Multi-letter units keep only their first letter, so "MB" becomes "M" while "B" stays as
        // it is.
        String suffix = size.suffix.length() > 1 ? size.suffix.substring(0, 1) : size.suffix;
        return new DecimalFormat("0.#").format(size.value) + suffix;
    }

    public static SDCardInfo getSystemSpaceInfo(Context context) {
        SDCardInfo info = new SDCardInfo();
        info.total = DeviceUtils.getTotalExternalMemorySize();
        info.free = DeviceUtils.getAvailableExternalMemorySize();
        return info;
    }
}
