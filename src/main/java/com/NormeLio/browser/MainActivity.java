/*
 * Runs the browser's main screen: one WebView plus a top bar that switches between four title
 * states (index, URL input, website, search) through updateTitle. Typed text goes through
 * inputURLGo, searchURLGo or loadWebView to wv, and the WebViewListener callbacks then update the
 * title bar, the stop/refresh icons, the back/forward buttons and the browsing history.
 * titleKeyword holds the raw text the user typed until the next page finishes, so that
 * onReceivedError can retry a failed address as a search. exitState and InputHandler messages
 * together give the two-press Back exit. The history list, the tab pager and the quick-input bar
 * appear and hide depending on focus, the contents of the URL field and whether the keyboard is
 * up.
 */
package com.NormeLio.browser;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.NormeLio.browser.adapter.AutoCompleteAdapter;
import com.NormeLio.browser.adapter.MyFragmentPagerAdapter;
import com.NormeLio.browser.adapter.MyFragmentPagerAdapter.ItemListener;
import com.NormeLio.browser.entity.TitleEnum;
import com.NormeLio.browser.entity.UrlEntity;
import com.NormeLio.browser.utils.CommonUtil;
import com.NormeLio.browser.utils.MaskViewUtil;
import com.NormeLio.browser.utils.SPUtil;
import com.NormeLio.browser.utils.TLog;
import com.NormeLio.browser.utils.ViewAnimationUtil;
import com.NormeLio.browser.view.MWebView;
import com.NormeLio.browser.view.PagerSlidingTabStrip;
import com.NormeLio.browser.view.ParentView;
import com.NormeLio.browser.view.popupwindow.BottomPopupWindow;
import com.NormeLio.browser.view.popupwindow.BottomPopupWindow.PopupItemOnClickListener;
import com.NormeLio.comment.CommentHelper;
import com.NormeLio.plugin.common.UpdateApp;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tc.lib.core.DownloadService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides the browser UI, the activity binds DownloadService for its whole lifetime, starts
 * feedback sync, push and the update check, shows a banner ad, and reports lifecycle events to the
 * analytics libraries.
 */
@SuppressLint({"SetJavaScriptEnabled", "DefaultLocale", "HandlerLeak"})
public class MainActivity extends SlideActivity {
	private final String TAG = MainActivity.class.getSimpleName();
	// 页面XML布局相关
	private View titleIndexView;
	// Tab pager shown under the URL input bar while the field is empty; showInputFragment and
	// loadWebView toggle it.
	private View fragmentView;
	private View titleInputUrlView;
	private View titleSearchView;
	private View titleWebsiteView;
	// Back and forward each have a disabled and an enabled view; onPageFinished shows exactly one
	// view of each pair.
	private View noGoBackMenu;
	private View goBackMenu;
	private View noGoForwardMenu;
	private View goForwardMenu;
	private View moreMenu;
	private View settingMenu;
	private View homeMenu;
	// Container of the history suggestion list, shown while the URL field holds text.
	private View urlFilterView;
	private View zxingView;

	private EditText indexEdit;
	private ImageView indexCancelImage;
	private ImageView indexRefreshImage;
	private EditText inputUrlEdit;
	private ImageView inputUrlClearImage;
	private Button inputUrlGoBtn;
	private Button inputUrlCancelBtn;
	private EditText searchEdit;
	private Button searchGoBtn;
	private Button searchCancelBtn;
	private EditText websiteEdit;
	private ImageView websiteCancelImage;
	private ImageView websiteRefreshImage;
	private Button websiteSearchBtn;
	private FrameLayout rootframeLayout;
	private RelativeLayout llBottom;
	private LinearLayout llshuru;

	private PagerSlidingTabStrip tabs;
	private ViewPager pager;

	// One shared instance of each listener serves every title bar and tells the views apart by id.
	private TitleOnFocusListener titleOnFocusListener;
	private TitleOnclickListener titleOnclickListener;
	private TitleOnKeyListener titleOnKeyListener;
	private ListView urlFilterListView;// 历史记录

	// 广告
	private AdView mAdView;
	// 标识WebView是否为第一次载入首页，用于顶部title的更新
	private boolean firstLoadIndex = true;
	private MyFragmentPagerAdapter fragmentAdapter;
	// Runs delayed UI work on the main thread: showing the quick bar, the no-network toast, the
	// delayed exit and the CANCEL_EXIT reset.
	private InputHandler mHandler = new InputHandler();
	private ParentView webviewParentLayout;

	// Created on first need and reused for switching between night and day mode.
	private MaskViewUtil maskViewHelper;
	// 其他应用打开
	private String otherComeInUrl = null;
	// Makes the quick bar's bottom margin be set only at the first keyboard appearance; later
	// keyboard heights leave it unchanged.
	private boolean firstComputerAssistInput = true;
	// Any broadcast delivered to this receiver finishes the activity.
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		};
	};
	// History adapter for the suggestion list; the URL field's text watcher filters it and
	// onPageFinished refills it after each history insert.
	private AutoCompleteAdapter adapter;
	private AssistInputListener assistInputListener;
	// 底部弹出菜单初始高度
	private int bottomPopupWindowHeight = -1;
	// 监听是否点击下GO键盘中的GO
	private boolean inputmethodGo = false;

	// Message codes handled by InputHandler and compared with what by equality only.
	private final int SHOW_ASSIST_INPUT = 16;
	private final int NO_NETWORK = 32;
	private final int EXIT = 64;

	// 0 means no Back press is pending; 1 means one Back press came within the last 2000 ms, so
	// the next one exits.
	private int exitState = 0;

	// 纪录输入框的内容,解决脏数据
	private String titleKeyword = "";

	/**
	 * 页面顶部地址栏相关的监听器
	 * 
	 */
	class TitleOnFocusListener implements OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Runs on both gaining and losing focus; the index field only serves as a tap target
			// that swaps in the URL input bar.
			switch (v.getId()) {
			case R.id.index_edit:
				updateTitle(TitleEnum.INPUTURL);
				break;
			case R.id.website_edit:
				updateTitle(TitleEnum.INPUTURL);
				showInputMethod(true, inputUrlEdit, true);
				if (hasFocus) {
					// The URL field's text colour follows whether the website field has focus:
					// black while it does, gray after it loses it.
					inputUrlEdit.setTextColor(Color.BLACK);
				} else {
					inputUrlEdit.setTextColor(Color.GRAY);
				}
				break;
			}
		}

	}

	class TitleOnKeyListener implements OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only ENTER key-down is handled; returning false still lets the EditText process the
			// key itself.
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (v.getId()) {
				case R.id.input_url_edit:
					if ("".equals(inputUrlEdit.getText().toString())) {// 输入框URL为空就隐藏
						hideFragment();
					} else {
						// Marks that the URL was submitted from the keyboard, so the next click on
						// the field skips reopening the keyboard once.
						inputmethodGo = true;
						inputURLGo();
					}
					break;
				case R.id.search_edit:
					searchURLGo();
					break;
				}
			}
			return false;
		}

	}

	class TitleOnclickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.index_zxing_lay:
				// Request code 0 identifies the scanner; its result is handled in
				// onActivityResult.
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ZxingCaptureActivity.class);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
				break;
			case R.id.index_cancel:
				wv.stopLoading();
				break;
			case R.id.index_refresh:
				wv.reload();
				break;

			case R.id.input_url_edit:
				// Consumes the flag set by ENTER, so only one click is skipped.
				if (inputmethodGo) {
					inputmethodGo = false;
				} else {
					showInputMethod(true, inputUrlEdit, true);
				}
				break;
			case R.id.input_url_clear:
				// Emptying the field also fires its text watcher, which switches back to the tab
				// pager and the cancel button.
				inputUrlEdit.setText("");
				inputUrlClearImage.setVisibility(View.GONE);
				break;
			case R.id.input_url_go:
				inputURLGo();
				break;
			case R.id.input_url_cancel:
				hideFragment();
				break;
			case R.id.search_cancel:
				// 隐藏搜索框
				ViewAnimationUtil.scrollToRightHide(MainActivity.this,
						titleSearchView, true);
				showInputMethod(false, searchEdit, false);
				break;
			case R.id.search_go:
				searchURLGo();
				break;

			case R.id.website_cancel:
				wv.stopLoading();
				break;
			case R.id.website_refresh:
				wv.reload();
				break;
			case R.id.website_search:
				CommonUtil.createEvent(MainActivity.this, "搜索按钮");
				// 显示搜索框
				ViewAnimationUtil.scrollToLeftShow(MainActivity.this,
						titleSearchView, true);
				searchEdit.setText("");
				searchEdit.setFocusable(true);
				searchEdit.setFocusableInTouchMode(true);
				searchEdit.requestFocus();
				showInputMethod(true, searchEdit, false);
				break;
			}
		}
	}

	private void inputURLGo() {
		String url = inputUrlEdit.getText().toString();
		titleKeyword = url;
		if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file:///")) {
			url = "http://" + url;
		}
		loadWebView(url);
		showInputMethod(false, inputUrlEdit, false);
		showInputFragment(false);
		showUrlFilterView(false);

	}

	private void searchURLGo() {
		// Uri.encode escapes the query, for example "a b" becomes "a%20b", before it is joined to
		// the search URL.
		String key = Uri.encode(searchEdit.getText().toString());
		String lan = language.toLowerCase();
		String syslan = getResources().getConfiguration().locale.getLanguage()
				.toLowerCase();
		// The language setting "-1" falls back to the system locale. Baidu is used for Chinese,
		// otherwise Google. The key is put in the URL encoded.
		if ("zh".equals(lan) || "zh-cn".equals(lan)
				|| ("-1".equals(lan) && "zh".equals(syslan))) {
			websiteEdit.setText("http://m.baidu.com/s?&word=" + key);
		} else {
			websiteEdit.setText("http://www.google.com/search?q=" + key);
		}

		// The URL is shown in the website field first and then read back from it to load.
		loadWebView(websiteEdit.getText().toString());
		ViewAnimationUtil.scrollToRightHide(MainActivity.this, titleSearchView,
				true);
		showInputMethod(false, searchEdit, false);
	}

	// Leaves URL input: hides keyboard, tab pager, history list and the input bar; on the home
	// page the index bar comes back, otherwise the bar already underneath stays visible.
	private void hideFragment() {
		// 隐藏软键盘
		showInputMethod(false, inputUrlEdit, false);
		// 输入框内容小于1，表示没输入内容，隐藏Fragment
		showInputFragment(false);
		showUrlFilterView(false);
		titleInputUrlView.setVisibility(View.GONE);
		if (currentUrl.equals(defaultUrl)) {
			titleIndexView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_main;
	}

	@Override
	public WebViewListener getWebViewListener() {
		// The returned callbacks drive all title-bar and menu state from page events.
		return new WebViewListener() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				TLog.i(TAG, "receivedTitle: " + title);
				// Puts the page title in the website field as it arrives; onPageFinished sets it
				// again once loading ends.
				websiteEdit.setText(title);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				TLog.i(TAG, "onReceivedError    " + failingUrl + " errorCode:"
						+ errorCode);
				// ERROR_UNSUPPORTED_SCHEME is skipped, as is a null failing URL. Otherwise, with
				// network available, the failed address is retried as a search query.
				if (failingUrl != null && errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
					if (CommonUtil.getNetWorkState(MainActivity.this)) {
						if (!"zh".equals(language)
								&& !"zh-cn".equals(language)) {
							String errorAddress;
							if (!"".equals(titleKeyword)) {
								errorAddress = Uri.encode(titleKeyword);
							} else {
								errorAddress = failingUrl.toLowerCase()
										.replace("http://", "").replace("/", "");
							}

							// Not wrapping an address that is already a Google URL stops a failed
							// search from being searched again.
							if (!errorAddress.startsWith("www.google.com")) {
								errorAddress = "http://www.google.com/search?q="
										+ errorAddress;
							}
							wv.loadUrl(errorAddress);
						} else {
							String errorAddress;
							// The typed keyword is reused only for ERROR_HOST_LOOKUP. Otherwise the
							// Baidu query prefix is also stripped, so that a failed Baidu search is
							// not wrapped in a second search URL.
							if (!"".equals(titleKeyword) && errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
								errorAddress = Uri.encode(titleKeyword);
							} else {
								errorAddress = failingUrl.toLowerCase()
										.replace("http://", "").replace("/", "")
										.replace("m.baidu.coms?word=", "");
							}
							if (!errorAddress.startsWith("m.baidu")) {
								errorAddress = "http://m.baidu.com/s?word="
										+ errorAddress;
							}
							wv.loadUrl(errorAddress);
						}
					} else {
						// No network: instead of retrying, a toast is posted through the handler.
						mHandler.sendEmptyMessage(NO_NETWORK);
					}
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				TLog.i(TAG, "onPageStarted    " + url);
				if (defaultUrl.equals(url)) {
					firstLoadIndex = true;
				}
				if (firstLoadIndex && !defaultUrl.equals(url)) {
					firstLoadIndex = false;
				}

				if (!firstLoadIndex) {
					updateTitle(TitleEnum.WEBSITE);
				} else {
					updateTitle(TitleEnum.INDEX);
				}
				// Each new load brings the top bar back in case scrolling hid it.
				if (!wv.topIsShow()) {
					wv.showTop();
				}
				currentUrl = url;
				setCurrentURL(url);
				// This comparison ignores case; on the home page the top-bar animation is turned
				// off and the setting button replaces the home button.
				if (defaultUrl.toLowerCase().equals(url.toLowerCase())) {
					// currentUrl等于默认的主页
					homeMenu.setVisibility(View.GONE);
					wv.setCanStartTopAnimation(false);
					settingMenu.setVisibility(View.VISIBLE);
				} else {
					homeMenu.setVisibility(View.VISIBLE);
					wv.setCanStartTopAnimation(true);
					settingMenu.setVisibility(View.GONE);
				}
				// 加载中显示停止按钮，隐藏刷新按钮
				if (firstLoadIndex) {
					indexCancelImage.setVisibility(View.VISIBLE);
					indexRefreshImage.setVisibility(View.GONE);
				} else {
					websiteCancelImage.setVisibility(View.VISIBLE);
					websiteRefreshImage.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				TLog.i(TAG, "onPageFinished    " + url);
				// Clearing the typed keyword here means a later error on another page retries its
				// failing URL instead of stale text.
				titleKeyword = "";
				currentUrl = url;
				setCurrentURL(url);
				// onPageStarted时候设置其为可见，这里重新设置为隐藏
				if (firstLoadIndex) {
					indexCancelImage.setVisibility(View.GONE);
					indexRefreshImage.setVisibility(View.VISIBLE);
				} else {
					websiteCancelImage.setVisibility(View.GONE);
					websiteRefreshImage.setVisibility(View.VISIBLE);
				}
				// Back/forward buttons are refreshed only when a page finishes, from the WebView's
				// own history.
				if (view.canGoBack()) {
					noGoBackMenu.setVisibility(View.GONE);
					goBackMenu.setVisibility(View.VISIBLE);
				} else {
					// 当前WebView不能后退，如果WebView TITLE不是首页时，需要更新
					noGoBackMenu.setVisibility(View.VISIBLE);
					goBackMenu.setVisibility(View.GONE);
					// 如果不是首页，就重置title
					if (!firstLoadIndex) {
						updateTitle(TitleEnum.INDEX);
					}
				}
				if (view.canGoForward()) {
					noGoForwardMenu.setVisibility(View.GONE);
					goForwardMenu.setVisibility(View.VISIBLE);
				} else {
					noGoForwardMenu.setVisibility(View.VISIBLE);
					goForwardMenu.setVisibility(View.GONE);
				}
				// On the home page the website field is cleared; elsewhere it shows the page title
				// when there is one.
				if (url.toLowerCase().equals(defaultUrl.toLowerCase())) {
					websiteEdit.setText("");
				} else {
					if (!"".equals(url.toLowerCase()) && view.getTitle() != null) {
						websiteEdit.setText(view.getTitle());
					}
				}
				// 有错误的时候不添加历史数据,默认页面不添加历史数据
				try {
					// History is written only for pages without an error, with a non-empty title
					// and not the default page; each insert refills the adapter with the whole
					// history list.
					if (!hasError
							&& view.getTitle() != null
							&& !view.getTitle().equals("")
							&& !url.equals(defaultUrl)) {
						currentUrlEntity.setUrl(url);
						currentUrlEntity.setTitle(view.getTitle());
						currentUrlEntity.setTimestamp(System
								.currentTimeMillis());
						browserDao.insertHistory(currentUrlEntity);
						adapter.setData(browserDao.getHistoryList());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity registers itself globally before anything else runs; onDestroy clears that
		// reference.
		MApplication.getInstance().mainActivity = MainActivity.this;
		// requestWindowFeature has to run before any content view is set, so it comes ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 绑定下载服务
		Intent service = new Intent(this, DownloadService.class);
		// mConnection is bound here and unbound in onDestroy.
		bindService(service, mConnection, Context.BIND_AUTO_CREATE);
		Intent intent = getIntent();
		if (intent != null && intent.getData() != null) {
			// The external URL is stored before initView, which loads it after the home page.
			otherComeInUrl = intent.getDataString();
		}
		initView();
		// 友盟反馈
		FeedbackAgent agent = new FeedbackAgent(this);
		Conversation conversation = agent.getDefaultConversation();
		conversation.sync(new SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replyList) {
			}

			@Override
			public void onReceiveDevReply(List<Reply> replyList) {
				Log.e("sync", "onReceiveDevReply ");
				// Only the first reply's id is saved; a non-empty id refreshes the notice badge.
				if (replyList != null && replyList.size() > 0) {
					String newId = replyList.get(0).reply_id;
					if (newId != null && !newId.equals("")) {
						SPUtil.saveNewReplyId(MainActivity.this, newId);
						setNotice();
					}
				}
			}
		});
		agent.openFeedbackPush();
		// 友盟推送
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		// 检查更新
		UpdateApp updateApp = new UpdateApp(this, R.drawable.ic_launcher, 1);
		updateApp.checkUpdate();
		// An intent carrying "godownload" opens the download manager on top of the browser.
		boolean go = getIntent().getBooleanExtra("godownload", false);
		if (go) {
			Intent intentgo = new Intent();
			intentgo.setClass(this, DownloadManagerActivity.class);
			startActivity(intentgo);
		}
		//显示好评
		new CommentHelper(this).show(500);
		initGoogleAd();
    	// Hides the banner ad when the page is scrolled to the bottom and shows it again
    	// otherwise; mAdView must already be set by initGoogleAd above.
    	wv.setMWebViewScrollListener(new MWebView.MWebviewScrollListener() {

			@Override
			public void onScroll(boolean isBottom) {
				if(isBottom){
					mAdView.setVisibility(View.GONE);
				}else{
					mAdView.setVisibility(View.VISIBLE);
				}
			}
		});
	}
    
    // Finds the banner view and loads a default ad request into it.
    private void initGoogleAd(){
    	// 获得一个现有的广告视图.
        mAdView =(AdView) this.findViewById(R.id.adView);

        //创建一个广告请求.
        AdRequest adRequest = new AdRequest.Builder().build();

        // 开始加载广告视图.
        mAdView.loadAd(adRequest);
    }
	// Order matters: initMainView creates urlFilterView and the history adapter, and initViewPager
	// creates fragmentView, all used by the title listeners and by loadWebView.
	public void initView() {
		initMainView();
		initViewPager();
		initTitle();
		initBottomImageClickEvents();
		loadWebView(defaultUrl);
		if (otherComeInUrl != null && !"".equals(otherComeInUrl)) {
			// The external URL loads 1000 ms after the home page, so it lands on top of the home
			// page in the WebView history.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadWebView(otherComeInUrl);
				}
			}, 1000);
		}
	}

	// The listeners must exist before the init methods below attach them.
	private void initTitle() {
		titleOnclickListener = new TitleOnclickListener();
		titleOnFocusListener = new TitleOnFocusListener();
		titleOnKeyListener = new TitleOnKeyListener();
		initTitleIndex();
		initTitleInputUrl();
		initTitleWebsite();
		initTitleSearch();
		initAssistInputView();
	}

	private void initTitleIndex() {

		titleIndexView = findViewById(R.id.title_lay_index);
		indexEdit = (EditText) findViewById(R.id.index_edit);
		indexRefreshImage = (ImageView) findViewById(R.id.index_refresh);
		indexCancelImage = (ImageView) findViewById(R.id.index_cancel);
		zxingView = findViewById(R.id.index_zxing_lay);
		indexEdit.setOnFocusChangeListener(titleOnFocusListener);
		indexRefreshImage.setOnClickListener(titleOnclickListener);
		indexCancelImage.setOnClickListener(titleOnclickListener);
		zxingView.setOnClickListener(titleOnclickListener);
	}

	// Wires the URL input bar; its text watcher below decides between the tab pager and the
	// history list.
	private void initTitleInputUrl() {
		titleInputUrlView = findViewById(R.id.title_lay_input_url);
		inputUrlEdit = (EditText) findViewById(R.id.input_url_edit);
		inputUrlClearImage = (ImageView) findViewById(R.id.input_url_clear);
		inputUrlGoBtn = (Button) findViewById(R.id.input_url_go);
		inputUrlCancelBtn = (Button) findViewById(R.id.input_url_cancel);
		inputUrlClearImage.setOnClickListener(titleOnclickListener);
		inputUrlCancelBtn.setOnClickListener(titleOnclickListener);
		inputUrlGoBtn.setOnClickListener(titleOnclickListener);
		inputUrlEdit.setOnClickListener(titleOnclickListener);
		inputUrlEdit.setOnKeyListener(titleOnKeyListener);

		inputUrlEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = inputUrlEdit.getText().toString();
				// Every change re-filters the history adapter with the full current text.
				adapter.getFilter().filter(text);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// Non-empty text shows the history list with clear and Go buttons; empty text
				// shows the tab pager with the cancel button.
				if (text.length() > 0) {
					showInputFragment(false);
					showUrlFilterView(true);
					inputUrlCancelBtn.setVisibility(View.GONE);
					inputUrlClearImage.setVisibility(View.VISIBLE);
					inputUrlGoBtn.setVisibility(View.VISIBLE);
				} else {
					showInputFragment(true);
					showUrlFilterView(false);
					inputUrlCancelBtn.setVisibility(View.VISIBLE);
					inputUrlClearImage.setVisibility(View.GONE);
					inputUrlGoBtn.setVisibility(View.GONE);
				}
			}
		});
	}

	// Website bar: the title field, stop/refresh icons and the search button.
	private void initTitleWebsite() {

		titleWebsiteView = findViewById(R.id.title_lay_website);
		websiteEdit = (EditText) findViewById(R.id.website_edit);
		websiteEdit.setOnFocusChangeListener(titleOnFocusListener);
		websiteRefreshImage = (ImageView) findViewById(R.id.website_refresh);
		websiteCancelImage = (ImageView) findViewById(R.id.website_cancel);
		websiteRefreshImage.setOnClickListener(titleOnclickListener);
		websiteSearchBtn = (Button) findViewById(R.id.website_search);
		websiteSearchBtn.setOnClickListener(titleOnclickListener);
		websiteCancelImage.setOnClickListener(titleOnclickListener);

	}

	// Search bar; its watcher shows Go when text is present and Cancel when it is empty.
	private void initTitleSearch() {

		titleSearchView = findViewById(R.id.title_lay_search);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchGoBtn = (Button) findViewById(R.id.search_go);
		searchCancelBtn = (Button) findViewById(R.id.search_cancel);
		searchGoBtn.setOnClickListener(titleOnclickListener);
		searchCancelBtn.setOnClickListener(titleOnclickListener);
		searchEdit.setOnKeyListener(titleOnKeyListener);
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (text.length() > 0) {
					searchCancelBtn.setVisibility(View.GONE);
					searchGoBtn.setVisibility(View.VISIBLE);
				} else {
					searchCancelBtn.setVisibility(View.VISIBLE);
					searchGoBtn.setVisibility(View.GONE);
				}
			}
		});

	}

	private void initViewPager() {
		fragmentView = findViewById(R.id.include_fragment);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		// 设置属性
		tabs.setShouldExpand(true);
		tabs.setTextColorResource(R.drawable.fragment_tab_txt_selector);
		tabs.setTextSize(CommonUtil.sp2px(16));
		tabs.setIndicatorColorResource(R.color.menu_item_bg_green);
		tabs.setIndicatorHeight(CommonUtil.dp2px(4));
		tabs.setIndicatorInteval(CommonUtil.dp2px(5));
		tabs.setUnderlineHeight(CommonUtil.dp2px(1));
		tabs.setUnderlineColorResource(R.color.gray);
		// 4 dp of page margin converted to pixels for the current screen density.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		fragmentAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
				MainActivity.this);
		// Deleting items needs no action here; a click on an item loads its URL.
		fragmentAdapter.setItemListener(new ItemListener() {

			@Override
			public void deleteItem(String url) {

			}

			@Override
			public void deleteAll() {
			}

			@Override
			public void clickItem(String url) {
				loadWebView(url);
			}
		});
		pager.setAdapter(fragmentAdapter);

		// Bind the tabs to the ViewPager
		tabs.setViewPager(pager);

		// The pager starts hidden until the URL input bar asks for it.
		fragmentView.setVisibility(View.GONE);
	}

	private void initMainView() {
		View rightRootView = findViewById(R.id.main_slider_main);
		// 屏蔽事件传递
		rightRootView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		noticeView = (ImageView) findViewById(R.id.more_notice);
		if (maskViewHelper == null) {
			maskViewHelper = new MaskViewUtil(this, mHandler);
		}

		// 判断当前现实模式，是不是晚上模式
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Night mode is restored from the "browser_model" preference; any value other than "night"
		// leaves day mode.
		String model = preferences.getString("browser_model", "day");
		if (model.equals("night")) {
			maskViewHelper.changeNightModel(false);
		}
		initUrlFilter();
		setWebViewFontSize();
		llBottom = (RelativeLayout) findViewById(R.id.llBottom);
		llBottom.setVisibility(View.VISIBLE);
		llshuru = (LinearLayout) findViewById(R.id.llshuru);

		webviewParentLayout = (ParentView) findViewById(R.id.wvContentParent);
		wv.setParentView(webviewParentLayout);

		rootframeLayout = (FrameLayout) findViewById(R.id.main_root_lay);
		// On SDK 11 and later, keyboard visibility is inferred from how much the visible frame is
		// shorter than the root view.
		if (CommonUtil.getAndroidSDKVersion() >= 11)
			rootframeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {

							Rect r = new Rect();
							rootframeLayout.getWindowVisibleDisplayFrame(r);
							int screenHeight = rootframeLayout.getRootView()
									.getHeight();
							int heightDifference = screenHeight - r.bottom;
							// 软键盘弹出
							if (heightDifference > screenHeight / 4) {
								if (firstComputerAssistInput) {
									RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llshuru
											.getLayoutParams();
									layoutParams.bottomMargin = heightDifference;
									layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
									llshuru.setLayoutParams(layoutParams);
									firstComputerAssistInput = false;
								}
								// 判断是否显示快捷输入栏
								if (inputUrlEdit.hasFocus()) {
									llshuru.setVisibility(View.VISIBLE);
								}
							} else {
								llshuru.setVisibility(View.GONE);
							}
						}
					});

		final View view = findViewById(R.id.bottom_dialog);
		ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
		viewTreeObserver
				.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// The bottom dialog's measured height is captured once for
						// BottomPopupWindow; returning true lets drawing go on, and the listener
						// stays attached.
						if (bottomPopupWindowHeight == -1) {
							bottomPopupWindowHeight = view.getMeasuredHeight();
						}
						return true;
					}
				});
	}

	// 初始化历史记录
	private void initUrlFilter() {

		urlFilterView = findViewById(R.id.include_url_filter);
		urlFilterView.setVisibility(View.GONE);
		urlFilterListView = (ListView) findViewById(R.id.url_filter_listview);
		// The suggestion list starts from the stored history.
		ArrayList<UrlEntity> adapterData = browserDao.getHistoryList();
		adapter = new AutoCompleteAdapter(MApplication.mcontext, adapterData,
				10);
		urlFilterListView.setAdapter(adapter);
		urlFilterListView
				.setOnItemClickListener(new AutoCompleteItemClickListener());
	}

	// Loads the URL of the tapped suggestion, taken through the adapter so the filtered list
	// decides which entry it is.
	class AutoCompleteItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String url = adapter.getItem(position).getUrl();
			// 跳转到对应的URL
			loadWebView(url);
		}

	}

	// Switches the top bar between its four states and syncs the pager, history list, keyboard and
	// focus; any exception is logged, so steps before it stay applied.
	private void updateTitle(TitleEnum titleEnum) {

		try {
			switch (titleEnum) {
			case INDEX:// 如果是索引状态
				titleIndexView.setVisibility(View.VISIBLE);
				titleInputUrlView.setVisibility(View.GONE);
				titleWebsiteView.setVisibility(View.GONE);
				if (titleSearchView.getVisibility() == View.VISIBLE) {
					ViewAnimationUtil.scrollToRightHide(MainActivity.this,
							titleSearchView, true);
				}
				inputUrlEdit.clearFocus();
				showInputFragment(false);
				showUrlFilterView(false);
				break;
			case INPUTURL:// 如果是地址输入状态
				indexEdit.clearFocus();
				titleInputUrlView.setVisibility(View.VISIBLE);
				if (titleSearchView.getVisibility() == View.VISIBLE) {
					ViewAnimationUtil.scrollToRightHide(MainActivity.this,
							titleSearchView, true);
				}
				titleIndexView.setVisibility(View.GONE);
				// The field gets the current URL, fully selected so typing replaces it; on the
				// home page it starts empty with no clear icon.
				inputUrlEdit.requestFocus();
				inputUrlClearImage.setVisibility(View.VISIBLE);
				if (!wv.getUrl().equals(defaultUrl)) {
					inputUrlEdit.setText(wv.getUrl());
				} else {
					inputUrlEdit.setText("");
					inputUrlClearImage.setVisibility(View.GONE);
				}
				inputUrlEdit.selectAll();
				showInputMethod(true, inputUrlEdit, true);
				showInputFragment(true);
				showUrlFilterView(false);
				break;
			case WEBSITE:// 如果是正常WebView
				titleWebsiteView.setVisibility(View.VISIBLE);
				this.titleIndexView.setVisibility(View.GONE);
				if (titleSearchView.getVisibility() == View.VISIBLE) {
					ViewAnimationUtil.scrollToRightHide(MainActivity.this,
							titleSearchView, true);
				}
				titleInputUrlView.setVisibility(View.GONE);
				showInputFragment(false);
				showUrlFilterView(false);
				break;
			case SEARCH:// 如果是搜索状态
				titleSearchView.setVisibility(View.VISIBLE);
				showInputFragment(false);
				showUrlFilterView(false);
				break;
			}
		} catch (Exception e) {
			TLog.e(TAG, e.toString());
		}
	}

	// Only the change from hidden to visible resets to the first tab and refreshes the data, so
	// repeated show calls keep the current tab.
	private void showInputFragment(boolean show) {
		if (show) {
			if (fragmentView.getVisibility() != View.VISIBLE) {
				pager.setCurrentItem(0);
				fragmentView.setVisibility(View.VISIBLE);
				fragmentAdapter.updateData();
			}
		} else {
			fragmentView.setVisibility(View.GONE);
		}
	}

	private void showUrlFilterView(boolean show) {
		if (show) {
			urlFilterView.setVisibility(View.VISIBLE);
		} else {
			urlFilterView.setVisibility(View.GONE);
		}

	}

	@Override
	public void loadWebView(String address) {
		urlFilterView.setVisibility(View.GONE);
		fragmentView.setVisibility(View.GONE);
		try {
			String url = address;
			if (url.trim().length() == 0) {
				url = currentUrl;
			} else {
				if (!url.startsWith("http") && !url.startsWith("file:///")) {
					url = "http://" + url;
				}
			}
			TLog.i(TAG, url);
			wv.loadUrl(url);
			showInputMethod(false, websiteEdit, false);
		} catch (Exception ex) {
			ex.printStackTrace();
			TLog.e(TAG, ex.toString());
		}

	}

	// Bottom bar: back, forward, more, setting and home; back and forward also reset the pending
	// exit state.
	private void initBottomImageClickEvents() {
		noGoBackMenu = findViewById(R.id.menu_nogoback);
		goBackMenu = findViewById(R.id.menu_goback);
		noGoForwardMenu = findViewById(R.id.menu_nogoforward);
		goForwardMenu = findViewById(R.id.menu_goforward);
		moreMenu = findViewById(R.id.menu_more);
		settingMenu = findViewById(R.id.menu_setting);
		homeMenu = findViewById(R.id.menu_home);

		goBackMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wv.canGoBack()) {
					hidePopupWindow(false);
					exitState = 0;
					wv.goBack();
				}
			}
		});

		goForwardMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (wv.canGoForward()) {
					hidePopupWindow(false);
					wv.goForward();
					exitState = 0;
				}
			}
		});

		moreMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.createEvent(MainActivity.this, "更多按钮");
				// The more menu opens only while the tab pager is hidden; the popup is built once
				// and reused.
				if (fragmentView.getVisibility() != View.VISIBLE) {
					if (popupWindow == null) {
						popupWindow = new BottomPopupWindow(MainActivity.this,
								rootframeLayout, bottomPopupWindowHeight);
						popupWindow
								.setItemClickListener(new PopupItemOnClickListener() {
									@Override
									public void modelNightOnClick() {
										CommonUtil.createEvent(
												MainActivity.this, "夜间模式");
										if (maskViewHelper == null) {
											maskViewHelper = new MaskViewUtil(
													MainActivity.this, mHandler);
										}
										maskViewHelper.changeNightModel(true);

									}

									@Override
									public void modelDayOnClick() {
										CommonUtil.createEvent(
												MainActivity.this, "日间模式");
										if (maskViewHelper == null) {
											maskViewHelper = new MaskViewUtil(
													MainActivity.this, mHandler);
										}
										maskViewHelper.changeDayModel();
									}

									@Override
									public void exitOnClick() {
										CommonUtil.createEvent(
												MainActivity.this, "退出按钮");
										// 100ms后关闭窗口
										Message msg = new Message();
										msg.what = EXIT;
										// The finish is delayed by 100 ms through the handler.
										mHandler.sendMessageDelayed(msg, 100);
									}
								});
					}
					popupWindow.start();
					setNotice();
				}
			}
		});
		settingMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePopupWindow(false);
				CommonUtil.createEvent(MainActivity.this, "设置按钮");
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, SettingActivity.class);
				// Request code 88; results 88 and 89 are handled in onActivityResult.
				startActivityForResult(intent, 88);
			}
		});

		homeMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePopupWindow(false);
				CommonUtil.createEvent(MainActivity.this, "返回主页");
				loadWebView(defaultUrl);
			}
		});

	}

	// Only acts when the popup exists and is showing; quick uses quickDismiss, otherwise the
	// normal dismiss is used.
	private void hidePopupWindow(boolean quick) {
		if (popupWindow != null && popupWindow.isShow()) {
			if (quick) {
				popupWindow.quickDismiss(null);
			} else {
				popupWindow.dismiss();
			}
		}
	}

	// Runs the message codes above on the main thread.
	class InputHandler extends Handler {
		// handler类接收到消息后调用方法
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_ASSIST_INPUT:
				llshuru.setVisibility(View.VISIBLE);
				break;
			case NO_NETWORK:
				CommonUtil.showToast(getString(R.string.no_network));
				break;
			case EXIT:
				finish();
				break;
			// CANCEL_EXIT is the delayed reset sent by onKeyDown after the first Back press. It ends
			// the window in which a second press exits.
			case CANCEL_EXIT:
				exitState = 0;
				break;
			}
		}
	}

	// Inserts the chosen fragment into the URL field at the cursor.
	class AssistInputListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			int index = inputUrlEdit.getSelectionStart();
			Editable edit = inputUrlEdit.getEditableText();
			switch (v.getId()) {
			case R.id.btn_www:
				insertEdit(index, edit, "www.");
				break;
			case R.id.btn_slash:
				insertEdit(index, edit, "/");
				break;
			case R.id.btn_com:
				insertEdit(index, edit, ".com");
				break;
			case R.id.btn_cn:
				insertEdit(index, edit, ".cn");
				break;
			case R.id.btn_net:
				insertEdit(index, edit, ".net");
				break;
			}
		}
	}

	// Worked cases: cursor 2 in "abcd" inserts at 2; a cursor at 4 (the end) or -1 (no selection)
	// appends, which for the end gives the same result.
	private void insertEdit(int index, Editable edit, String text) {
		if (index >= 0 && index < edit.length()) {
			edit.insert(index, text);
		} else {
			edit.append(text);
		}
	}

	private void initAssistInputView() {

		assistInputListener = new AssistInputListener();
		Button btn_www = (Button) findViewById(R.id.btn_www);
		Button btn_slash = (Button) findViewById(R.id.btn_slash);
		Button btn_com = (Button) findViewById(R.id.btn_com);
		Button btn_cn = (Button) findViewById(R.id.btn_cn);
		Button btn_net = (Button) findViewById(R.id.btn_net);

		btn_www.setOnClickListener(assistInputListener);
		btn_slash.setOnClickListener(assistInputListener);
		btn_com.setOnClickListener(assistInputListener);
		btn_cn.setOnClickListener(assistInputListener);
		btn_net.setOnClickListener(assistInputListener);
	}

	// Checks run in priority order and only the first match acts; true consumes the key, false
	// passes it on to the system.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		// A popup open in the pager is closed first and consumes Back.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& fragmentAdapter.dissmissPopupWindow()) {
			// 列表中的弹窗已被关闭，消费此按键
		} else if (popupWindow != null && popupWindow.isShow()) {// 底部正在展示，则关闭
			popupWindow.dismiss();
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& titleSearchView.getVisibility() == View.VISIBLE) {
			ViewAnimationUtil.scrollToRightHide(MainActivity.this,
					titleSearchView, true);
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& titleInputUrlView.getVisibility() == View.VISIBLE) {
			// Leaving URL input by Back restores the index bar only on the home page.
			if (wv.getUrl().equals(defaultUrl)) {
				titleIndexView.setVisibility(View.VISIBLE);
			}
			titleInputUrlView.setVisibility(View.GONE);
			urlFilterView.setVisibility(View.GONE);
			fragmentView.setVisibility(View.GONE);
		} else if (keyCode == KeyEvent.KEYCODE_BACK && mCustomView != null) {
			hideCustomView();
		} else if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
			wv.goBack();
			exitState = 0;
		} else if (keyCode == KeyEvent.KEYCODE_FORWARD && wv.canGoForward()) {
			wv.goForward();
			exitState = 0;
		} else {
			// Two-press exit: the first Back sets exitState to 1 and shows a hint, and CANCEL_EXIT
			// resets it after 2000 ms. A second Back inside that window sends EXIT after 100 ms.
			// Back and forward navigation also reset exitState, so a press after navigating starts
			// over.
			if (keyCode == KeyEvent.KEYCODE_BACK && !wv.canGoBack()) {
				if (exitState == 0) {
					CommonUtil.showToast(getString(R.string.exit_press));
					exitState = 1;
					mHandler.sendEmptyMessageDelayed(CANCEL_EXIT, 2000);
				} else {
					Message msg = new Message();
					msg.what = EXIT;
					mHandler.sendMessageDelayed(msg, 100);
				}
			}
			// 如果是menu按钮，发送menu点击
			if (keyCode == KeyEvent.KEYCODE_MENU
					&& fragmentView.getVisibility() != View.VISIBLE) {
				moreMenu.performClick();
			}
			result = false;
		}
		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the WebView's back/forward state in the bundle.
		wv.saveState(outState);
	}

	/**
	 * 显示和隐藏输入法
	 * 
	 * @param show
	 * @param view
	 */
	private void showInputMethod(boolean show, View view, boolean showMInput) {
		if (view != null) {
			if (show) {
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			} else {
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// WebView.pauseTimers pauses timers for all WebViews in the process until resumeTimers in
		// onResume.
		wv.pauseTimers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		wv.resumeTimers();
		// 触发通知处理
		setNotice();
		if (popupWindow != null) {
			popupWindow.refreshNotice();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked: a tap between 100 px below the top bar and the quick bar
		// hides the keyboard, and the pager adapter may consume the tap.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (ev.getY() > topLayout.getMeasuredHeight() + 100
					&& ev.getY() < llshuru.getTop()) {
				showInputMethod(false, inputUrlEdit, false);
			}
			if (fragmentAdapter != null) {
				if (fragmentAdapter.getTouch(ev.getAction(), ev.getX(),
						ev.getY())) {
					return true;
				}
			}

		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 全屏显示
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			wv.hideTop();
			wv.setCanStartTopAnimation(false);
			llBottom.setVisibility(View.GONE);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			wv.showTop();
			wv.setCanStartTopAnimation(true);
			llBottom.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		FlurryAgent
				.onStartSession(this, getResources().getString(R.string.flurry_id));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		String key = intent.getStringExtra("zxing_result");
		if (intent != null && key != null && !"".equals(key)) {
			// 判断启动语言，如果是中文，就显示百度
			String lan = language.toLowerCase();
			if ("zh".equals(lan)) {
				otherComeInUrl = "http://m.baidu.com/s?&word=" + Uri.encode(key);
				websiteEdit.setText(otherComeInUrl);
			} else {
				otherComeInUrl = "http://www.google.com/search?q=" + Uri.encode(key);
				websiteEdit.setText(otherComeInUrl);
			}
			loadWebView(otherComeInUrl);
		} else {
			if (intent != null && intent.getData() != null) {
				otherComeInUrl = intent.getDataString();
				loadWebView(otherComeInUrl);
			} else {
				Intent intentgo = new Intent();
				boolean changeLanguage = intent.getBooleanExtra("changeLanguage", false);
				
				// The activity finishes and starts a new instance, so the new language is applied
				// from a fresh onCreate.
				if(changeLanguage){
					//切换语言
					finish();
					intentgo.setClass(this, MainActivity.class);
					startActivity(intentgo);
				}else{
					boolean go = intent.getBooleanExtra("godownload", false);
					if (go) {
						Intent intentgo1 = new Intent();
						intentgo1.setClass(this, DownloadManagerActivity.class);
						startActivity(intentgo1);
					}
					super.onNewIntent(intent);
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with bindService in onCreate.
		unbindService(mConnection);
		MApplication.getInstance().mainActivity = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 从页面传递过来
		if (requestCode == 88 && resultCode == 88) {
			wv.clearHistory();
			wv.clearFormData();
			wv.clearCache(true);
		}
		// 从页面传递过来，修改字体大小
		if (requestCode == 88 && resultCode == 89) {
			setWebViewFontSize();
		}
		// Request 0 is the QR scanner. RESULT_URL loads a non-empty "result" extra.
		if (requestCode == 0 && resultCode == ZxingCaptureActivity.RESULT_URL) {
			String url = "";
			if (data != null) {
				url = data.getStringExtra("result");
			}

			// A missing or empty scanner result is ignored.
			if (url == null || "".equals(url)) {
			} else {
				loadWebView(url);
			}
		}
	}
}
