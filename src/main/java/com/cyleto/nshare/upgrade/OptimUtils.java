/*
 * Converts dp to whole pixels, rounding to the nearest: 10 dp at density 1.5 gives 15.5, which is
 * cut to 15.
 */
package com.cyleto.nshare.upgrade;

import android.content.Context;

public class OptimUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
