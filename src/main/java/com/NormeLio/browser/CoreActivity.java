/*
 * Abstract base activity for a browser screen built on one WebView. onCreate reads the language
 * and default URL, records the screen size, opens the browser database, and asks the subclass for
 * its layout and a WebViewListener before it wires up the WebView. The WebView clients pass title,
 * page start, page finish and error events on to that listener, and they also drive the progress
 * bar and the hasError flag. File downloads started by pages go to a bound DownloadService; they
 * wait in pendingDownloads until mConnection receives the binder. Long-pressed images are saved
 * through DownLoadUtil, whose results come back as messages on coreHandler, and setNotice then
 * updates noticeView from stored flags.
 */
package com.NormeLio.browser;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.NormeLio.browser.db.BrowserDao;
import com.NormeLio.browser.db.DBManager;
import com.NormeLio.browser.entity.ImageEntity;
import com.NormeLio.browser.entity.UrlEntity;
import com.NormeLio.browser.utils.CommonUtil;
import com.NormeLio.browser.utils.ConstantUtil;
import com.NormeLio.browser.utils.DownLoadUtil;
import com.NormeLio.browser.utils.FileUtil;
import com.NormeLio.browser.utils.SPUtil;
import com.NormeLio.browser.utils.ServiceUtil;
import com.NormeLio.browser.utils.TLog;
import com.NormeLio.browser.utils.WebViewUtil;
import com.NormeLio.browser.utils.load.PhotoUtils;
import com.NormeLio.browser.view.MWebView;
import com.NormeLio.browser.view.ProgressView;
import com.NormeLio.browser.view.popupwindow.ItemLongClickedPopWindow;
import com.NormeLio.plugin.CyPluginActivity;
import com.tc.lib.core.DownloadService;
import com.tc.lib.db.DownloadDBManager;
import com.tc.lib.db.DownloadDao;
import com.tc.lib.entity.DownloadEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The subclass layout must contain views with the ids title, pbLoading and wvContent, because
 * initView casts them to RelativeLayout, ProgressView and MWebView.
 */
public abstract class CoreActivity extends FragmentActivity {
    private String TAG = CoreActivity.class.getSimpleName();
    protected int mWidth, mHeight;
    protected int mStatusBarHeight;
    protected RelativeLayout topLayout;
    private ProgressView pbLoading;
    protected MWebView wv;
    /**
     * Message.what values for the image-download messages that coreHandler handles.
     */
    private final int DOWNLOAD_START = 0, DOWNLOAD_PROGRESS = 1, DOWNLOAD_SUCCESS = 2, DOWNLOAD_FAIL = 3;
    protected final int CANCEL_EXIT = 4;
    protected ImageView noticeView;
    protected String language;
    private WebChromeClient chromeClient = null;
    protected View mCustomView = null;
    private WebChromeClient.CustomViewCallback myCallBack = null;
    protected String defaultUrl = ConstantUtil.URL_EN_LOCAL;
    /**
     * Field initializers run before onCreate, so currentUrl takes the URL_EN_LOCAL value here and
     * does not follow the later defaultUrl replacement in initLanguage.
     */
    protected String currentUrl = defaultUrl;
    /**
     * Cleared on every page start and set on a received error, so it describes only the current or
     * most recent load.
     */
    protected boolean hasError = false;
    private boolean isFirstLogin = false;
    private WebViewListener webViewListener;
    /**
     * Receives each page title from MyChromeClient.onReceivedTitle.
     */
    protected UrlEntity currentUrlEntity = new UrlEntity();
    protected SQLiteDatabase database;
    protected BrowserDao browserDao;
    /**
     * Stays null until mConnection connects; goDownloadFile checks it and queues tasks while it is
     * null.
     */
    private DownloadService.DownloadServiceBinder binder;
    // 服务连上之前开始的下载，连上后再加入
    private final List<DownloadEntity> pendingDownloads = new ArrayList<DownloadEntity>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and initView so that language and defaultUrl are ready before
        // any view or subclass code reads them.
        initLanguage();
        setContentView(getContentViewId());
        isFirstLogin = SPUtil.firstLogin(this);
        DisplayMetrics metric = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
        mHeight = metric.heightPixels;
        mWidth = metric.widthPixels;

        SPUtil.putSysWidth(this, mWidth);
        SPUtil.putSysHeight(this, mHeight);

        database = DBManager.getInstance().getDatabase();
        browserDao = new BrowserDao(database, this);
        // Assigned before initView so the WebView clients installed there never see a null
        // listener when they forward events.
        webViewListener = getWebViewListener();
        initView();

    }

    private void initLanguage() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The SIM country ISO code is passed to WebViewUtil to choose the start page.
        defaultUrl = WebViewUtil.getDefaultUrl(this, tm.getSimCountryIso());
        String LANGUAGE_KEY = "language", LANGUAGE_ERR = "-1";
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The "-1" sentinel means no language is stored. In that case the system locale language
        // is used, e.g. "en".
        language = sp.getString(LANGUAGE_KEY, LANGUAGE_ERR);
        if (LANGUAGE_ERR.equals(language)) {
            language = getResources().getConfiguration().locale.getLanguage();
        }

    }


    public abstract WebViewListener getWebViewListener();

    public abstract int getContentViewId();

    /**
     * 初始化布局
     */
    private void initView() {
        topLayout = (RelativeLayout) findViewById(R.id.title);
        pbLoading = (ProgressView) findViewById(R.id.pbLoading);
        // onProgressChanged reports 0 to 100, so a maximum of 100 lets the progress value pass
        // straight through.
        pbLoading.setMaxCount(100f);
        initWebView();
    }

    /**
     * 初始化Webview
     */
    private void initWebView() {
        wv = (MWebView) findViewById(R.id.wvContent);
        WebSettings webSettings = wv.getSettings();
        // Favicons are kept in the app-private "icons" directory.
        File webIcon = getDir("icons", Context.MODE_PRIVATE);
        WebIconDatabase.getInstance().open(webIcon.getPath());
        webSettings.setJavaScriptEnabled(true);//启用js脚本
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //JS可否打开新窗口
        webSettings.setAppCacheEnabled(true);//启用应用缓存
        webSettings.setDomStorageEnabled(true);//启用DOM缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//使用默认的缓存方式LOAD_DEFAULT
        webSettings.setPluginState(WebSettings.PluginState.ON);// 设置支持插件
        webSettings.setUseWideViewPort(true); // 自适应手机宽度
        webSettings.setLoadWithOverviewMode(true);//缩放至屏幕大小
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setBuiltInZoomControls(true);//设置是否开启缩放
        wv.requestFocus();
        wv.setTopView(topLayout);
        wv.setWebViewClient(new MyWebviewClient());
        chromeClient = new MyChromeClient();
        wv.setWebChromeClient(chromeClient);
        // Page scripts can call toApp.toAppCenter() to open CyPluginActivity.
        wv.addJavascriptInterface(new ToAppJSInterface(), "toApp");
        wv.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, final String mimetype, long contentLength) {
                TLog.i(TAG, url + "   " + mimetype);
                if (!FileUtil.existSDcard()) {
                    Toast.makeText(CoreActivity.this, getString(R.string.nosdcard), Toast.LENGTH_SHORT).show();
                    return;
                }
                Uri uri = Uri.parse(url);
                final DownloadEntity downloadEntity = new DownloadEntity(uri.toString());
                String fileNme = downloadEntity.Url.substring(downloadEntity.Url.lastIndexOf("/") + 1);
                // Without a disposition header, the query is cut at the last '?', e.g. "b.apk?x=1"
                // becomes "b.apk".
                if (contentDisposition == null || "".equals(contentDisposition)) {
                    if (fileNme.indexOf("?") > -1) {
                        fileNme = fileNme.substring(0, fileNme.lastIndexOf("?"));
                    }
                } else {
                    try {
                        contentDisposition = contentDisposition.replaceAll("\"", "");
                        int start = contentDisposition.indexOf("filename=");
                        if (start > -1) {
                            // 9 is the length of "filename=", so the substring starts at the first
                            // character of the name.
                            fileNme = contentDisposition.substring(start + 9);
                        } else if (fileNme.indexOf("?") > -1) {
                            fileNme = fileNme.substring(0, fileNme.lastIndexOf("?"));
                        }
                    } catch (Exception e) {
                        if (fileNme.indexOf("?") > -1) {
                            fileNme = fileNme.substring(0, fileNme.lastIndexOf("?"));
                        }
                    }
                }

                // getName keeps only the text after the last path separator, so a name such as
                // "dir/x.apk" becomes "x.apk" and the path is built inside FILE_DIR.
                fileNme = new File(fileNme).getName();
                downloadEntity.FileName = fileNme;
                String path = ConstantUtil.FILE_DIR + fileNme;
                // When a file with this name already exists, the user is asked first. The positive
                // button only dismisses the dialog, while the negative button replaces the old
                // download.
                if (FileUtil.exitFile(path)) {
                    new AlertDialog.Builder(CoreActivity.this).setTitle(getString(R.string.redownload_notice_confirmation)).setMessage(getString(R.string.redownload_notice)).setPositiveButton(getString(R.string.redownload_notice_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton(getString(R.string.redownload_notice_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The old task, file and download record are all removed before
                            // goDownloadFile, so the new task starts with no earlier state for the
                            // same URL.
                            binder.getDownloadManager().deleteDownloadTask(downloadEntity, CoreActivity.this);
                            FileUtil.deleteFile(ConstantUtil.FILE_DIR, downloadEntity.FileName);
                            SQLiteDatabase database = DownloadDBManager.getInstance().getDatabase();
                            DownloadDao downloadDao = new DownloadDao(database, getApplicationContext());
                            downloadDao.delete(downloadEntity.Url);
                            // The download database is closed right after the delete.
                            DownloadDBManager.getInstance().closeDatabase();
                            goDownloadFile(downloadEntity);
                        }
                    }).show();
                } else {
                    goDownloadFile(downloadEntity);
                }
            }
        });
        wv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The hit test describes the element under the last touch; for images, getExtra
                // holds the image URL.
                WebView.HitTestResult hitTestResult = wv.getHitTestResult();
                String url = hitTestResult.getExtra();
                switch (hitTestResult.getType()) {
                    case WebView.HitTestResult.IMAGE_TYPE:
                        showPopu(v, url);
                        break;
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                        // For an image inside a link, the query is cut at the last '?' before the
                        // popup, e.g. "p.jpg?s=2" becomes "p.jpg".
                        if (url.lastIndexOf("?") != -1)
                            url = url.substring(0, url.lastIndexOf("?"));
                        showPopu(v, url);
                        break;
                }
                // Returning false leaves the long click unconsumed, so the WebView's default
                // handling still runs.
                return false;
            }
        });
    }


    /**
     * 设置webview字体大小
     */
    protected void setWebViewFontSize() {
        // setTextZoom was added in API level 14, so older systems keep the default text size.
        if (ConstantUtil.SYS_VERSION >= 14) {
            // setTextZoom takes a percentage, e.g. 100 for normal size and 150 for half again as
            // large.
            int fontsize = SPUtil.getFontSize(this);
            WebSettings webSettings = wv.getSettings();
            webSettings.setTextZoom(fontsize);
        }
    }


    protected void hideCustomView() {
        // Goes through chromeClient so the custom view and callback are cleared by the same path
        // the WebView uses.
        chromeClient.onHideCustomView();
    }

    private class ToAppJSInterface {
        @JavascriptInterface
        public void toAppCenter() {
            Intent intent = new Intent();
            intent.setClass(CoreActivity.this, CyPluginActivity.class);
            startActivity(intent);
        }
    }

    public class MyChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            currentUrlEntity.setTitle(title);
            webViewListener.onReceivedTitle(view, title);
        }


        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            // The icon is stored under the domain of the page that sent it, so pages on the same
            // domain share one file.
            String domain = CommonUtil.getDomain(view.getUrl());
            FileUtil.saveIcon(CoreActivity.this, domain, icon);
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            pbLoading.setProgress(newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A call made while a callback is held releases that callback and stores nothing.
            // Otherwise the view and callback are kept in mCustomView and myCallBack for the
            // subclass to use.
            super.onShowCustomView(view, callback);
            //全屏、播放视频播放的回调函数
            if (myCallBack != null) {
                myCallBack.onCustomViewHidden();
                myCallBack = null;
            } else {
                mCustomView = view;
                myCallBack = callback;
            }
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            //全屏、播放视频取消的回调函数
            if (mCustomView != null) {
                if (myCallBack != null) {
                    myCallBack.onCustomViewHidden();
                    myCallBack = null;
                }
                mCustomView = null;
            }
        }

        @Override
        public View getVideoLoadingProgressView() {
            // An empty frame that fills its parent is shown while a video loads.
            FrameLayout loadingVideoFrame = new FrameLayout(getApplicationContext());
            loadingVideoFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            return loadingVideoFrame;
        }
    }


    class MyWebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;
            // A null URL or any URL starting with "http" (so https too) returns false and loads in
            // the WebView. Every other scheme returns true so the WebView does not load it, and
            // only tel: links act, by opening the dialer.
            if (null != url && !url.startsWith("http")) {
                result = true;
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    // NEW_TASK starts the dialer as a separate task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
            return result;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
            // Reset here so an error from the previous page does not carry over.
            hasError = false;
            webViewListener.onPageStarted(view, url, favicon);
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hasError = true;
            webViewListener.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webViewListener.onPageFinished(view, url);
            // Resets the progress bar once the page has finished.
            pbLoading.setCurrentCount(0);
        }
    }

    /**
     * Stores the service binder that the download paths use, points the service at
     * DownloadManagerActivity as the class it opens, and adds the downloads started before.
     */
    protected ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds because this connection is bound only to DownloadService.
            binder = (DownloadService.DownloadServiceBinder) service;
            binder.getService().setGoClassName(DownloadManagerActivity.class.getName());
            // Downloads queued before the connection are added in the order they started. The list
            // is then cleared so no task is added twice.
            for (DownloadEntity entity : pendingDownloads) {
                binder.getDownloadManager().addDownloadTask(entity, CoreActivity.this);
            }
            pendingDownloads.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            TLog.e(TAG, "onServiceDisconnected");
        }
    };

    /**
     * The task is added through binder, or kept until mConnection connects when no binding
     * exists yet. bindService and startService together keep the service running after unbinding.
     */
    private void goDownloadFile(DownloadEntity downloadEntity) {
        if (binder != null) {
            binder.getDownloadManager().addDownloadTask(downloadEntity, CoreActivity.this);
        } else {
            pendingDownloads.add(downloadEntity);
        }
        // Binding and starting happen together only when the service is not running already.
        if (!ServiceUtil.serviceStarted(getApplicationContext(), DownloadService.class.getName())) {
            Intent intent = new Intent(getApplicationContext(), DownloadService.class);
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            startService(intent);
        }
        // The download notice flag is set before setNotice, so noticeView becomes visible.
        SPUtil.saveDownloadNotice(this, true);
        setNotice();
    }


    /**
     * 显示图片弹窗
     *
     * @param v :父布局
     */
    public void showPopu(View v, final String url) {
        // A random UUID name gives each popup a new image file; both popup actions save under this
        // same name.
        final String name = UUID.randomUUID().toString() + ".jpg";
        ItemLongClickedPopWindow webviewPopWindow = new ItemLongClickedPopWindow(this, ItemLongClickedPopWindow.IMAGE_VIEW_POPUPWINDOW, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        webviewPopWindow.setItemClickListener(new ItemLongClickedPopWindow.ItemClickListener() {
            public void download() {
                if (!FileUtil.existSDcard()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.nosdcard), Toast.LENGTH_SHORT).show();
                } else DownLoadUtil.download(coreHandler, url, ConstantUtil.IMG_DIR + name);
            }

            public void redownload() {
                DownLoadUtil.download(coreHandler, url, ConstantUtil.IMG_DIR + name);
            }
        });
        webviewPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /**
     * The Handler is created during activity construction, so it binds to the main looper and its
     * toasts and view updates run on the UI thread.
     */
    private Handler coreHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_START:
                    Toast.makeText(CoreActivity.this, getString(R.string.download_start), Toast.LENGTH_SHORT).show();
                    break;
                case DOWNLOAD_SUCCESS:
                    SPUtil.saveIMGNotice(CoreActivity.this, true);
                    // For DOWNLOAD_SUCCESS, msg.obj carries an ImageEntity, and its saved name
                    // gives the full path passed to PhotoUtils.
                    ImageEntity entity = (ImageEntity) msg.obj;
                    Toast.makeText(CoreActivity.this, getString(R.string.download_success), Toast.LENGTH_SHORT).show();
                    // Also sets the image notice flag, so the following setNotice shows
                    // noticeView.
                    PhotoUtils.notifyImageSys(CoreActivity.this, ConstantUtil.IMG_DIR + entity.getSavename());
                    setNotice();
                    break;
                case DOWNLOAD_FAIL:
                    Toast.makeText(CoreActivity.this, getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    /**
     * noticeView is hidden only when the download flag and the image flag are both false and the
     * newest reply id equals the read reply id; any other case shows it. Nothing happens while no
     * subclass has assigned noticeView.
     */
    public synchronized void setNotice() {
        if (noticeView != null) {
            if (!SPUtil.getDownloadNotice(this) && !SPUtil.getIMGNotice(this) && SPUtil.getNewReplyId(this).equals(SPUtil.getReadReplyId(CoreActivity.this))) {
                noticeView.setVisibility(View.GONE);
            } else {
                noticeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Supplied by subclasses through getWebViewListener. MyWebviewClient and MyChromeClient call
     * it from their WebView callbacks after their own handling.
     */
    public interface WebViewListener {
        void onReceivedTitle(WebView view, String title);

        void onPageStarted(WebView webView, String url, Bitmap bitmap);

        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    }
}
