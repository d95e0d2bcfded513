package com.cyleto.nshare.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The animated success tick: the SuccessTickView of the SweetAlert library.
 */
public class SuccessTickView extends cn.pedant.SweetAlert.SuccessTickView {

    /**
     * Keeps the two-argument constructor so the view can be inflated from layout XML.
     */
    public SuccessTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
