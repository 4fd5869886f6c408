/*
 * Shows or hides a view, with an optional slide animation loaded from the app's anim resources.
 */
package com.NormeLio.browser.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.NormeLio.browser.R;

/**
 * 标题栏切换动画：the visibility changes at once; the animation only shows the move.
 */
public class ViewAnimationUtil {

	/**
	 * 从右侧滑入并显示
	 */
	public static void scrollToLeftShow(Context context, View view, boolean anim) {
		// The view is made visible first so the slide-in has something to draw.
		view.setVisibility(View.VISIBLE);
		if (anim) {
			view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_left_in));
		}
	}

	/**
	 * 向右侧滑出并隐藏
	 */
	public static void scrollToRightHide(Context context, View view, boolean anim) {
		// Whatever anim is, the view is GONE when this returns; the flag decides only whether a
		// slide-out animation is started.
		if (anim) {
			view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_right_out));
		}
		view.setVisibility(View.GONE);
	}
}
