/*
 * Lists finished and in-progress download records in a two-group expandable list and keeps the
 * rows current from download service events. Records come from the download database, and any
 * record whose file is no longer under FILE_DIR is deleted before display. Lists reach the adapter
 * only through a GET_DATA_SUCCESS message on the main-thread handler. That message is posted only
 * once the service binder is known, so the first full display waits for onServiceConnected.
 * Progress, pause, resume and failure events refresh one row through UPDATE_DOWNLOAD, while
 * success and delete events reload both lists.
 */
package com.NormeLio.browser;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.ExpandableListView;

import com.NormeLio.browser.adapter.DownloadManagerAdapter;
import com.NormeLio.browser.utils.ConstantUtil;
import com.NormeLio.browser.utils.FileUtil;
import com.NormeLio.browser.utils.TLog;
import com.tc.lib.core.DownLoadCallback;
import com.tc.lib.core.DownloadService;
import com.tc.lib.db.DownloadDBManager;
import com.tc.lib.db.DownloadDao;
import com.tc.lib.entity.DownloadEntity;

import java.util.ArrayList;
import java.util.List;

public class DownloadManagerActivity extends RootActivity {
    
    /**
     * Also serves as the key the download callback is registered and removed under.
     */
    private final String TAG = DownloadManagerActivity.class.getSimpleName();

    private ExpandableListView expandableListView;

    private DownloadManagerAdapter adapter;
    /**
     * 是否展开“已下载”
     */
    private boolean expandDownloaded;

    /**
     * Message codes for the handler: 0 pushes both lists to the adapter and sets group expansion,
     * 1 refreshes the single entity carried in msg.obj.
     */
    private final int GET_DATA_SUCCESS = 0;
    private final int UPDATE_DOWNLOAD = 1;

    /**
     * The database comes from the shared DownloadDBManager and is closed in onDestroy, so the DAO
     * must not be used after that.
     */
    private DownloadDao downloadDao;
    private Handler handler;
    private SQLiteDatabase database;

    /**
     * 已下载和下载中List
     */
    private List<DownloadEntity> downloadedList = new ArrayList<>();
    /**
     * initData replaces both lists with new objects rather than filling them, so the adapter sees
     * them only when GET_DATA_SUCCESS calls setData.
     */
    private List<DownloadEntity> downloadingList = new ArrayList<>();

    /**
     * Null until onServiceConnected; initData and onDestroy check it before use.
     */
    private DownloadService.DownloadServiceBinder binder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        database = DownloadDBManager.getInstance().getDatabase();
        downloadDao = new DownloadDao(database, this);

        //绑定service
        Intent intent = new Intent(getApplicationContext(), DownloadService.class);
        // BIND_AUTO_CREATE starts the service if needed; the connection callback arrives later,
        // after onCreate has returned.
        bindService(intent, mConnection, BIND_AUTO_CREATE);


        String completed = getIntent().getStringExtra("completed");

        // Comparing from the literal side means a missing extra (null) simply leaves the flag
        // false.
        if ("yes".equals(completed)) {
            expandDownloaded = true;
        }

        // initView must come first because it creates the adapter and handler that the connection
        // callback and initData use.
        initView();

        initData();

    }

    ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            TLog.e(TAG, "onServiceDisconnected");

        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            binder = (DownloadService.DownloadServiceBinder) service;


            // 更新当前正在下载的状态
            for (int i = 0; i < downloadingList.size(); i++) {
                if (binder.getDownloadManager().isDownloading(downloadingList.get(i))) {
                    downloadingList.get(i).state = ConstantUtil.STATE_TO_PAUSE;
                }
            }
            handler.sendEmptyMessage(GET_DATA_SUCCESS);

            // Registered under TAG so onDestroy can remove exactly this callback.
            binder.getDownloadManager().addDownLoadCallback(TAG, new DownLoadCallback() {
                @Override
                public void onWait(DownloadEntity downInfo) {

                }

                @Override
                public void onSuccess(DownloadEntity downInfo) {

                    // Ensures the downloaded group is opened once the reload shows the finished
                    // file.
                    expandDownloaded = true;

                    // The binder is set by now, so this reload ends by posting GET_DATA_SUCCESS
                    // itself.
                    initData();
                }

                @Override
                public void onStart(DownloadEntity downInfo) {

                }


                @Override
                public void onPause(DownloadEntity entity) {

                    // Only the affected row is refreshed; the entity goes to the main-thread
                    // handler, which passes it to adapter.updateView.
                    Message message = new Message();
                    message.what = UPDATE_DOWNLOAD;
                    message.obj = entity;
                    handler.sendMessage(message);
                }

                @Override
                public void onLoading(DownloadEntity entity) {
                    Message message = new Message();
                    message.what = UPDATE_DOWNLOAD;
                    message.obj = entity;
                    handler.sendMessage(message);
                }

                @Override
                public void onDelete(DownloadEntity entity) {
                    // A removed task changes list membership, so both lists are rebuilt rather
                    // than one row updated.
                    initData();
                }

                @Override
                public void onFailure(DownloadEntity downloadEntity, String strMsg) {

                    Message message = new Message();
                    message.what = UPDATE_DOWNLOAD;
                    message.obj = downloadEntity;
                    handler.sendMessage(message);

                }

                @Override
                public void onAdd(DownloadEntity entity, Boolean isInterrupt) {

                }

                @Override
                public void endAllTasks() {

                }

                @Override
                public void onContinue(DownloadEntity entity) {
                    Message message = new Message();
                    message.what = UPDATE_DOWNLOAD;
                    message.obj = entity;
                    handler.sendMessage(message);

                }
            });


            adapter.setDownloadServiceBinder(binder);
        }
    };

    @Override
    protected void onDestroy() {

        // The callback is dropped and the service unbound before the database is closed, so no
        // later download event can start a reload against a closed database.
        if (binder != null) {
            binder.getDownloadManager().removeDownLoadCallback(TAG);
        }
        unbindService(mConnection);
        DownloadDBManager.getInstance().closeDatabase();

        super.onDestroy();

    }

    /**
     * Rebuilds both lists from the DAO, deletes records whose files are gone, marks running tasks
     * and, if connected, asks the handler to redraw.
     */
    private void initData() {

        downloadedList = downloadDao.findFileDownloaded();

        // 判断文件是否存在
        for (int i = 0; i < downloadedList.size(); i++) {
            DownloadEntity entry = downloadedList.get(i);
            if (!FileUtil.exitFile(ConstantUtil.FILE_DIR + entry.FileName)) {
                // 不存在。删除数据库和集合
                downloadDao.deleteFileDownload(entry);
                // Decrementing i after remove keeps the next element from being skipped: in [A, B,
                // C] with B missing at i = 1, i drops to 0 and the loop's increment checks C at
                // index 1.
                downloadedList.remove(i);
                i--;
            }
        }

        downloadingList = downloadDao.findFileDownloading();
        // 判断文件是否存在
        for (int i = 0; i < downloadingList.size(); i++) {
            DownloadEntity entry = downloadingList.get(i);
            if (!FileUtil.exitFile(ConstantUtil.FILE_DIR + entry.FileName)) {
                // 不存在。删除数据库和集合
                downloadDao.deleteFileDownload(entry);
                downloadingList.remove(i);
                i--;
            }
        }

        // Without a binder no message is posted here; onServiceConnected performs the marking and
        // posts instead.
        if (binder != null) {
            for (int i = 0; i < downloadingList.size(); i++) {
                if (binder.getDownloadManager().isDownloading(downloadingList.get(i))) {
                    downloadingList.get(i).state = ConstantUtil.STATE_TO_PAUSE;
                }
            }
            handler.sendEmptyMessage(GET_DATA_SUCCESS);
        }

    }

    private void initView() {

        setBack();

        setTitle(R.string.title_download_manager);

        expandableListView = (ExpandableListView) findViewById(R.id.download_expandlistview);

        adapter = new DownloadManagerAdapter(this, downloadedList, downloadingList);

        expandableListView.setAdapter(adapter);

        // The no-argument constructor ties the handler to the creating thread's looper, the main
        // thread here, so service callbacks reach the views on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GET_DATA_SUCCESS:
                        adapter.setData(downloadedList, downloadingList);

                        // Group 0 holds downloads in progress and group 1 finished ones;
                        // in-progress wins when both have items.
                        if (downloadingList.size() > 0) {
                            expandableListView.expandGroup(0);
                        } else if(downloadedList.size() > 0) {
                            expandableListView.expandGroup(1);
                        }


                        // Runs in addition to the check above. With 2 in progress, 3 finished and
                        // the flag set, both groups end up expanded.
                        if (expandDownloaded) {
                            if (downloadedList.size() > 0) {
                                expandableListView.expandGroup(1);
                            }
                        }
                        break;

                    case UPDATE_DOWNLOAD:
                        DownloadEntity downloadInfo = (DownloadEntity) msg.obj;
                        adapter.updateView(downloadInfo);
                        break;
                }
            }
        };

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_download_manager;
    }
}
