/*
 * Shows the entry screen with create and join buttons. Both button groups drop in with a bounce,
 * then the close button scales in. A tap sets isCreated, grows the chosen button to fill the
 * screen, and when that growth ends opens CreateShareActivity or JoinShareActivity and finishes.
 * On API 22 and above, join first requires GPS to be on and otherwise offers a dialog that opens
 * location settings. The close button and Back both clear pending sends and slide the groups up
 * before finishing.
 */
package com.cyleto.nshare.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.cyleto.nshare.R;
import com.cyleto.nshare.transmit.DataSender;
import com.cyleto.nshare.ui.dialog.NotifyDialog;

public class NShareActivity extends Activity {


    private ImageButton createGroup;
    private ImageButton joinGroup;
    private ImageButton closeButton;

    /**
     * Pixels the button groups move up on exit, the same as the 2000 starting offset that
     * bounceInDown drops them from.
     */
    private static final long SLIDE_DISTANCE = 2000;

    /**
     * Picks which screen startCreateActivity opens; it must be set before onCreatePressed runs.
     */
    private boolean isCreated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nshare_activity_main);
        createGroup = (ImageButton) findViewById(R.id.create_group);
        createGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCreated is set before onCreatePressed because both that method and
                // startCreateActivity branch on it.
                isCreated = true;
                onCreatePressed();
            }
        });

        joinGroup = (ImageButton) findViewById(R.id.join_group);
        joinGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog branch opens no screen; after enabling GPS the user taps join again,
                // and then the else branch runs.
                if (isAndroidLAbove()) {
                    CheckDialog();
                } else {
                    isCreated = false;
                    onCreatePressed();
                }


            }
        });

        closeButton = (ImageButton) findViewById(R.id.close_window);
        // Starts the close button invisible and at zero size so that the delayed animation at the
        // end of onCreate can grow it in.
        closeButton.setAlpha(0f);
        closeButton.setScaleX(0f);
        closeButton.setScaleY(0f);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitActivity();
            }
        });

        bounceInDown(findViewById(R.id.join_group_parent));
        bounceInDown(findViewById(R.id.create_group_parent));
        findViewById(R.id.backgroud).animate().alpha(1).setStartDelay(50).setDuration(500).setInterpolator(new FastOutSlowInInterpolator());
        // The 500 ms delay lets the close button appear after the groups have mostly landed.
        closeButton.animate().scaleX(1).scaleY(1).alpha(1).setStartDelay(500).setDuration(500).setInterpolator(new FastOutSlowInInterpolator());

    }

    private void bounceInDown(View target) {
        // Drops the view from 2000 px above through the listed keyframes to rest at 0, with a 30
        // px rebound near the end, while alpha rises over the same 800 ms.
        AnimatorSet mAnimatorSet = new AnimatorSet();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, "translationY", -2000,
                -1800, -1600, -1400, -1000, -800, -500, -300, -150, -50, 0, -30, 0);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", 0f, 0.2f, 1f);
        alphaAnimator.setDuration(800);
        objectAnimator.setDuration(800);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimatorSet.playTogether(objectAnimator, alphaAnimator);
        mAnimatorSet.start();
    }

    public void onCreatePressed() {
        // The close button is hidden during the reveal so it cannot start an exit while another
        // screen is opening.
        closeButton.animate().alpha(0).setDuration(100);
        if (isCreated) {
            // scaleXBy adds 13 to the current scale, so a button at scale 1 grows to 14 times its
            // size and covers the screen in 300 ms; its end listener opens the next screen.
            createGroup.animate().scaleXBy(13f).scaleYBy(13f).setListener(mEndRevealListener).setDuration(300);
            joinGroup.animate().alpha(0).setDuration(100);
            // Stops repeat taps, on either button, from starting a reveal again.
            createGroup.setClickable(false);
            joinGroup.setClickable(false);
        } else {
            joinGroup.animate().scaleXBy(13f).scaleYBy(13f).setListener(mEndRevealListener).setDuration(300);
            createGroup.animate().alpha(0).setDuration(100);
            joinGroup.setClickable(false);
            createGroup.setClickable(false);
        }

        // Fades the lines, plus signs and labels of both groups so only the growing button stays
        // visible.
        findViewById(R.id.join_gourp_line).animate().alpha(0).setDuration(100);
        findViewById(R.id.join_add).animate().alpha(0).setDuration(100);
        findViewById(R.id.join_text).animate().alpha(0).setDuration(100);
        findViewById(R.id.create_gourp_line).animate().alpha(0).setDuration(100);
        findViewById(R.id.create_add).animate().alpha(0).setDuration(100);
        findViewById(R.id.create_text).animate().alpha(0).setDuration(100);
    }

    /**
     * Runs when the growing button finishes and opens the screen chosen by isCreated.
     */
    private AnimatorListenerAdapter mEndRevealListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            startCreateActivity();
        }
    };

    private void startCreateActivity() {
        if (isCreated) {
            startActivity(new Intent(this, CreateShareActivity.class));
        } else {
            startActivity(new Intent(this, JoinShareActivity.class));
        }
        // Finishing removes this screen from the back stack, and the dummy transition avoids a
        // second animation on top of the reveal.
        finish();
        overridePendingTransition(R.anim.dummy, R.anim.dummy);
    }

    private void exitActivity() {
        // Pending sends are cleared before the exit animation starts, so closing this screen also
        // drops them.
        DataSender.getInstance().clearAllSendingFile();
        findViewById(R.id.close_window).animate().scaleX(0).scaleY(0).setStartDelay(50).setDuration(200).setInterpolator(new FastOutSlowInInterpolator());
        findViewById(R.id.backgroud).animate().alpha(0).setStartDelay(50).setDuration(500).setInterpolator(new FastOutSlowInInterpolator());
        findViewById(R.id.create_group_parent).animate().translationYBy(-SLIDE_DISTANCE).setStartDelay(20).setDuration(400);
        // Both groups slide for the same 400 ms with the same delay, so the listener on the join
        // group marks the end of the whole exit.
        findViewById(R.id.join_group_parent).animate().translationYBy(-SLIDE_DISTANCE).setStartDelay(20).setDuration(400).setListener(mEndSlideUpListener);

    }

    private AnimatorListenerAdapter mEndSlideUpListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            finish();
            overridePendingTransition(0, android.R.anim.fade_out);
        }
    };


    @Override
    public void onBackPressed() {
        // Back plays the same slide-up exit as the close button instead of finishing at once.
        exitActivity();
    }

    private boolean isAndroidLAbove() {
        // True only when the device runs API 22 or newer and GPS is off, meaning the GPS dialog
        // must be shown before joining.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                && !isGPSEnabled(this);
    }

    private void CheckDialog() {
        final NotifyDialog dialog = new NotifyDialog(this);
        dialog.setDialogClickListener(new NotifyDialog.DialogButtonClickListener() {
            @Override
            public void OkClick() {
                dialog.dismiss();
                // The dialog is dismissed before settings open, so it is gone when the user comes
                // back.
                OpenGpsSetting();
            }

            @Override
            public void CancelClick() {
                dialog.dismiss();
            }
        });

        dialog.ShowDialog(R.string.dialog_gps_message);
    }

    /**
     * Reports only the GPS provider; network-based location being on does not count.
     */
    private boolean isGPSEnabled(Context mContext) {
        LocationManager locationManager = (LocationManager)
                mContext.getSystemService(Context.LOCATION_SERVICE);
        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void OpenGpsSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK opens the settings screen in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {

            // Falls back to the general settings screen when no activity handles location
            // settings; if that also fails, nothing happens.
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }
}
