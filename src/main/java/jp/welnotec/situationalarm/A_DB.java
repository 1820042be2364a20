/*
 * Static access to the app's SQLite database through one shared DataBaseHelper, which check_db
 * creates lazily and close_db drops. Each query helper opens the database, runs one statement and
 * closes it again before returning.
 */
package jp.welnotec.situationalarm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

/**
 * アセットの alarm.db を扱う共通処理。mDbHelper は close_db() まで使い回す。
 */
public class A_DB {

	public static DataBaseHelper mDbHelper = null;

	/*** ヘルパーを作り、初回はアセットから DB をコピーする ***/
	public static void setDatabase(Context context) {
		// The application context keeps the static helper from holding an Activity;
		// createEmptyDataBase errors are only logged.
		mDbHelper = new DataBaseHelper(context.getApplicationContext());
		try {
			mDbHelper.createEmptyDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*** close_db() の後ならヘルパーを作り直す ***/
	public static void check_db(Context context) {
		if (mDbHelper == null) {
			setDatabase(context);
		}
	}

	public static void close_db() {
		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}
	}

	/*** 結果を返さない SQL を実行する ***/
	public static void execute_sql(Context context, String sql) {
		check_db(context);
		// The database is closed in finally even when execSQL throws.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		try {
			db.execSQL(sql);
		} finally {
			db.close();
		}
	}

	/*** table の column を where で引き、最初の行の値(なければ null)を返す ***/
	public static String return_sql_result(Context context, String table, String column, String where) {
		check_db(context);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// where is passed as raw selection text with no arguments, so any values must already be
		// written into the string.
		Cursor c = db.query(table, new String[] { column }, where, null, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
			db.close();
		}
	}

	/*** sql (? には args を当てる) の結果の最初の行の column の値(なければ null)を返す ***/
	public static String get_result_sql(Context context, String sql, String column, String... args) {
		check_db(context);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		Cursor c = db.rawQuery(sql, args);
		try {
			// The column is looked up by name in the result; the cursor is closed before the
			// database in finally.
			return c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
		} finally {
			c.close();
			db.close();
		}
	}
}
