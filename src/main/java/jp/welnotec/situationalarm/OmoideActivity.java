/*
 * Builds the memories screen once in onCreate. It shows the stored wake-up count, unlocks the
 * first voice pack after any wake-up, and enables each of the eight stamp buttons only while its
 * voice pack is still locked. It also shows the percentage of add-ons whose purchase flag is set.
 * Tapping an enabled stamp opens a dialog with the days still needed for that pack, and onPause
 * dismisses any open dialog.
 */
package jp.welnotec.situationalarm;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

// 思い出画面
public class OmoideActivity extends ActivityController {

	// Activityの多重起動を防ぐためのフラグ
	private boolean is_finish = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.omoide_layout);
		set_layout();
	}
	
	/**
	 * 画面の表示内容を設定する
	 */
    private void set_layout(){
		TextView wakeup_count_view = (TextView) findViewById(R.id.wakeup_count);

	    // wakeup_count defaults to 0 when nothing was saved, and then voice pack 1 is left
	    // untouched below.
	    int wakeup_count = A_Data.loadIntData(this, "wakeup_count", 0);
		wakeup_count_view.setText(""+wakeup_count);

		String code = A_Data.get_code(this);
		Log.v("Comment", "code:" + code);
    	// スタンプボタンを設定する
    	ImageButton stamp_0 = (ImageButton) findViewById(R.id.ib_stamp_0);
    	ImageButton stamp_1 = (ImageButton) findViewById(R.id.ib_stamp_1);
    	ImageButton stamp_2 = (ImageButton) findViewById(R.id.ib_stamp_2);
    	ImageButton stamp_3 = (ImageButton) findViewById(R.id.ib_stamp_3);
    	ImageButton stamp_4 = (ImageButton) findViewById(R.id.ib_stamp_4);
    	ImageButton stamp_5 = (ImageButton) findViewById(R.id.ib_stamp_5);
    	ImageButton stamp_6 = (ImageButton) findViewById(R.id.ib_stamp_6);
    	ImageButton stamp_7 = (ImageButton) findViewById(R.id.ib_stamp_7);
    	
    	// 寝起きを1回以上していれば最初のボイスパックを使用可にする
    	if( wakeup_count > 0 ){
        	// The unlock is written before the stamps are read, so a visit after the first wake-up
        	// already shows stamp 0 as done.
        	A_Data.saveBooleanData(this, "addon_purchase_situkarealarm_" + code + "_voicepack_1", true);
    	}

    	boolean stamp_0_enabled = A_Data.loadBooleanData(this, "addon_purchase_situkarealarm_" + code + "_voicepack_1", false);
		// A stamp is enabled while its pack flag is false, so only locked stamps respond; stamp k
		// reads the key addon_purchase_situkarealarm_<code>_voicepack_(k+1).
		stamp_0.setEnabled( !stamp_0_enabled );
    	boolean stamp_1_enabled = A_Data.loadBooleanData(this, "addon_purchase_situkarealarm_" + code + "_voicepack_2", false);
		stamp_1.setEnabled( !stamp_1_enabled );
    	boolean stamp_2_enabled = A_Data.loadBooleanData(this, "addon_purchase_situkarealarm_" + code + "_voicepack_3", false);
		stamp_2.setEnabled( !stamp_2_enabled );
    	boolean stamp_3_enabled = A_Data.loadBooleanData(this, "addon_purchase_situkarealarm_" + code + "_voicepack_4", false);
		stamp_3.setEnabled( !stamp_3_enabled );
    	boolean stamp_4_enabled = A_Data.loadBooleanData(this, "addon_purchase_situkarealarm_" + code + "_voicepack_5", false);
		stamp_4.setEnabled( !stamp_4_enabled );
    	boolean stamp_5_enabled = A_Data.loadBooleanData(this, "addon_purchase_situkarealarm_" + code + "_voicepack_6", false);
		stamp_5.setEnabled( !stamp_5_enabled );
    	boolean stamp_6_enabled = A_Data.loadBooleanData(this, "addon_purchase_situkarealarm_" + code + "_voicepack_7", false);
		stamp_6.setEnabled( !stamp_6_enabled );
    	boolean stamp_7_enabled = A_Data.loadBooleanData(this, "addon_purchase_situkarealarm_" + code + "_voicepack_8", false);
		stamp_7.setEnabled( !stamp_7_enabled );

		if( stamp_0.isEnabled() ){}
		if( stamp_1.isEnabled() ){}
		if( stamp_2.isEnabled() ){}
		if( stamp_3.isEnabled() ){}
		if( stamp_4.isEnabled() ){}
		if( stamp_5.isEnabled() ){}
		if( stamp_6.isEnabled() ){}
		if( stamp_7.isEnabled() ){}
		
		// 購入済みのアドオンの割合を計算する
		A_DB.check_db(this);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

		// keyに対応するデータを探す
		String query = "select addon_code from addon_" + code + " where  addon_code is not null  ;";

		Cursor cursor = db.rawQuery(query, null);

		cursor.moveToFirst();
		int sum = 0;
		int total = 0;
		while (!cursor.isAfterLast()) {
			String  addon_code = cursor.getString(cursor.getColumnIndex("addon_code"));
			boolean checked = A_Data.loadBooleanData(this, "addon_purchase_" + addon_code, false);

			if( checked ){
				sum += 1;
			}
			total += 1;
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		
		// Example: 3 owned of 8 gives 37.5; Locale.US keeps the decimal separator a dot whatever
		// the device language.
		float percent = (float)sum/(float)total * 100;
		String result_str = String.format(Locale.US, "%.1f", percent);
		
		TextView result = (TextView) findViewById(R.id.comp_count);
		result.setText(result_str);
    }
    
	/**
	 * メニューに戻るボタンが押された時に呼ばれる
	 * 
	 * @param view ボタンのImageViewオブジェクト
	 */
	public void on_click_menu_return(View view) {
		is_finish = true;
		
		// メニュー画面に遷移する
		fade_in(new Intent(OmoideActivity.this, TitleActivity.class));
	}

	/**
	 * ボイス追加条件表示ボタンが押された時の処理
	 * 
	 * @param view クリックされたview
	 */
	public void on_click_omoide(View view){
		
		// The stamp's tag selects the required wake-up count: tag 2 needs 7, so with 4 wake-ups
		// the dialog says あと3日; tags must be 0 to 7 to stay inside day_array.
		int stamp_index = Integer.parseInt(view.getTag().toString());
		
		int[] day_array = new int[]{1,3,7,10, 15, 20, 25, 30};
		int need_day = day_array[stamp_index];
		
		// 現在のwakeup回数を取り出す
		int wakeup_count = A_Data.loadIntData(this, "wakeup_count", 0);
		
    	Map<String, String> info = new HashMap<String, String>();
    	info.put("type", "0.5");
    	// dialog_messageのtitle_textのアラインを変更する
    	info.put("title_text_align", "center");		

    	// ボタン付きダイアログを表示する
    	g_dialog = new A_DialogAlert(this);
    	g_dialog.dialog_message(this, "ボイス追加条件", "あと" + (need_day - wakeup_count) + "日一緒に寝ると"
    			+ "ボイスが追加されます。", "OK", null,
				new View.OnClickListener() {

			        @Override
			        public void onClick(
							View view) {
			        	
			        	// ダイアログを閉じる
			        	g_dialog.dismiss();
				        	
			        }
			    }
			    , null
			    , info);
	}
	
    @Override
    public void onResume(){
    	super.onResume();
    	is_finish = false;
        // フェードアウト
		fade_out(null);
    }
    

    // 表示中のダイアログ
    public A_DialogAlert g_dialog;
    @Override
    protected void onPause() {
    	
    	// ダイアログがあれば閉じる
    	if( g_dialog != null ){
    		// Closes the dialog opened by on_click_omoide, if any, before the activity pauses.
    		g_dialog.dismiss();
    	}
        super.onPause();
    }
}
