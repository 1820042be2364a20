/*
 * Edits the weekday repeat pattern of the alarm named by the "alarm_index" extra as seven toggle
 * buttons, Sunday first. It loads the item, selects each button whose pattern character is "1",
 * and on return rebuilds the seven-character string, stores the item and opens AlarmDetailActivity
 * for the same index.
 */
package jp.welnotec.situationalarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class AlarmRepeatActivity extends ActivityController {
	//データ
	private String g_alarm_index;
	//オブジェクト
	AlarmConfigItem g_item;

	//構築
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.alarmrepeat_layout);
	    //インテントを受け取る
	    Bundle extras = getIntent().getExtras();
	    g_alarm_index = extras.getString("alarm_index");
	    
	    set_layout();
	    
		fade_out(null);
	}
	
	//レイアウトのセット
	private void set_layout() {
		//アイテムの取得
		g_item = A_SituUtil.get_item(this, "", g_alarm_index);
		set_on_off();
	}
	
	//メニューリターンボタン
	public void on_click_menu_return ( View view ) {
		save_on_off();

		Intent intent = new Intent ( this, AlarmDetailActivity.class);
	    intent.putExtra("alarm_index", g_alarm_index);
	    fade_in(intent);
	}
	
	/**
	 * Each tap flips one day; nothing is stored until return.
	 */
	public void on_click_alarm(View v) {
		ImageButton button = (ImageButton)v;
		button.setSelected( !button.isSelected() );
	}
	
	//曜日の設定
	private void set_on_off() {
		int image_arr[] = {R.id.alarm_on_sun, R.id.alarm_on_mon, R.id.alarm_on_tue, R.id.alarm_on_wed, R.id.alarm_on_thu, R.id.alarm_on_fri, R.id.alarm_on_sat};
		int i = 0;
		for( int image : image_arr) {
		    ImageButton week_image = (ImageButton)findViewById( image );	
		    // Character i drives image_arr[i], so "0111110" selects Monday to Friday.
		    week_image.setSelected(g_item.alarm_pattern.substring(i, i + 1).equals("1"));
		    i++;
		}
	}
	
	//曜日の保存
	private void save_on_off() {
		int image_arr[] = {R.id.alarm_on_sun, R.id.alarm_on_mon, R.id.alarm_on_tue, R.id.alarm_on_wed, R.id.alarm_on_thu, R.id.alarm_on_fri, R.id.alarm_on_sat};
		String alarm_pattern = "";
		for( int i = 0; i < image_arr.length  ; i++) {
		    View week_image = findViewById( image_arr[i] );	
		  
		    if ( week_image.isSelected() ) alarm_pattern += "1";
		    else  alarm_pattern += "0";
		}
		// Stored before navigating, so the detail screen that loads the item by index sees the new
		// pattern.
		g_item.alarm_pattern = alarm_pattern;
		//アイテムをセット
		A_SituUtil.set_item(this, "", g_alarm_index, g_item);
	}
}
