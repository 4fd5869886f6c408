/*
 * Callback that runs caller-supplied work against an open SQLiteDatabase.
 */
package com.tc.lib.db;

import android.database.sqlite.SQLiteDatabase;

public interface SQLExecutor {
	void run(SQLiteDatabase db);
}
