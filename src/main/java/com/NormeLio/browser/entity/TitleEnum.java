package com.NormeLio.browser.entity;

/**
 * Kinds of text shown in the title bar.
 */
public enum TitleEnum {

	INDEX,//首页
	INPUTURL,//用户输入的网址
	WEBSITE,//网站地址
	SEARCH//搜索关键字
}
