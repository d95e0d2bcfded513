/*
 * Lets the user pick a nearby hotspot and join it as a guest. After a reveal animation a Wi-Fi
 * scan starts, and onScanFinished puts each filtered SSID into the RandomTextView, or shows a
 * retry button 1.5 s later when none is found. Tapping a name requests a connection and starts a
 * loop in which connect_message fades in and out, each fade's end listener starting the next one.
 * onConnectNetworkSucceeded only sets connectSuccess. The loop reads that flag at the end of each
 * fade-in and then opens ChatroomActivity, or gives up through revertAction after a fixed number
 * of re-requests.
 */
package com.cyleto.nshare.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.guo.duoduo.randomtextview.RandomTextView;
import com.cyleto.nshare.KeyConstants;
import com.cyleto.nshare.NShareApplication;
import com.cyleto.nshare.R;
import com.cyleto.nshare.controller.WifiApManager;
import com.cyleto.nshare.transmit.core.UdtReceiver;
import com.cyleto.nshare.utils.AnimateUtils;
import com.cyleto.nshare.utils.SoundUtils;

import java.util.List;

public class JoinShareActivity extends WifiStateListenerBaseActivity {

    /**
     * Number of fade cycles counted between connection requests; messageAlphaOut re-requests on
     * the cycle after connectCount reaches this value.
     */
    private static final int CONNECTING_COUNT_LIMIT = 3;

    /**
     * Number of re-requests allowed before messageAlphaOut gives up and calls revertAction.
     */
    private static final int CONNECTING_RETRY_COUNT = 2;

    private RandomTextView mRandomTextView;

    private TextView mRetryBtn;

    /**
     * Cycles counted since the last connection request; it runs from 0 up to
     * CONNECTING_COUNT_LIMIT and is reset to 0 on each re-request.
     */
    private int connectCount;

    /**
     * Re-requests made for the current attempt; retryEvent resets it to 0 so a new attempt gets
     * the full allowance.
     */
    private int connectRetryCount;

    /**
     * True from a tap on a hotspot until revertAction; while it is set, onScanFinished ignores
     * scans, and revertAction acts only when it is set.
     */
    private boolean startConnecting;

    /**
     * Set from the network callback and read at the end of each fade-in, so the join waits for the
     * current fade-in (up to 1 s) to finish.
     */
    private boolean connectSuccess;

    /**
     * SSID of the tapped hotspot, kept so that messageAlphaOut can request the same network again.
     */
    private String nowConnectingHotName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joingroup);
        initView();

        // Scaling in close_window starts the reveal chain: mEndRevealListener fades in the scan
        // views and then mProcessInListener starts the scan.
        findViewById(R.id.close_window).animate().scaleX(1).scaleY(1).setListener(mEndRevealListener).setDuration(300);
        startScanRotation(findViewById(R.id.radar_view));
    }

    private void startScanRotation(View target) {
        // Spins the radar a full turn about its own centre every 3 s at constant speed, repeating
        // until the view's animation is cleared.
        Animation rIn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rIn.setDuration(3000);
        rIn.setInterpolator(new LinearInterpolator());
        rIn.setRepeatCount(Animation.INFINITE);
        rIn.setFillAfter(true);
        target.startAnimation(rIn);
    }

    private void initView() {
        findViewById(R.id.close_window).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });

        findViewById(R.id.close_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });

        mRandomTextView = (RandomTextView) findViewById(R.id.random_textview);
        mRandomTextView.setOnRippleViewClickListener(new RandomTextView.OnRippleViewClickListener() {

            @Override
            public void onRippleViewClicked(View view, String hotName) {
                startFeedback(view, hotName);
                // Disabling the tapped view stops a second tap from starting another connection
                // and another fade loop.
                view.setClickable(false);
                mRandomTextView.hideOther(hotName);
            }
        });

        mRetryBtn = (TextView) findViewById(R.id.btn_retry);
        mRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryEvent();
            }
        });
    }

    private void retryEvent() {
        // Only the re-request count is reset here; the scan results later arrive through
        // onScanFinished, which acts because startConnecting is false by this point.
        connectRetryCount = 0;
        AnimateUtils.scaleOut(mRetryBtn);
        findViewById(R.id.radar_view).animate().alpha(1).setDuration(300);
        findViewById(R.id.map_background).animate().alpha(1).setDuration(300);
        WifiApManager.getInstance(this).startScan();
        SoundUtils.playSound(this, R.raw.scan_hotspot, true);
    }

    private void startFeedback(View view, String hotName) {
        // Set first, so that scan results arriving during the attempt do not redraw the hotspot
        // list.
        startConnecting = true;
        if (view instanceof TextView) {
            ((TextView) view).setText("");
        }

        nowConnectingHotName = hotName;
        // This is the first connection request; messageAlphaOut makes the later ones with the same
        // saved name.
        WifiApManager.getInstance(getApplicationContext()).connectHotSpotBySSID(getApplicationContext(),
                hotName);
        SoundUtils.stopSound();
        AlphaOut(findViewById(R.id.radar_view));
        AlphaOut(findViewById(R.id.map_background));
        AlphaOut(findViewById(R.id.close_window));
        AlphaOut(findViewById(R.id.close_image));

        if (mRetryBtn.getVisibility() == View.VISIBLE) {
            AnimateUtils.scaleOut(mRetryBtn);
        }
        // Moves the tapped view to the offset the RandomTextView returns; the end of this move
        // fires mMessageAlphaOutListener, which starts the first message fade-in.
        view.animate().translationX(mRandomTextView.getMoveDistanceX(view))
                .translationY(mRandomTextView.getMoveDistanceY(view))
                .setListener(mMessageAlphaOutListener).setDuration(500);

    }

    private void revertAction() {
        // The guard makes a second call a no-op, so the failure toast and the retry button appear
        // only once per attempt.
        if (startConnecting) {
            startConnecting = false;
            SoundUtils.stopSound();
            Toast.makeText(this, getResources().getString(R.string.toast_connectted_fail),
                    Toast.LENGTH_SHORT).show();
            mRandomTextView.hideAllView();
            findViewById(R.id.connect_message).animate().alpha(0).setDuration(100);
            findViewById(R.id.close_window).animate().alpha(1).setDuration(300);
            findViewById(R.id.close_image).animate().alpha(1).setDuration(300);
            // The retry button shown here leads to retryEvent, which rescans without reopening the
            // screen.
            AnimateUtils.scaleIn(mRetryBtn);
        }
    }

    /**
     * Setting mMessageAlphaListener here replaces the listener left by the fade-out, because a
     * view's ViewPropertyAnimator keeps one listener across animations; this swap is what makes
     * the two fades alternate.
     */
    private void messageAlphaIn() {
        findViewById(R.id.connect_message).animate().alpha(1).setDuration(1000)
                .setListener(mMessageAlphaListener);
    }

    /**
     * Runs after each fade-in; on success it leaves the loop through joinGroup, otherwise it
     * counts cycles, re-requests the connection every CONNECTING_COUNT_LIMIT + 1 cycles and stops
     * after CONNECTING_RETRY_COUNT re-requests.
     */
    private void messageAlphaOut() {
        // Worked trace from connectCount 0 and connectRetryCount 0: calls one to three raise
        // connectCount to 3, the fourth resets it and re-requests (retry 1), calls five to seven
        // count again, the eighth re-requests (retry 2) and the ninth reverts. With the 500 ms
        // move and the 1000 ms fades, that ninth call comes about 17.5 s after the tap.
        if (!connectSuccess) {
            if (connectRetryCount < CONNECTING_RETRY_COUNT) {
                if (connectCount < CONNECTING_COUNT_LIMIT) {
                    connectCount++;
                } else {
                    connectCount = 0;
                    connectRetryCount++;
                    WifiApManager.getInstance(getApplicationContext()).connectHotSpotBySSID(
                            getApplicationContext(), nowConnectingHotName);
                }

                // Fading out chains back to messageAlphaIn, which keeps the loop going until
                // success or revertAction.
                findViewById(R.id.connect_message).animate().alpha(0).setDuration(1000)
                        .setListener(mMessageAlphaOutListener);
            } else {
                revertAction();
            }

        } else {
            joinGroup();
        }

    }

    private void joinGroup() {
        // Repeats the success check, so that a call made without a confirmed connection does
        // nothing.
        if (connectSuccess) {
            // Marks this device as a guest before the receiver server starts and the chat screen
            // opens.
            NShareApplication.isHost = false;
            UdtReceiver.getInstance().StartServer();
            startActivity(new Intent(JoinShareActivity.this, ChatroomActivity.class));
            JoinShareActivity.this.finish();
            SoundUtils.stopSound();
        }
    }

    private void AlphaOut(View view) {
        // On older platforms the view is hidden at once with GONE instead of being faded out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The null listener replaces any listener still attached to the view's animator, such
            // as mEndRevealListener on close_window, so the fade-out does not fire it again.
            ViewCompat.animate(view).alpha(0).setStartDelay(50).setDuration(500).setInterpolator(new FastOutSlowInInterpolator()).
                    withLayer().setListener(null).
                    start();
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Runs when close_window finishes scaling in; it fades in the other controls and chains to
     * mProcessInListener through the RandomTextView fade.
     */
    private AnimatorListenerAdapter mEndRevealListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            findViewById(R.id.close_image).animate().alpha(1).setDuration(300);
            findViewById(R.id.map_background).animate().alpha(1).setDuration(300);
            findViewById(R.id.radar_view).animate().alpha(1).setDuration(300);
            mRandomTextView.animate().alpha(1).setDuration(300).setListener(mProcessInListener);
        }
    };

    /**
     * Starts the scan only once the hotspot area is fully visible; the sound is stopped again by
     * startFeedback, the empty-scan path, exit or joinGroup.
     */
    private AnimatorListenerAdapter mProcessInListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            WifiApManager.getInstance(JoinShareActivity.this).startScan();
            SoundUtils.playSound(JoinShareActivity.this, R.raw.scan_hotspot, true);
        }
    };

    /**
     * Ends a fade-in and hands over to messageAlphaOut, which decides whether to join, continue or
     * revert.
     */
    private AnimatorListenerAdapter mMessageAlphaListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            messageAlphaOut();
        }
    };

    /**
     * Ends a fade-out (or the first move of the tapped view) and starts the next fade-in.
     */
    private AnimatorListenerAdapter mMessageAlphaOutListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            messageAlphaIn();
        }
    };

    @Override
    public void onScanFinished(List<ScanResult> scanResults) {
        // Results that come in while a connection attempt is running are dropped, so the list
        // under the user does not change.
        if (!startConnecting) {
            // The names shown come from filterAccessPoint applied to the WifiManager's current
            // scan results, with each SSID added as a keyword under the default avatar.
            List<ScanResult> results = WifiApManager.getInstance(getApplicationContext()).filterAccessPoint(
                    WifiApManager.getInstance(getApplicationContext()).getWifiManager().getScanResults());
            int hotSize = results.size();
            if (hotSize > 0) {
                for (int i = 0; i < hotSize; i++) {
                    mRandomTextView.addKeyWord(results.get(i).SSID, R.drawable.ic_default_avator);
                }
                mRandomTextView.show();
                AnimateUtils.scaleOut(mRetryBtn);
                findViewById(R.id.radar_view).animate().alpha(1).setDuration(300);
                findViewById(R.id.map_background).animate().alpha(1).setDuration(300);
            } else {
                // The 1.5 s delay lets the radar keep spinning briefly before the empty result is
                // shown with a toast and the retry button.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AnimateUtils.scaleIn(mRetryBtn);
                        AlphaOut(findViewById(R.id.radar_view));
                        AlphaOut(findViewById(R.id.map_background));
                        SoundUtils.stopSound();
                        Toast.makeText(JoinShareActivity.this,
                                getString(R.string.toast_no_found_group),
                                Toast.LENGTH_SHORT).show();
                    }
                }, 1500);

            }
        }
    }

    @Override
    public void onConnectNetworkSucceeded(NetworkInfo networkInfo, WifiInfo wifiInfo) {
        // Only networks whose SSID contains SSID_PREFIX count as a success; the contains check
        // also matches when getSSID returns the name wrapped in quotes.
        if (wifiInfo.getSSID().contains(KeyConstants.SSID_PREFIX))
            connectSuccess = true;
    }

    @Override
    public void onConnectNetworkFailed(NetworkInfo networkInfo) {

    }

    /**
     * Stops the looping sound before finishing, then replaces the default exit animation with a
     * fade-out.
     */
    private void exit() {
        SoundUtils.stopSound();
        finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }
}
