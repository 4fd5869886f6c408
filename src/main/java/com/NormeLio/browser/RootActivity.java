/*
 * Base for secondary screens. onCreate installs the subclass's layout, setBack makes both back
 * views of the title bar call finish(), and setTitle copies the title into the title bar's text
 * view.
 */
package com.NormeLio.browser;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 二级界面的基类：子类给出布局id，标题栏（common_title_bar）的返回键关闭界面，
 * setTitle 的标题显示在 title_title_tv。
 */
public abstract class RootActivity extends Activity {

	//获取界面id
	public abstract int getContentViewId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout exists only after this, so subclasses call setBack and findViewById after
		// super.onCreate.
		setContentView(getContentViewId());
	}

	/**
	 * 标题栏返回键：点击backLay或back关闭当前界面
	 */
	public void setBack() {
		View.OnClickListener backListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		// Both views must be in the subclass layout; if either is missing, findViewById returns
		// null and this call throws.
		findViewById(R.id.backLay).setOnClickListener(backListener);
		findViewById(R.id.back).setOnClickListener(backListener);
	}

	/**
	 * setTitle(int) 也经过这里；标题栏还没有时只记下标题
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		TextView titleView = (TextView) findViewById(R.id.title_title_tv);
		if (titleView != null) {
			titleView.setText(title);
		}
	}
}
