/*
 * Fixed Chinese label strings for analytics, in two groups: page categories (CATEGORY_PAGE_*) and
 * actions (ACTION_*). Together they fit the name and action parameters of
 * CommonUtil.createEvent(context, name, action). Changing a string changes the label recorded for
 * that event.
 */
package com.NormeLio.browser.utils;

public class EventUtils {
	
	public final static String CATEGORY_PAGE_HOME = "首页";
	public final static String CATEGORY_PAGE_VIDEO = "视频页";
	public final static String CATEGORY_PAGE_VIDEO_ADD = "视频添加页";
	public final static String CATEGORY_PAGE_VIDEO_EDIT = "视频编辑页";
	public final static String CATEGORY_PAGE_PHOTO = "图片页";
	public final static String CATEGORY_PAGE_PHOTO_ADD = "图片添加页";
	public final static String CATEGORY_PAGE_PHOTO_EDIT = "图片编辑页";
	public final static String CATEGORY_PAGE_SMS = "短信页";
	public final static String CATEGORY_PAGE_SMS_ADD = "短信添加页";
	public final static String CATEGORY_PAGE_SMS_EDIT = "短信编辑页";
	public final static String CATEGORY_PAGE_APPLOCK = "应用锁页";
	public final static String CATEGORY_PAGE_SETTING = "设置页";
	
	/**
	 * Paired with a category through createEvent, Flurry logs the two joined by a hyphen:
	 * CATEGORY_PAGE_HOME with ACTION_SEARCH becomes "首页-搜索".
	 */
	public final static String ACTION_ADD = "添加";
	public final static String ACTION_EDIT = "编辑";
	public final static String ACTION_DELETE = "删除";
	public final static String ACTION_SEARCH = "搜索";
	public final static String ACTION_CHANGEPWD = "更换密码";
	public final static String ACTION_UPDATE = "版本检测";
	public final static String ACTION_HIDE = "隐藏";
	public final static String ACTION_RECOVERY = "恢复";
	public final static String ACTION_SELECTALL = "全选";
	public final static String ACTION_CANCLE = "取消";
	public final static String ACTION_SWITHLANGUAGE = "变更语言";
	public final static String ACTION_FEEDBACKAGENT = "意见反馈";
	
}
