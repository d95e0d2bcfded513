/*
 * Shows a short animated banner: a background image grows in width step by step up to a target,
 * then the text appears and the dialog dismisses itself after a delay. ShowDialog(String) sets the
 * text and avatar and posts a start message to a handler, which resets the background width, hides
 * the text, shows the dialog and starts a grow loop in which each step posts the next. Calls to
 * ShowDialog(String) within 2000 ms of the last accepted one are dropped.
 */
package com.cyleto.nshare.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyleto.nshare.NShareApplication;
import com.cyleto.nshare.R;
import com.cyleto.nshare.upgrade.OptimUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class FlowSavingDialog extends Dialog {
    private Context mContext;
    private ImageView mBackCircle = null;
    private TextView mContent;
    private CircleImageView mHeader;
    /**
     * Given in dp; initView converts it once to pixels so it can be compared with getWidth().
     */
    private static final int CLEAN_RESULT_WIDTH = 250;
    private int mTargetWidth;
    private static final int MSG_CLEAN_RESULT_START = 0;
    private static final int MSG_DISPLAY_CLEAN_RESULT = 1;
    private static final int MSG_CLEAN_RESULT_GONE = 2;
    private static final int CLEAN_RESULT_SHOW_TIME = 2000;
    //控制dialog显示间隔
    private static final int SHOW_DIALOG_INTERVAL = 2000;
    /**
     * Starts at 0, so the first ShowDialog(String) always passes the interval check.
     */
    private long lastShowTime;

    public FlowSavingDialog(Context context) {
        super(context, R.style.DialogNotifyStyle);
        mContext = context;
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_flowsaving, null);
        mBackCircle = (ImageView) contentView.findViewById(R.id.imageBackCircle);
        mHeader = (CircleImageView) contentView.findViewById(R.id.header);
        mContent = (TextView) contentView.findViewById(R.id.content);
        mTargetWidth = OptimUtils.dip2px(mContext, CLEAN_RESULT_WIDTH);
        setContentView(contentView);
    }

    public void ShowDialog(String content) {
        // Ignore repeated requests within the show interval
        if (System.currentTimeMillis() - lastShowTime < SHOW_DIALOG_INTERVAL) {
            return;
        }
        // Only accepted calls move the timestamp, so with calls every 1500 ms at 0, 1500 and 3000,
        // the one at 1500 is dropped (1500 < 2000) and the one at 3000 is shown (3000 - 0 >=
        // 2000).
        lastShowTime = System.currentTimeMillis();
        mContent.setText(content);
        mHeader.setImageResource(NShareApplication.defaultAvator);
        // A dismiss still pending from the last banner would close this one early.
        mLocalHandler.removeMessages(MSG_CLEAN_RESULT_GONE);
        mLocalHandler.sendEmptyMessage(MSG_CLEAN_RESULT_START);
    }

    public void DismissDialog() {
        FlowSavingDialog.this.dismiss();
    }

    /**
     * Shows the dialog and starts the grow loop directly, without the width reset or text hiding
     * done for MSG_CLEAN_RESULT_START.
     */
    public void ShowDialog() {
        FlowSavingDialog.this.show();
        mLocalHandler.sendEmptyMessage(MSG_DISPLAY_CLEAN_RESULT);
    }

    /**
     * Created with no Looper argument, so messages run on the looper of the thread that constructs
     * the dialog.
     */
    private Handler mLocalHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CLEAN_RESULT_START:
                    RelativeLayout.LayoutParams backparams = (RelativeLayout.LayoutParams) mBackCircle
                            .getLayoutParams();
                    // 50 is a raw pixel width, not converted from dp like the target.
                    backparams.width = 50;
                    mBackCircle.setLayoutParams(backparams);
                    mContent.setVisibility(View.GONE);
                    ShowDialog();
                    break;
                case MSG_DISPLAY_CLEAN_RESULT:
                    // Grow the background step by step until it reaches the target width
                    int currentwidth = mBackCircle.getWidth();
                    if (currentwidth >= mTargetWidth) {
                        mContent.setVisibility(View.VISIBLE);
                        // The text becomes visible only once the width check passes, and the
                        // dismiss is queued for 2000 ms later.
                        mLocalHandler.sendEmptyMessageDelayed(
                                MSG_CLEAN_RESULT_GONE, CLEAN_RESULT_SHOW_TIME);
                    } else {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBackCircle
                                .getLayoutParams();
                        // Steps of 30 px can overshoot: from 50 toward a 510 px target the widths
                        // go 80, 110, and so on to 530, where the loop stops.
                        params.width = currentwidth + 30;
                        mBackCircle.setLayoutParams(params);
                        mLocalHandler.sendEmptyMessage(MSG_DISPLAY_CLEAN_RESULT);
                    }
                    break;
                case MSG_CLEAN_RESULT_GONE:
                    DismissDialog();
                    break;
                default:
                    break;
            }
        }
    };
}
