/*
 * Builds a long-press popup window whose content depends on the type code passed to the
 * constructor; only the image type inflates a layout, with a download row and a cancel row. The
 * window is itself the click listener for both rows: it forwards a download to the registered
 * ItemClickListener and then dismisses the popup, while cancel only dismisses it. The caller must
 * set the listener before a download row can be tapped.
 */
package com.NormeLio.browser.view.popupwindow;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.NormeLio.browser.R;

/**
 * 长点后的popwindow界面
 */
public class ItemLongClickedPopWindow extends PopupWindow implements View.OnClickListener{
	
	private LayoutInflater itemLongClickedPopWindowInflater;
	private View popWindowView;

	// 是否是点击书签的popwindow
	public final static int FAVORITES_ITEM_POPUPWINDOW = 0;
	// 是否是点击书签的popwindow
	public final static int FAVORITES_VIEW_POPUPWINDOW = 1;
	// 是否是点击历史的popwindow	
	public final static int HISTORY_ITEM_POPUPWINDOW = 3;
	// 是否是点击历史的popwindow	
	public final static int HISTORY_VIEW_POPUPWINDOW = 4;
	// 是否是点击图片的popwindow	
	public final static int IMAGE_VIEW_POPUPWINDOW = 5;
	// 是否是长按连接显示的popwindow	
	public final static int ACHOR_VIEW_POPUPWINDOW = 6;
	
	private ItemClickListener itemClick;
	
	private Context context;
	private int type;
	private AlertDialog.Builder alertbuilder;
	private boolean redownload;
	
	public ItemLongClickedPopWindow(Context context,int type,int width,int height) {
		super(context);
		
		this.context = context;
		// The type is stored before initTab runs because initTab chooses the layout from it.
		this.type = type;
		
		initTab();
		
		// 设置popWindow的宽度和高度
		setWidth(width);
		setHeight(height);
		// popWindowView is only assigned inside initTab, so that call has to come first.
		setContentView(popWindowView);
		
		setOutsideTouchable(true);
		setFocusable(true);
	}

	private void initTab() {
		
		itemLongClickedPopWindowInflater = LayoutInflater.from(context);
		// Types other than IMAGE_VIEW_POPUPWINDOW fall to default and leave popWindowView
		// unassigned.
		switch (type) {
			case IMAGE_VIEW_POPUPWINDOW:
				
				popWindowView = itemLongClickedPopWindowInflater.inflate(R.layout.item_webview_longclick, null);
				RelativeLayout downLayout = (RelativeLayout)popWindowView.findViewById(R.id.webview_popu_lay_down);
				RelativeLayout cancleLayout = (RelativeLayout)popWindowView.findViewById(R.id.webview_popu_lay_cancle);
				
				downLayout.setOnClickListener(this);
				cancleLayout.setOnClickListener(this);
				
				break;
	
			default:
				break;
		}
	}
	
	public View getView(int id){
		
		// Looks up a child of the inflated layout, so it only works after a type that inflates a
		// layout was chosen.
		return popWindowView.findViewById(id);
	} 
	
	public void setItemClickListener(ItemClickListener listener){
		
		this.itemClick = listener;
	}
	
	public void setRedownload(boolean redownload){
		
		this.redownload = redownload;
	}
	
	public interface ItemClickListener{
		
		public void download();
		
		public void redownload();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
			// Download notifies the listener first and then closes the popup.
			case R.id.webview_popu_lay_down:
				
				// 下载
				itemClick.download();
				dismiss();
				break;
	
			case R.id.webview_popu_lay_cancle:
				
				// 取消
				dismiss();
				break;
				
			default:
				break;
		}
	}
}
