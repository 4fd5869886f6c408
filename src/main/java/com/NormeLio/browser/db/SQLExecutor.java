/*
 * Callback that receives an SQLiteDatabase to run its statements against.
 */
package com.NormeLio.browser.db;

import android.database.sqlite.SQLiteDatabase;

public interface SQLExecutor {

	public void run(SQLiteDatabase database);
}
