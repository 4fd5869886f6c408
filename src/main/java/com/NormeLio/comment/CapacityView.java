/*
 * Shows a fixed-size dialog with three buttons. The feedback button and the cy_weel button call
 * the registered MyDialogListener (feedback and skip) and then cancel the dialog. The cancel
 * button only cancels it. Its layout, view ids and style are resolved by name at runtime through
 * ResourcesHelper, so those resource names must exist in the app package.
 */
package com.NormeLio.comment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 能力不行界面：引入的主要界面
 */
public class CapacityView extends Dialog {

	private Context context;
	private MyDialogListener listener;

	public CapacityView(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View layout = View.inflate(context, ResourcesHelper.getLayoutId(
				context, "cy_comment_capacity_view"), null);
		// The window is sized 300 by 305 dp, converted to pixels for the current screen density.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dip2px(context, 300),
				dip2px(context, 305));
		getWindow().setContentView(layout, lp);
		// Touches outside the dialog do not close it.
		setCanceledOnTouchOutside(false);
		// A window of the activity that shows it, so no overlay permission is needed.
		getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);

		findViewById(ResourcesHelper.getViewId(context, "cy_feedback"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The listener is optional; without one the button just cancels the
						// dialog.
						if (listener != null) {
							listener.feedback();
						}
						cancel();
					}
				});

		findViewById(ResourcesHelper.getViewId(context, "cy_weel"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.skip();
						}
						cancel();
					}
				});

		findViewById(ResourcesHelper.getViewId(context, "cy_cancel"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancel();
					}
				});

	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: at density 1.5, 300 dp gives
		// 450.5, which is cast to 450; at density 2.0, 305 dp gives 610.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// This is the inverse of dip2px with the same rounding: 450 px at density 1.5 gives 300.5,
		// which is cast to 300.
		return (int) (pxValue / scale + 0.5f);
	}

	interface MyDialogListener {

		public void skip();

		public void feedback();
	}

	public void setMyDialogListener(MyDialogListener listener) {
		this.listener = listener;
	}
}
