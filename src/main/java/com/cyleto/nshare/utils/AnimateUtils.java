/*
 * Scales views in and out over 300 ms with the view's animator, and sets visibility before or
 * after the animation.
 */
package com.cyleto.nshare.utils;

import android.view.View;

public class AnimateUtils {

    private static final int SCALE_DURATION = 300;

    /**
     * Shows the view, growing it from nothing.
     */
    public static void scaleIn(View view) {
        // Setting the scale to zero before making the view visible avoids a frame drawn at full
        // size.
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().scaleX(1f).scaleY(1f).setDuration(SCALE_DURATION).setListener(null);
    }

    /**
     * Shrinks the view to nothing, then hides it.
     */
    public static void scaleOut(final View view) {
        // setListener(null) drops any listener left from an earlier animation, and withEndAction
        // hides the view only after the shrink has played.
        view.animate().scaleX(0f).scaleY(0f).setDuration(SCALE_DURATION).setListener(null)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                    }
                });
    }
}
