/*
 * Shows and hides a full-screen dimming overlay over the app window. changeNightModel adds a
 * translucent, non-touchable FrameLayout holding a moon image to the WindowManager and either
 * tints it at once or after an animation. changeDayModel swaps in a sun image and runs the same
 * animation, which ends by removing the overlay. The added flag records whether the overlay is
 * attached, so each public method acts only in its matching state, and the handler delays the
 * second animation step.
 */
package com.NormeLio.browser.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.NormeLio.browser.R;

public class MaskViewUtil {

	private WindowManager mWindowManager;
	private FrameLayout mNightView;
	/**
	 * True while mNightView is attached to the window manager. It is set only after addView
	 * succeeds and cleared only after removeView succeeds.
	 */
	private boolean added = false;
	private ImageView imageView;
	private long duration = 200;
	private Context context;
	private Handler handler;

	public MaskViewUtil(Context context, Handler handler) {
		this.context = context;
		mWindowManager = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		this.handler = handler;
	}

	public void changeNightModel(boolean animation) {
		if (!added) {
			if (mNightView == null) {
				mNightView = new FrameLayout(context);
				// In #AARRGGBB form the alpha here is 00, so the overlay starts fully transparent.
				// The later colour keeps the same RGB with alpha 90, so the tint only darkens.
				mNightView.setBackgroundColor(Color.parseColor("#00141416"));
			}

			// Not focusable and not touchable, so input passes through to the app beneath.
			// TRANSLUCENT lets the alpha background show through.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			lp.gravity = Gravity.BOTTOM;
			lp.y = 10;
			try {
				// 加入imageview
				imageView = new ImageView(context);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				imageView.setImageResource(R.drawable.moon);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setVisibility(ImageView.INVISIBLE);
				// mNightView is created once and reused, while imageView is replaced by a new view
				// on every attach.
				mNightView.addView(imageView);

				mWindowManager.addView(mNightView, lp);
				// Set only after addView returns. If addView throws, the catch swallows the error
				// and added stays false, so a later call tries again.
				added = true;
				if (!animation) {
					mNightView.setBackgroundColor(Color.parseColor("#90141416"));
				} else {
					startAnimation(true);
				}
			} catch (Exception e) {

			}

		}
	}

	// 动画效果
	private void startAnimation(final boolean isNight) {
		// Slides the image from one own-height below its place up to its place over duration ms
		// (200). When the slide ends, the handler waits 600 ms, then fades the image from opaque
		// to clear, also over 200 ms.
		TranslateAnimation moonStartAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);

		moonStartAnimation.setDuration(duration);
		moonStartAnimation.setFillAfter(true);
		final AlphaAnimation moonEndAnimation = new AlphaAnimation(1.0f, 0.0f);
		moonEndAnimation.setDuration(duration);
		moonEndAnimation.setFillAfter(true);
		moonStartAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						imageView.startAnimation(moonEndAnimation);
						// isNight true keeps the overlay and applies the dark tint. False detaches
						// the overlay and clears added, so changeNightModel can attach it again.
						if (isNight) {
							mNightView.setBackgroundColor(Color
									.parseColor("#90141416"));
						} else {
							try {
								mWindowManager.removeView(mNightView);
								added = false;
							} catch (Exception e) {
								
							}
							
						}
					}
				}, 600);
			}

		});
		imageView.startAnimation(moonStartAnimation);
	}

	public void changeDayModel() {
		// Does nothing unless the overlay is attached, because imageView and mNightView are only
		// set up by changeNightModel.
		if (added) {
			imageView.setImageResource(R.drawable.sun);
			startAnimation(false);
		}

	}
}
