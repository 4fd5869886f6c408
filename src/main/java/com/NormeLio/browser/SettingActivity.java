/*
 * Settings screen that shows the current language, font size and app version and routes row taps
 * to language switching, a font-size dialog, update checks, feedback, rating and cache clearing.
 * onCreate registers the activity on the application object, which onDestroy clears, then builds
 * the views. Font size and cache clearing report back to the caller through result codes 89 and
 * 88, and font-size changes also finish the screen. A red dot on the feedback row is refreshed on
 * every resume by comparing the newest and the last-read reply ids in preferences.
 */
package com.NormeLio.browser;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.NormeLio.browser.model.LanguageControl;
import com.NormeLio.browser.utils.CommonUtil;
import com.NormeLio.browser.utils.ConstantUtil;
import com.NormeLio.browser.utils.SPUtil;
import com.NormeLio.browser.view.popupwindow.FontSizeDialog;
import com.NormeLio.comment.CommentHelper;
import com.NormeLio.plugin.common.UpdateApp;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.example.ConversationDetailActivity;

import java.io.File;

public class SettingActivity extends RootActivity implements View.OnClickListener {
	private final String TAG = SettingActivity.class.getSimpleName();
	private TextView stateLanuageView;
	private TextView stateFontsizeView;
	private TextView stateVersionView;
	private LanguageControl languageControl;
	private ProgressDialog  progressDialog;
	/**
	 * The only message code the handler below handles.
	 */
	private final int CLEAR_SUCCESS = 0;
	private CommentHelper helper;
	private ImageView noticeRedImg;

	@Override
	public int getContentViewId() {
		return R.layout.activity_setup;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the application object can reach this screen during
		// creation; onDestroy clears it.
		MApplication.getInstance().settingActivity = this;
		super.onCreate(savedInstanceState);
		// An extra "setupL" equal to "1" selects the slide-from-left entry animation; any other
		// value or no extra keeps the default.
		if (getIntent().getStringExtra("setupL") != null
				&& "1".equals(getIntent().getStringExtra("setupL"))) {
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
		initView();
		helper = new CommentHelper(this);
		// The rating row is hidden when CommentHelper reports that rating is not available, and
		// onClick checks again before jumping.
		if (!helper.judgeMarks()){
			findViewById(R.id.setting_commend).setVisibility(View.GONE);
		}
	}

	private void initTopBar() {
		TextView titleText = (TextView) findViewById(R.id.title_title_tv);
		titleText.setText(getResources().getString(R.string.setup_txt_title));
		setBack();
	}

	private void initView() {
		initTopBar();
		languageControl = new LanguageControl(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.setup_clear_cache_ing));
		// The font-size option exists only from API level 14, so both the row and setFontsizeState
		// are guarded by the same version check.
		if(ConstantUtil.SYS_VERSION<14){
			findViewById(R.id.setting_fontsize).setVisibility(View.GONE);
		}
		stateLanuageView = (TextView) findViewById(R.id.item_settings_state_language);
		stateLanuageView.setText(languageControl.getCurrentLanguage());
		stateFontsizeView = (TextView) findViewById(R.id.item_settings_state_fontsize);
		setFontsizeState();
		stateVersionView = (TextView) findViewById(R.id.item_settings_state_version);
		stateVersionView.setText(getVersion());
		noticeRedImg = (ImageView) findViewById(R.id.setting_notice_red);
	}
	
	private void setFontsizeState() {
		// An unknown stored size falls to the default case and leaves the label empty.
		if(ConstantUtil.SYS_VERSION>=14){
			String fontName="";
			int fontSize = SPUtil.getFontSize(this);
			switch (fontSize) {
			case ConstantUtil.FONTSIZE_SMALL:
				fontName = getString(R.string.fontsize_small);
				break;
			case ConstantUtil.FONTSIZE_MIDDLE:
				fontName = getString(R.string.fontsize_middle);
				break;
			case ConstantUtil.FONTSIZE_LARGE:
				fontName = getString(R.string.fontsize_large);
				break;
			case ConstantUtil.FONTSIZE_LARGEST:
				fontName = getString(R.string.fontsize_largest);
				break;
			default:
				break;
			}
			stateFontsizeView.setText(fontName);
		}
	}

	/**
	 * Returns the package's versionName followed by the setup_name_version_value string; if the
	 * package lookup fails, that string takes the place of the name too.
	 */
	private String getVersion() {
		PackageManager pm = getPackageManager();
		String vername = "";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			vername = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			vername = getString(R.string.setup_name_version_value);
		}
		return vername + getString(R.string.setup_name_version_value);
	}

	public static void writeLog(String str) {
		Log.e("LYtest", str);
	}

	public void clearWebViewCache() {
		progressDialog.show();
		// Result code 88 is what the starting activity receives once this screen finishes.
		setResult(88);
		// The dialog is dismissed when this message is handled, after the current main-thread work
		// returns.
		handler.sendEmptyMessage(CLEAR_SUCCESS);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLEAR_SUCCESS:
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(),
						R.string.setup_clear_cache_success, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Overloads Context.deleteFile(String) with a recursive delete: children are deleted first
	 * because File.delete fails on a non-empty directory.
	 */
	public void deleteFile(File file) {
		Log.i(TAG, "delete file path=" + file.getAbsolutePath());
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File f[] = file.listFiles();
				// listFiles returns null when the directory cannot be read, in which case the
				// final delete below simply fails.
				if (f != null) {
					for (int i = 0; i < f.length; i++) {
						deleteFile(f[i]);
					}
				}
			}
			file.delete();
		} else {
			Log.e(TAG, "delete file no exists " + file.getAbsolutePath());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reruns on every return to the screen so the dot reflects replies read in the feedback
		// conversation.
		setNotice();
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy so the application object no longer holds a finished
		// activity.
		MApplication.getInstance().settingActivity = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_language:
			startActivity(new Intent(this, SwithLanguageActivity.class));
			break;
		case R.id.setting_fontsize:
			// The dialog spans the stored screen width minus 60 dp and is 200 dp tall.
			int width = SPUtil.getSysWidth(this)-CommonUtil.dp2px(60);
			int height = CommonUtil.dp2px(200);
			FontSizeDialog popWindow = new FontSizeDialog(this, width, height);
			popWindow.setItemClickListener(new FontSizeDialog.ItemClickListener() {
				
				@Override
				public void small() {
					// Each size choice saves the preference, sets result 89 and closes the screen,
					// so the caller can apply the new size.
					SPUtil.putFontSize(SettingActivity.this, ConstantUtil.FONTSIZE_SMALL);
					setResult(89);
					stateFontsizeView.setText(getString(R.string.fontsize_small));
					finish();
				}
				
				@Override
				public void middle() {
					SPUtil.putFontSize(SettingActivity.this, ConstantUtil.FONTSIZE_MIDDLE);
					setResult(89);
					stateFontsizeView.setText(getString(R.string.fontsize_middle));
					finish();
				}
				
				@Override
				public void largest() {
					SPUtil.putFontSize(SettingActivity.this, ConstantUtil.FONTSIZE_LARGEST);
					setResult(89);
					stateFontsizeView.setText(getString(R.string.fontsize_largest));
					finish();
				}
				
				@Override
				public void large() {
					SPUtil.putFontSize(SettingActivity.this, ConstantUtil.FONTSIZE_LARGE);
					setResult(89);
					stateFontsizeView.setText(getString(R.string.fontsize_large));
					finish();
				}
			});
			popWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
			popWindow.show();
			break;
		case R.id.setting_version:
			new UpdateApp(this, R.drawable.ic_launcher,2).checkUpdate();
			break;
		case R.id.setting_feedback:
				// Marks the current reply as read before opening the conversation, so setNotice
				// hides the dot on return.
				SPUtil.saveReadReplyId(this);
	            Intent intent = new Intent(this, ConversationDetailActivity.class);
	            String id = new FeedbackAgent(this).getDefaultConversation().getId();
	            intent.putExtra("conversation_id", id);
	            startActivity(intent);
			break;
		case R.id.setting_commend:
			if(helper.judgeMarks()){
				helper.jumpToMarks();
			}
			break;
		case R.id.setting_clearcache:
			clearWebViewCache();
			break;
		}
	}

	public synchronized void setNotice() {
		if(noticeRedImg!=null){
			// The dot shows only while the newest reply id differs from the last-read one.
			noticeRedImg.setVisibility(SPUtil.getNewReplyId(this).equals(SPUtil
	                .getReadReplyId(this))?View.GONE:View.VISIBLE);
		}
	}
}
