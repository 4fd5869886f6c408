/*
 * Reads and writes the layout-params height of one wrapped view.
 */
package com.NormeLio.browser.view;

import android.view.View;

/**
 * 包装View，给属性动画提供 "height" 的 getter/setter
 */
public class ViewWrapper {
	private View mTarget;

	public ViewWrapper(View target) {
		this.mTarget = target;
	}

	public int getHeight() {
		return mTarget.getLayoutParams().height;
	}

	/**
	 * Changing the params alone has no visible effect, so requestLayout makes the parent measure
	 * and place the view again.
	 */
	public void setHeight(int height) {
		mTarget.getLayoutParams().height = height;
		mTarget.requestLayout();
	}
}
