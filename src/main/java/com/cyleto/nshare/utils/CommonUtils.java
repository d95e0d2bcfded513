package com.cyleto.nshare.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    /**
     * Size in megabytes with two decimals, e.g. "1.50M".
     */
    public static String convertByte2M(long bytes) {
        // 1572864 bytes is 1.5 MB, giving "1.50M". The decimal separator follows the default
        // locale.
        return new DecimalFormat("0.00").format(bytes / 1024f / 1024f) + "M";
    }

    /**
     * The icon of an installed app, or null when the package is not installed.
     */
    public static Drawable getAppIconByPackname(Context context, String packname) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationInfo(packname, 0).loadIcon(pm);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return null;
        }
    }

    /**
     * The A-Z section letter of a name; "#" for an empty name or one that starts with no letter.
     */
    public static String getFirstLetter(String name) {
        if (name == null || name.trim().length() == 0) {
            return "#";
        }
        // Only ASCII letters count, so a name starting with "é" files under "#".
        char c = Character.toUpperCase(name.trim().charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /**
     * Year and month of a time in seconds, e.g. "2016-03", sortable as a string.
     */
    public static String formatTimeToYM(long seconds) {
        // Takes seconds, unlike formatTimeToMDHM which takes milliseconds; both use the default
        // time zone.
        return new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date(seconds * 1000));
    }

    /**
     * Month, day, hour and minute of a time in milliseconds, e.g. "03-15 14:05".
     */
    public static String formatTimeToMDHM(long millis) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(new Date(millis));
    }
}
