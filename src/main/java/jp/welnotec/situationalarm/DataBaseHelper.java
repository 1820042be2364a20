/*
 * Opens a SQLite database kept in the app's private files directory, copying it from a bundled
 * asset of the same name when it cannot be opened there. createEmptyDataBase must run before the
 * getters, because they open that file directly by path and raise an Error if it is absent. Since
 * the getters are overridden, the helper's version number and the empty onCreate and onUpgrade
 * callbacks play no part in opening it.
 */
package jp.welnotec.situationalarm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * アセットからコピーしたデータベースを開くためのクラス
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private SQLiteDatabase mDataBase;// データベース
	private final Context mContext;// コンテキスト

	/**
	 * コンストラクター　アセットDB設定
	 * 
	 * @param context
	 */
	public DataBaseHelper(Context context) {
		super(context, DB_DEFINE.DB_NAME, null, 1);
		mContext = context;
	}

	/**
	 * DB作成
	 * 
	 * @throws IOException
	 */
	public void createEmptyDataBase() throws IOException {

		// Existence is tested by trying to open the file read-only, so a file that is present but
		// cannot be opened counts as missing and is overwritten by the copy.
		boolean dbExist = checkDataBaseExists();// DBの存在を確認

		//DBが存在した場合処理は行わない
		if (!dbExist) {
			//DBが存在しないときはアセットからコピー
			try {
				copyDataBaseFromAsset();
			} catch (IOException e) {
				// The IOException is rethrown as an Error, so callers get an Error rather than the
				// declared IOException.
				throw new Error("Error copying database");
			}
		}
	}

/**
 * データベースの存在有無を確認
 * @return データベースが開ければtrue
 */
	private boolean checkDataBaseExists() {
		SQLiteDatabase checkDb = null;
		try {
			// getFileStreamPath resolves the name inside the app's files directory, the same place
			// openFileOutput writes the copy, so both methods see one file.
			String path = mContext.getFileStreamPath(DB_DEFINE.DATABASE_NAME)
					.getAbsolutePath();
			checkDb = SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {
			// データベースが開かない場合なにもしない
		}
		// Only whether the open succeeded matters, so the connection is closed at once.
		if (checkDb != null) {
			checkDb.close();
		}
		//データベースが開けたかどうか
		return checkDb != null ? true : false;
	}

/**
 * アセットDB転写
 * @throws IOException
 */
	private void copyDataBaseFromAsset() throws IOException {

		// try-with-resources closes both streams even when the copy fails, and MODE_PRIVATE
		// replaces any existing file.
		try (InputStream mInput = mContext.getAssets().open(DB_DEFINE.DATABASE_NAME);// アセットDB

		OutputStream mOutput = mContext.openFileOutput(DB_DEFINE.DATABASE_NAME,
				Context.MODE_PRIVATE)) {// 内部ストレージ
		byte[] mBuffer = new byte[1024];

		int length;
		// Copies in 1024-byte chunks until read returns -1; a 2500-byte asset is written as 1024,
		// 1024 and 452 bytes.
		while ((length = mInput.read(mBuffer)) > 0) {
			mOutput.write(mBuffer, 0, length);
		}
		mOutput.flush();
		}
	}

	/**
	 * DBの取得
	 * 
	 * @return DBの取得
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		try {
			//DBのフルパスを取得
			String path = mContext.getFileStreamPath(DB_DEFINE.DATABASE_NAME)
					.getAbsolutePath();
			// Each call opens a new connection that the caller must close; a failure to open
			// becomes an Error.
			return SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
			throw new Error("Error opening database");
		}
	}

	/**
	 * 読み込み専用DB取得
	 */
	@Override
	public SQLiteDatabase getReadableDatabase() {
		try {
			String path = mContext.getFileStreamPath(DB_DEFINE.DATABASE_NAME)
					.getAbsolutePath();
			// Same as the writable getter, but read-only.
			return SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			throw new Error("Error opening database");
		}
	}

	/**
	 * onCreate (処理なし)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/* DBをクローズ */
	@Override
	public synchronized void close() {
		if (mDataBase != null)
			mDataBase.close();

		super.close();
	}

}
