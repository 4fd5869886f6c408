/*
 * Lets setOnClickListener work on the library's zoomable view by bridging its view-tap callback to
 * performClick.
 */
package com.NormeLio.browser.view.photowall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 可缩放的图片控件（PhotoView库）。有图片时触摸都交给PhotoViewAttacher，
 * 所以单击经onViewTap转成点击事件；长按由Attacher回调setOnLongClickListener的监听。
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		// Clearing the click listener also removes the tap bridge, so taps stop calling
		// performClick.
		if (l == null) {
			setOnViewTapListener(null);
			return;
		}
		setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				// performClick dispatches to the listener stored through super.setOnClickListener
				// above.
				performClick();
			}
		});
	}
}
