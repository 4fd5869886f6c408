/*
 * Shows the text of a QR scan result passed in the "qrcode_result" extra. onClick takes either the
 * selected part or the whole text, then copies it to the clipboard or sends it to MainActivity in
 * the "zxing_result" extra.
 */
package com.NormeLio.browser;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 以文本显示二维码扫描结果
 */
public class ZxingResultActivity extends RootActivity {
	private static final int DEFAULT_SELECTION_LEN = 5;
	private String mResult;
	private TextView mTV;
	private String mSelectStr;
	private int mTouchX;
	private int mTouchY;
	
	public int getContentViewId() {
		return R.layout.activity_zxing_result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mResult = getIntent().getStringExtra("qrcode_result");
		initView();
		setBack();
		setTitle(R.string.zxing_result_title);
	}

	private void initView() {
		mTV = (TextView)findViewById(R.id.result_txt);
		mTV.setText(mResult);
	}

	public void onClick(View v) {
		// 选区可能反向或不存在
		int start = Math.min(mTV.getSelectionStart(), mTV.getSelectionEnd());
		int end = Math.max(mTV.getSelectionStart(), mTV.getSelectionEnd());
		String str = start < 0 ? "" : mResult.substring(start, end);
		if("".equals(str)){
			mSelectStr = mResult;
		}else{
			mSelectStr = str;
		}
		switch (v.getId()) {
		case R.id.result_copy:
			ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
			cmb.setText(mSelectStr);
			Toast.makeText(this, getString(R.string.zxing_result_copy_toast), Toast.LENGTH_SHORT).show();
			break;

		case R.id.result_search:
			if(mSelectStr != null && !"".equals(mSelectStr)){
				Intent intent = new Intent();
				intent.setClass(this, com.NormeLio.browser.MainActivity.class);
				intent.putExtra("zxing_result", mSelectStr);
				// This screen is finished with a slide-out animation before MainActivity is
				// started with the text.
				finish();
				overridePendingTransition(0, R.anim.slide_right_out);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
}
