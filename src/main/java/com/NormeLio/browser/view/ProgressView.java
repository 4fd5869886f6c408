/*
 * Thin progress bar that redraws whenever its count or maximum changes. setProgress sends an
 * integer value down the same path as setCurrentCount. The fill colour comes from the
 * menu_item_bg_green resource.
 */
package com.NormeLio.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.NormeLio.browser.R;

/**
 * 网页加载进度条：draws currentCount/maxCount of the width; nothing at 0 or once the count
 * reaches the maximum.
 */
public class ProgressView extends View {
	private float maxCount = 100f;
	private float currentCount = 0f;
	private Paint paint;

	public ProgressView(Context context) {
		super(context);
		init();
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.menu_item_bg_green));
	}

	public void setMaxCount(float maxCount) {
		this.maxCount = maxCount;
		invalidate();
	}

	public void setCurrentCount(float currentCount) {
		// The count is clamped to the maximum in force at the time, so raising maxCount later does
		// not restore a clipped value.
		this.currentCount = currentCount > maxCount ? maxCount : currentCount;
		invalidate();
	}

	public void setProgress(int progress) {
		setCurrentCount(progress);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The maxCount <= 0 test keeps the division below from dividing by zero.
		if (currentCount <= 0 || currentCount >= maxCount || maxCount <= 0) {
			return;
		}
		// Example: a width of 600 px, a count of 25 and a maximum of 100 give right = 150.
		float right = getWidth() * currentCount / maxCount;
		canvas.drawRect(0, 0, right, getHeight(), paint);
	}
}
