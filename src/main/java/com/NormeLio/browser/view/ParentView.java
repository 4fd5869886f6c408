package com.NormeLio.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.NormeLio.browser.R;

/**
 * 标题栏 (title) 和 WebView (wvContent) 的父布局。Until auto layout is turned on it lays out like a
 * RelativeLayout; after that every layout pass puts the bar at the top (shown) or just above it
 * (hidden), where MWebView's animation left it, and the WebView from the bar's bottom down.
 */
public class ParentView extends RelativeLayout {
	private boolean autoLayout = false;
	private boolean topIsShow = true;

	public ParentView(Context context) {
		super(context);
	}

	public ParentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAutoLayout(boolean autoLayout) {
		this.autoLayout = autoLayout;
	}

	public void setTopIsShow(boolean topIsShow) {
		this.topIsShow = topIsShow;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!autoLayout) {
			return;
		}
		View top = findViewById(R.id.title);
		View web = findViewById(R.id.wvContent);
		if (top == null || web == null) {
			return;
		}
		int width = r - l;
		int topHeight = top.getMeasuredHeight();
		// When hidden, the bar sits its own height above the top. A 48px bar spans -48..0, and the
		// WebView then starts at 0.
		int topY = topIsShow ? 0 : -topHeight;
		top.layout(0, topY, width, topY + topHeight);
		// Child coordinates are relative to this view, so the bottom edge is b - t, not b.
		web.layout(0, topY + topHeight, width, b - t);
	}
}
