/*
 * A dialog in DialogNotifyStyle whose only content is a ProgressBar built in code, with no layout
 * file.
 */
package com.cyleto.nshare.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.cyleto.nshare.R;

/**
 * A spinner shown while a tab loads.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.DialogNotifyStyle);
        setContentView(new ProgressBar(context));
    }
}
