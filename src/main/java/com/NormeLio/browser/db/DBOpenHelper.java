/*
 * Creates and opens browser.db at schema version 1 with two tables of the same shape, history and
 * bookmark, each keyed by url. The static getInstance hands out one shared helper, built from the
 * context passed on the first call.
 */
package com.NormeLio.browser.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

    private static DBOpenHelper instance;

    private static String DB_NAME = "browser.db";
    private static final int VERSION = 1;

    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * 单例模式
     * 
     * @param context 上下文环境
     * @return 本类实例
     */
    public static DBOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBOpenHelper(context);
        }
        return instance;
    }

    /**
     * 初始化数据库
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making url the primary key is what lets BrowserDao's replace-into statements overwrite
        // an existing entry instead of adding a second one.
        db.execSQL("CREATE TABLE history (url varchar(100) primary key,title varchar(100),timestamp LONG)");//历史记录
        db.execSQL("CREATE TABLE bookmark (url varchar(100) primary key,title varchar(100),timestamp LONG)");//书签
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

}
