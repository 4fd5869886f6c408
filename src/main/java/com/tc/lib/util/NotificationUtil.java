/*
 * Tracks one status-bar notification per download, keyed by an int, and moves it through start,
 * progress, pause, success and delete. Two static maps are shared by all calls: notificationMap
 * holds each posted Notification by key so later calls can change and re-post the same object, and
 * urlMap records which key a download URL was posted under. addNotification must come before the
 * other calls for a key, since update, pause and success do nothing when the key is not in
 * notificationMap.
 */
package com.tc.lib.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.RemoteViews;

import com.tc.lib.entity.DownloadEntity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 下载的通知栏管理
 */
public class NotificationUtil {

    private static final String TAG = NotificationUtil.class.getSimpleName();

    /**
     * Created lazily by getInstance. Its only instance method is initManager; every other member
     * is static.
     */
    private static NotificationUtil instance;

    private static NotificationManager notificationManager;

    /**
     * Maps each key to its posted notification, so update, pause and success can change the
     * existing object instead of building a new one.
     */
    private static HashMap<Integer, Notification> notificationMap = new HashMap<Integer, Notification>();

    /**
     * Maps each download URL to the key it was last posted under, which lets deleteNotification
     * also cancel an entry posted under another key.
     */
    private static HashMap<String, Integer> urlMap = new HashMap<String, Integer>();

    /**
     * Formats the percentage with one decimal digit.
     */
    private static DecimalFormat df = new DecimalFormat("0.0");

    public static NotificationUtil getInstance() {
        if (instance == null) {
            instance = new NotificationUtil();
        }
        return instance;
    }

    /**
     * Must run before any static method below, since they all use notificationManager.
     */
    public void initManager(Context context) {
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static long addNotification(Context context, int key,
                                       DownloadEntity downloadEntity, String goClassName) {
        // Re-adding a key first drops and cancels the old notification and its URL mapping, so
        // each key maps to one fresh notification.
        if (notificationMap.containsKey(key)) {
            notificationMap.remove(key);
            notificationManager.cancel(key);
            if (urlMap.containsKey(downloadEntity.Url)) {
                urlMap.remove(downloadEntity.Url);
            }
        }
        int icon = PluginResource.getDrawableId(context,"download_manager_white");

        CharSequence tickerText = context.getResources().getString(PluginResource.getStringId(context,"download_manager_start"));

        long when = System.currentTimeMillis();

        Notification mNotification = new Notification(icon, tickerText, when);

        mNotification.flags = Notification.FLAG_AUTO_CANCEL;

        // Each notification gets its own view, so each shows its own file name and progress.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), PluginResource.getLayoutId(context,"download_notification_layout"));
        contentView.setTextViewText(PluginResource.getViewId(context,"fileName"), downloadEntity.FileName);
        mNotification.contentView = contentView;
        // If goClassName cannot be loaded, the catch only logs. Nothing is posted or stored, so
        // later calls for this key find no entry.
        try {
            Intent intent = new Intent(context, Class.forName(goClassName));
            intent.putExtra("godownload", true);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mNotification.contentIntent = pendingIntent;
            notificationManager.notify(key, mNotification);
            notificationMap.put(key, mNotification);

            urlMap.put(downloadEntity.Url, key);
        } catch (Exception e) {
            DLog.e(TAG, e.toString());
        }
        // Returns the time after posting, whether or not posting succeeded.
        return System.currentTimeMillis();
    }

    public static long updateNotification(Context context, int key,
                                          DownloadEntity downloadEntity) {
        Notification mNotification = notificationMap.get(key);
        if (mNotification != null) {
            // Once downloadSize reaches totalSize, the view keeps its last values and is only
            // re-posted. Example: 512 of 2048 gives 512 * 100 / 2048 = 25.0, shown as 25.0%. The
            // float factor keeps the division from truncating.
            if (downloadEntity.downloadSize < downloadEntity.totalSize) {
                RemoteViews contentView = mNotification.contentView;
                String rate = df.format(downloadEntity.downloadSize * 100f
                        / downloadEntity.totalSize);
                contentView.setTextViewText(
                        PluginResource.getViewId(context,"fileName"),
                        downloadEntity.FileName
                );
                contentView.setTextViewText(
                        PluginResource.getViewId(context,"rate"),
                        rate + "%");

                contentView.setProgressBar(
                        PluginResource.getViewId(context,"progress"),
                        downloadEntity.totalSize,
                        downloadEntity.downloadSize, false);
            }
            // Re-posting under the same key replaces the shown notification with the changed view.
            notificationManager.notify(key, mNotification);
        }
        return System.currentTimeMillis();
    }

    public static void deleteNotification(Context context, int key,
                                          DownloadEntity downloadEntity) {
        try {
            notificationMap.remove(key);
            notificationManager.cancel(key);

            // Also cancels the key recorded for this URL, in case the same download was posted
            // under a different key. The URL entry itself stays in urlMap.
            if (urlMap.containsKey(downloadEntity.Url)) {
                int KEY = urlMap.get(downloadEntity.Url);
                notificationMap.remove(KEY);
                notificationManager.cancel(KEY);
            }
        } catch (Exception e) {
            DLog.e(TAG, e.toString());
        }
    }

    public static void successNotification(Context context, int key,
                                           DownloadEntity downloadEntity, String goClassName) {
        Notification mNotification = notificationMap.get(key);
        if (mNotification != null) {
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            // Dropping the custom view lets the standard title, text and intent from
            // setLatestEventInfo show instead of the progress layout.
            mNotification.contentView = null;
            try {
                Intent intent;
                // A finished .apk opens through the intent FileUtil builds for the file under
                // FILE_DIR. Any other file opens goClassName.
                if (downloadEntity.FileName.endsWith(".apk")) {
                    String path = ConstantUtil.FILE_DIR + downloadEntity.FileName;
                    File file = new File(path);
                    intent = FileUtil.getApkFileIntent(file);
                } else {
                    intent = new Intent(context, Class.forName(goClassName));
                }
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                mNotification.setLatestEventInfo(context, context.getResources()
                                .getString(PluginResource.getStringId(context, "download_manager_downloaded")),
                        downloadEntity.FileName, pendingIntent);
                notificationManager.notify(key, mNotification);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public static void pauseNotification(Context context, int key,
                                         DownloadEntity downloadEntity) {
        Notification mNotification = notificationMap.get(key);
        if (mNotification != null) {
            // Only the flag is reset before re-posting, so the view keeps the last progress shown.
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(key, mNotification);
        }
    }

    public static void cancelAllNotification() {
        // Clears every notification this app posted but leaves both maps unchanged.
        notificationManager.cancelAll();
    }
}
