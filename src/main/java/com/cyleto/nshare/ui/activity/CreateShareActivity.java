/*
 * Runs the host side of a share session: it starts the device hotspot during a chain of intro
 * animations, then opens the chat room once the hotspot is up and the progress animation has
 * finished. Each animator listener starts the next step: the close button scales in, the close
 * image and progress view fade in, the hotspot starts, the big gear fades in and then the small
 * gear. After that come the progress animation, a sound, gear spins and an endless text pulse.
 * isLoadingFinish, set by the hotspot state callback, is shared with the progress callback, so
 * whichever finishes second does the navigation.
 */
package com.cyleto.nshare.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.Toast;

import com.privarix.dashedcircularprogress.DashedCircularProgress;
import com.cyleto.nshare.NShareApplication;
import com.cyleto.nshare.R;
import com.cyleto.nshare.controller.WifiApManager;
import com.cyleto.nshare.transmit.DataSender;
import com.cyleto.nshare.transmit.core.UdtReceiver;
import com.cyleto.nshare.utils.SoundUtils;

public class CreateShareActivity extends WifiStateListenerBaseActivity {
	private DashedCircularProgress dashedCircularProgress;
	private ImageButton mCloseWindowButton;
	/**
	 * Set true only when the AP reports enabled and a configuration can be read. The
	 * progress-finish callback reads it, and exit() resets it.
	 */
	private boolean isLoadingFinish = false;
	public static final String SHOW_ANIMATION = "show_animation";

	private AnimatorListenerAdapter mEndRevealListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			findViewById(R.id.close_image).animate().alpha(1).setDuration(300);
			dashedCircularProgress.animate().alpha(1).setDuration(300).setListener(mProcessInListener);
		}
	};

	private AnimatorListenerAdapter mProcessInListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			// On the animated path the hotspot is started here, after the reveal. The non-animated
			// path in onCreate starts it directly.
			WifiApManager.getInstance(getApplicationContext()).startWifiAp();
			gearAnimation(findViewById(R.id.gear_big));
		}
	};
	private AnimatorListenerAdapter mGearListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			gearRevAnimation(findViewById(R.id.gear_small));
		}
	};
	private AnimatorListenerAdapter mGearRevListener = new AnimatorListenerAdapter() {

		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			dashedCircularProgress.startAnimation();
			SoundUtils.playSound(CreateShareActivity.this, R.raw.create_hotspot, false);

			// -1440 degrees over 10000 ms is four full counterclockwise turns about the view
			// centre. The big gear below turns 720 degrees, two clockwise turns, over 8000 ms.
			RotateAnimation rIn = new RotateAnimation(0, -1440, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			rIn.setDuration(10000);
			rIn.setRepeatMode(RotateAnimation.RESTART);
			rIn.setFillAfter(true);
			findViewById(R.id.gear_small).startAnimation(rIn);

			RotateAnimation rInn = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			rInn.setDuration(8000);
			rInn.setRepeatMode(RotateAnimation.RESTART);
			rInn.setFillAfter(true);
			findViewById(R.id.gear_big).startAnimation(rInn);
			textShowAnimate();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creategroup);
		initView();
		// Any running AP is stopped first, so the later startWifiAp call begins from a stopped
		// hotspot.
		if (WifiApManager.getInstance(getApplicationContext()).isWifiApEnabled()) {
			WifiApManager.getInstance(getApplicationContext()).stopWifiAp();
		}

		// Defaults to true when the extra is absent. False skips the reveal: the end states are
		// set directly, and the gear chain and hotspot start at once.
		boolean showAnimation = getIntent().getBooleanExtra(SHOW_ANIMATION, true);
		if (showAnimation) {
			mCloseWindowButton.animate().scaleX(1f).scaleY(1f).setListener(mEndRevealListener).setDuration(300);
		} else {
			gearAnimation(findViewById(R.id.gear_big));
			findViewById(R.id.close_image).setAlpha(1);
			dashedCircularProgress.setAlpha(1);
			mCloseWindowButton.setScaleX(1);
			mCloseWindowButton.setScaleY(1);

			WifiApManager.getInstance(getApplicationContext()).startWifiAp();
		}
	}

	private void initView() {
		mCloseWindowButton = (ImageButton) findViewById(R.id.close_window);
		mCloseWindowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		findViewById(R.id.close_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});

		dashedCircularProgress = (DashedCircularProgress) findViewById(R.id.circleProgress);
		dashedCircularProgress.setInterpolator(new AccelerateInterpolator());
		dashedCircularProgress.setOnValueChangeListener(new DashedCircularProgress.OnValueChangeListener() {
			@Override
			public void onValueChange(float value) {
			}

			@Override
			public void onAnimationFinish() {
				// Navigates only if the hotspot is already up. Otherwise onWifiApStateChanged
				// navigates once it sees the progress view finished.
				if (isLoadingFinish) {
					connectSuccessGotoChatRoom();
				}
			}
		});
		dashedCircularProgress.setValue(999f);
	}

	private void connectSuccessGotoChatRoom() {
		WifiConfiguration wc = WifiApManager.getInstance(getApplicationContext()).getWifiApConfiguration();
		// Navigation needs a non-null AP configuration. isHost is set before the UDT server starts
		// and the chat room opens, and this activity finishes so Back does not return here.
		if (wc != null) {
			NShareApplication.isHost = true;
			UdtReceiver.getInstance().StartServer();
			startActivity(new Intent(this, ChatroomActivity.class));
			finish();
		}
	}

	private void gearAnimation(View view) {
		view.animate().alpha(1).setDuration(300).setListener(mGearListener);
	}

	private void gearRevAnimation(View view) {
		view.animate().alpha(1).setDuration(300).setListener(mGearRevListener);
	}

	/**
	 * textShowAnimate and textHideAnimate call each other from their end listeners. The text fades
	 * in and out over 900 ms each, in a cycle that never stops on its own.
	 */
	private void textShowAnimate() {
		findViewById(R.id.text).animate().alpha(1).setDuration(900).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				textHideAnimate();
			}
		});
	}

	private void textHideAnimate() {
		findViewById(R.id.text).animate().alpha(0).setDuration(900).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				textShowAnimate();
			}
		});
	}

	@Override
	public void onWifiApStateChanged(int state) {
		// Other AP states are ignored. If the AP is enabled but no configuration can be read, only
		// a toast is shown and isLoadingFinish stays false, so the progress callback will not
		// navigate.
		if (state == WifiApManager.WIFI_AP_STATE_ENABLED) {
			WifiConfiguration wc = WifiApManager.getInstance(getApplicationContext()).getWifiApConfiguration();
			if (wc != null) {
				isLoadingFinish = true;
				if (dashedCircularProgress.isFinished()) {
					connectSuccessGotoChatRoom();
				}
			} else {
				Toast.makeText(this, getString(R.string.toast_create_ap_failed), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void exit() {
		WifiApManager.getInstance(getApplicationContext()).stopWifiAp();
		SoundUtils.stopSound();
		// Clearing the flag stops a later progress-finish callback from opening the chat room
		// after the user has left.
		isLoadingFinish = false;

		DataSender.getInstance().clearAllSendingFile();

		finish();
		// 0 means no enter animation, and fade_out as the exit animation makes this screen fade
		// away.
		overridePendingTransition(0, android.R.anim.fade_out);
	}
}
