/*
 * Sets up in-app billing with a single store and its key, then reloads the add-on codes for one
 * mode from the addon_<mode> table. Each code is lowercased and mapped as a SKU for that store.
 */
package jp.welnotec.situationalarm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.onepf.oms.SkuManager;

/**
 * アプリ内課金のパラメータ<br>
 * keyは変わる時に変える
 */
public final class InAppConfig {
	public static String[] STORE_NAMES;//ストア名一覧
	public static Map<String, String> STORE_KEYS_MAP; //ライセンスキー 一括
	//現在ロード済みのアドオン一覧(空欄不可、小文字のみ)
	public static HashMap<String, String> addon_mode=new HashMap<String, String>(); 
	public static ArrayList<String> addon_code=new ArrayList<String>();


	public static final String GOOGLE_PLAY_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";

	public static void init(String pMode) {
		// 利用するストア
		InAppConfig.STORE_NAMES = new String[] { "com.google.play" };

		// 指定したストアでのライセンス確認
		InAppConfig.STORE_KEYS_MAP = new HashMap<String, String>();
		// ライセンスキー設定
		InAppConfig.STORE_KEYS_MAP.put("com.google.play", GOOGLE_PLAY_KEY);

		//アドオン一覧を初期化
		addon_code.clear();
		// Both collections are emptied, so after init they hold only the current mode's codes.
		addon_mode.clear();
		addon_code=new ArrayList<String>();
		
		SQLiteDatabase rdb= A_DB.mDbHelper.getWritableDatabase();
		// The mode is concatenated into the table name. Only purchase_type 0 rows are read,
		// grouped so that each code appears once, ordered by addon_index.
		String sql="select addon_code from addon_"+pMode+" where addon_code is not null and purchase_type = 0 group by addon_code order by addon_index;";
		Cursor cur = rdb.rawQuery(sql, null);		
		// For an empty result isAfterLast is already true, and the loop is skipped.
		cur.moveToFirst();
		//キーをセット
		SkuManager skuManager = SkuManager.getInstance();
		while (cur.isAfterLast() == false) {
			//現在の商品コードをセット
			String l_code=cur.getString(0).toLowerCase();
			
			// A code is mapped only when its lookup gives an empty SKU, so repeated init calls do
			// not map it again.
			if (skuManager.getSku("com.google.play", l_code).isEmpty()) {
				skuManager.mapSku(l_code, "com.google.play",l_code);
			}
			//ArrayListに追加
			InAppConfig.addon_code.add(l_code);
			InAppConfig.addon_mode.put(l_code, pMode);
			cur.moveToNext();
		}
		//Close
		cur.close();
		// Closes the connection that getWritableDatabase opened for this call.
		rdb.close();
	}
}
