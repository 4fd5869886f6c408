/*
 * Sets up process-wide state once when the app process starts. It stores the application context
 * in a static field, creates the image directory and adds a home-screen shortcut. It then starts
 * the feedback, push and comment helpers and configures the image loader. The download and browser
 * database managers are initialized before transferOldUserData runs, because that step writes
 * through DBManager. The step copies history and bookmarks from the old XML files into the
 * database and then deletes those files.
 */
package com.NormeLio.browser;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.NormeLio.browser.db.BrowserDao;
import com.NormeLio.browser.db.DBManager;
import com.NormeLio.browser.db.DBOpenHelper;
import com.NormeLio.browser.entity.UrlEntity;
import com.NormeLio.browser.utils.ConstantUtil;
import com.NormeLio.browser.utils.ShortCutUtils;
import com.NormeLio.browser.utils.UrlUtil;
import com.NormeLio.comment.CommentHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tc.lib.db.DownloadDBHelper;
import com.tc.lib.db.DownloadDBManager;
import com.umeng.fb.example.MyPushIntentService;
import com.umeng.fb.push.FeedbackPush;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;

public class MApplication extends Application {
    /**
     * Nothing in the app reads this value.
     */
    public static int currentVesion = 2;
    /**
     * Set at the start of onCreate; null before the application object is created.
     */
    public static Context mcontext;
    private static MApplication instance;

    public MainActivity mainActivity;
    public SettingActivity settingActivity;

    @Override
    public void onCreate() {

        super.onCreate();
        mcontext = getApplicationContext();
        File file = new File(ConstantUtil.IMG_DIR);
        if (!file.exists()) {
            // mkdirs also creates any missing parent directories.
            file.mkdirs();
        }

        new ShortCutUtils(this).addShortCut(getString(R.string.app_name));

        FeedbackPush.getInstance(this).init(true);

        PushAgent.getInstance(this).setPushIntentServiceClass(MyPushIntentService.class);

        new CommentHelper(this).init(5, false);

        initImageLoader(getApplicationContext());

        // 初始化下载数据库
        DownloadDBManager.initializeInstance(new DownloadDBHelper(this));
        //数据库初始化
        DBManager.initializeInstance(new DBOpenHelper(this));

        // 迁移用户收藏历史数据
        transferOldUserData();

    }

    public static MApplication getInstance() {
        if (instance == null) {
            instance = new MApplication();
        }
        return instance;
    }


    /**
     * 迁移旧版本用户数据（收藏和历史记录）
     */
    private void transferOldUserData() {

        // 读取历史记录和收藏
        ArrayList<UrlEntity> mHistoryList = UrlUtil.ReadXML();//历史
        ArrayList<UrlEntity> mShoucangList = UrlUtil.ReadShouCangXML(); //收藏

        // 插入数据
        SQLiteDatabase database = DBManager.getInstance().getDatabase();
        BrowserDao browserDao = new BrowserDao(database, this);
        browserDao.insertHistoryList(mHistoryList);
        browserDao.insertBookmarkList(mShoucangList);
        // The XML files are deleted only after both inserts and the close, so the old data is
        // removed only after it has been written.
        DBManager.getInstance().closeDatabase();

        // 删除已读取数据
        UrlUtil.deleteXmlFile();

    }


    /**
     * Memory cache 2 MB, disk cache 5 MB with MD5-hashed file names; LIFO order loads the most
     * recently requested images first, and only one size of each image is kept in memory.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(5 * 1024 * 1024) // 5 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO).memoryCacheSize(2 * 1024 * 1024).writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }
}
