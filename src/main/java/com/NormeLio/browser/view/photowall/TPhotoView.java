/*
 * Installs its own tap listener in the constructor, so taps flip the shared layer flag and report
 * it through IPhotoTouchCallBack. A later setOnClickListener call would replace that listener.
 */
package com.NormeLio.browser.view.photowall;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片墙的大图：单击图片显示或隐藏图片墙的上下两栏。
 */
public class TPhotoView extends PhotoView {

	/**
	 * 同一个图片墙的各页共用一个显示状态；新的图片墙（新的Context）从显示开始
	 */
	private static WeakReference<Context> sWallContext;
	private static boolean sShowLayer = true;

	private IPhotoTouchCallBack mCallBack;

	public TPhotoView(Context context) {
		super(context);
		// Contexts are compared by identity. A collected reference returns null and also counts as
		// a new wall.
		if (sWallContext == null || sWallContext.get() != context) {
			sWallContext = new WeakReference<Context>(context);
			sShowLayer = true;
		}
		setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				// The flag flips before it is reported, so the callback gets the new state. With
				// no callback set, the flag still flips.
				sShowLayer = !sShowLayer;
				if (mCallBack != null) {
					mCallBack.showLayer(sShowLayer);
				}
			}
		});
	}

	public void setTouchCallBack(IPhotoTouchCallBack callBack) {
		mCallBack = callBack;
	}

	public interface IPhotoTouchCallBack {
		void showLayer(boolean show);
	}
}
