/*
 * Entry activity that migrates stored data and then hands off at once to another screen. It
 * converts older settings once, guarded by a stored "converted" flag, and imports any JSON alarm
 * list. It then opens SelectActivity when the snooze slot is switched on, or LogoActivity
 * otherwise. It finishes itself so it does not stay on the back stack.
 */
package jp.welnotec.situationalarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;

public class ControllerActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		convert_alarm_items();

		start_activity(0);
	}

	//旧形式の設定・アラームデータを変換
	private void convert_alarm_items() {
		// The flag is written only after both data sets are filled, so the conversion runs once.
		boolean converted = A_Data.loadBooleanDataGB(this, "converted", false);
		if(converted==false) {
			//データを変換する
			String bgm1 	= A_Data.loadStringGData(getApplicationContext(), "bgm_data_"+0, "bgm_02");
			String bgm2 	= A_Data.loadStringGData(getApplicationContext(), "bgm_data_"+1, "bgm_03");
			String bgm3 	= A_Data.loadStringGData(getApplicationContext(), "bgm_data_"+2, "bgm_06");
			float voice_volume = A_Data.loadFloatGData(this, "voice_volume", 1.0f);
			float bgm_volume = A_Data.loadFloatGData(this, "bgm_volume", 1.0f);
			boolean translate = A_Data.loadBooleanDataGB(this, "TRANSRATE", true);

			// The same global values are copied into data sets "a" and "b", each opened by
			// A_Data.init_data. The old TRANSRATE value is stored under translation.
			String[] alphabets = {"a", "b"};

			for(String alphabet : alphabets) {
				A_Data.init_data(this, alphabet);
				A_Data.saveStringData(this, "use_bgm_"+0, bgm1);
				A_Data.saveStringData(this, "use_bgm_"+1, bgm2);
				A_Data.saveStringData(this, "use_bgm_"+2, bgm3);
				A_Data.saveFloatData(this, "voice_volume", voice_volume);
				A_Data.saveFloatData(this, "bgm_volume", bgm_volume);
				A_Data.saveBooleanData(this, "translation", translate);
			}
			A_Data.saveBooleanDataGB(this, "converted", true);
		}

		String alarm_items_json = A_Data.loadStringGData(this, "alarm_items", null);

		// Each parsed item's on/off flag is saved under its index, and the item is added through
		// A_SituUtil.add_item. The JSON is copied to alarm_items_bak before the original key is
		// removed, so the import runs once and the source text is kept.
		if(alarm_items_json!=null) {
			Gson gson = new Gson();
			AlarmConfigItemArray array = gson.fromJson(alarm_items_json, AlarmConfigItemArray.class);
			for(AlarmConfigItem item : array.array) {
				Log.v("Comment", item.alarm_index+"");
				Log.v("Comment", item.alarm_name+"");
				Log.v("Comment", item.alarm_time+"");
				Log.v("Comment", item.alarm_sound_0+"");

				A_Data.saveStringGData(this, "alarm_onoff_"+item.alarm_index, item.alarm_onoff);
				A_SituUtil.add_item(this, "", item);
			}

			A_Data.saveStringGData(this, "alarm_items_bak", alarm_items_json);
			A_Data.removeStringGData(this, "alarm_items");
		}
	}

	/**
	 * アクティビティ開始
	 */
	public void start_activity(int info) {

		// The info argument is unused; the choice depends only on the snooze slot's on/off flag.
		if(A_Data.loadStringGData(this, "alarm_onoff_" + Assist_Alarm_Util.SNOOZE_NO, "0").equals("1")){
			start_select_activity();
		} else {
			start_logo();
		}
	}

	//ロゴアクティビティを開始
	private void start_logo(){
		Intent intent = new Intent(this, LogoActivity.class);
		startActivity(intent);
		// R.anim.none replaces the default transition, and finish removes this activity from the
		// back stack.
		overridePendingTransition( R.anim.none, R.anim.none );

		this.finish();
	}
	//mainメニューアクティビティを開始
	private void start_select_activity(){
		Intent intent = new Intent(this, SelectActivity.class);
		startActivity(intent);
		overridePendingTransition( R.anim.none, R.anim.none );
		this.finish();
	}
}
