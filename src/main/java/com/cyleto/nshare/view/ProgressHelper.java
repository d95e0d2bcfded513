package com.cyleto.nshare.view;

import android.content.Context;

/**
 * Drives a ProgressWheel: the ProgressHelper of the SweetAlert library.
 */
public class ProgressHelper extends cn.pedant.SweetAlert.ProgressHelper {

    /**
     * Adds nothing beyond the library class.
     */
    public ProgressHelper(Context context) {
        super(context);
    }
}
