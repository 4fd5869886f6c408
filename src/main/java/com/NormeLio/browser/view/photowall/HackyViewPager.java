/*
 * Each of the three touch entry points calls the ViewPager implementation inside a try block. When
 * that implementation throws, the exception is caught and the event is reported as not handled by
 * returning false.
 */
package com.NormeLio.browser.view.photowall;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that swallows exceptions thrown while handling touch events.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean touchEvent = false;
		try {
			touchEvent = super.onTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return touchEvent;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean touchEvent = false;
		try {
			// Unlike the other two overrides, a failure here is dropped without printing a stack
			// trace.
			touchEvent = super.dispatchTouchEvent(ev);
		} catch (Exception e) {

		}
		return touchEvent;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean touchEvent = false;
		try {
			touchEvent = super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return touchEvent;
	}
}
