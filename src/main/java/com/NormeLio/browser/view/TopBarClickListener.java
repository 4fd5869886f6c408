/*
 * Callback that TopBar calls when its left or right button is clicked.
 */
package com.NormeLio.browser.view;

/**
 * 标题栏按钮点击接口
 */
public interface TopBarClickListener {

	public void leftBtnClick();

	public void rightBtnClick();
}
