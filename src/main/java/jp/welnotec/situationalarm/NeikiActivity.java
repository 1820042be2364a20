/*
 * Runs the wake-up screen. onCreate records this screen as the error return target, keeps the
 * display on and shows a code-specific background. It then rewrites unlocked add-on rows so that
 * the voice query can pick them, and onResume starts the BGM and the first voice. Each voice is
 * picked at random from the add-on voices that their per-voice switch still allows. Its completion
 * callback picks the next voice, so voices play back to back until no candidate is left. A sleep
 * menu schedules finish() after a chosen delay and overlays a countdown panel kept in
 * sleep_dialog.
 */
package jp.welnotec.situationalarm;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

// 寝起き画面の表示を行う
public class NeikiActivity extends ActivityController {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // エラーの場合はこのアクティビティに帰ってくるようにする
        A_Data.saveStringGData(this, "ERROR_ACTIVITY", "NeikiActivity");
        
        // 必要なデータベース設定を行う
        A_DB.setDatabase(this);

    	// スリープを無効化する
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// メディアボリュームにする
		Assist_Alarm_Util.setVolumeControlStream(this);
        
        setContentView(R.layout.neiki_layout);

		// アクティビティに使う画像を設定する
		String code = A_Data.get_code(this);
		ImageView im = (ImageView) this.findViewById(R.id.back_image);
		// The drawable is looked up by name, so code X needs a drawable named neiki_X;
		// getIdentifier returns 0 when no drawable by that name exists.
		im.setImageResource(this.getResources().getIdentifier(
				"neiki_" + code, "drawable", this.getPackageName()));
		set_layout();
		
		fade_out(null);
		
		// 対応する寝起きを有効にする
		neiki_setEnable();
    }
	
	// 対応する寝起きを有効にする
	private void neiki_setEnable(){
		// Runs from onCreate, before onResume first queries voices. Each mode-1 row marked
		// purchased = '1' whose stored flag addon_purchase_situkarealarm_<addon_code> is true is
		// rewritten to purchased = '0', which is what the voice query in on_click_screen filters
		// on. Rows whose flag is false are left as they are.
		String code = A_Data.get_code(this);
		A_DB.check_db(this);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

		// 有効にする音声を選択する
		String sql = "select addon_code "
				+ " from " + "addon_" + code 
				+ " where mode = 1 and purchased = '1';";
		Cursor cursor = db.rawQuery(sql, null, null);
		// On an empty result moveToFirst fails and isAfterLast is already true, so the loop body
		// never runs.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String addon_code = cursor.getString(cursor.getColumnIndex("addon_code"));

			// アドオンの購入状態を調べる
			boolean enabled = A_Data.loadBooleanData(this, "addon_purchase_situkarealarm_" + addon_code, false);

			// 購入済みの場合のみ設定する
			if( enabled ){
				A_DB.execute_sql(this, "update " + "addon_" + code + " set purchased = '0' where addon_code = '" + addon_code + "'");
			}
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
        
		// 広告を非表示にする
		remove_ad();
		
		// BGMを再生する
    	Context context = getApplicationContext();
    	// Falls back to track bgm_06 at volume 0.5 when nothing was saved, and then the voice
    	// chain is started by calling the tap handler directly.
    	String bgm_str = A_Data.loadStringData(context, "use_bgm_2", "bgm_06");
		BGM_Controller.start_bgm(this,
				bgm_str,
				A_Data.loadFloatData(this, "bgm_volume", 0.5f), true);
		
		// タップ時の音声を再生する
		on_click_screen(null);
	}
	
	// メニューに戻る
	public void on_click_menu_return(View view){
		fade_in(new Intent(this, TitleActivity.class));
	}

	// 画面をタップした時に呼ばれる
    public void on_click_screen(View view){
   
    	// Also serves as the completion callback of speak_voice, so each call plays one voice and
    	// leads to the next. Candidates are voice_collection_<code> rows whose addon_index belongs
    	// to an addon_<code> row with enabled = 0, purchased = 0 and mode = 1. They are then
    	// filtered by the NEIKI_ENABLE_<voice> preference (default true), which NeikiAdapter shows
    	// as each row's switch.
    	String code = A_Data.get_code(this);
    	
    	// 誤作動を抑制するため少しタッチしにくくする
    	disable_button();
    	
		// 対応する音声を選択する
		A_DB.check_db(this);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

		// 有効にする音声を選択する
		String sql = "select serifu,english,voice from " + "voice_collection_" + code +
					" where addon_index in ( select addon_index from addon_" + code + " where enabled = 0 and purchased = 0 and mode = 1) ";

		Cursor cursor = db.rawQuery(sql, null, null);
		cursor.moveToFirst();

		List<String> list = new ArrayList<String>();
		while (!cursor.isAfterLast()) {

			String  voice = cursor.getString(cursor.getColumnIndex("voice"));
			
			// 音声が設定の状態をもとに有効か無効をか決定する
			boolean voice_enabled = A_Data.loadBooleanData(this, "NEIKI_ENABLE_" + voice, true);
			if( voice_enabled ){
				list.add(voice);
			}
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		// With no candidate voice the method returns before playing anything, which also ends the
		// completion chain.
		if (list.isEmpty()) return;

		// リストからランダムに音声を選択する
		String select_str = list.get( new Random().nextInt(list.size()) );

		// 音声を再生する
		speak_voice(select_str);
		Log.v("Comment", "Neiki:" + select_str);
    }
    
	// タップされた際に選択された音声を再生する
	private void speak_voice(String voice_str){
			    	    	
    	// 音量を決定する
    	float volume = A_Data.loadFloatData(this, "voice_volume", 1.0f);
		
    	// アドオン音声を再生する
		String code = A_Data.get_code(this);
		// The voice is a file under the app's private files directory; for example, code X and
		// voice v give <filesDir>/alarm/X/v.
		String voice_dir = this.getFilesDir().getPath() + "/alarm/" + code + "/";
		
		// Plays at the stored voice_volume (default 1.0), and when playback completes
		// on_click_screen picks and plays the next voice.
		VOICE_Controller.speak_voice(this, voice_dir + voice_str, volume,  new A_OnCompletionListener(){
			
			@Override
			public void onCustomCompletion(int mp){
	    		on_click_screen(null);
			}
		});
	}
    
	// タッチが誤作動しないようにボタンを無効にする
	private void disable_button(){
		// Called at the start of every on_click_screen, including the automatic ones, so the
		// background image is disabled from the first voice onward.
		ImageView im = (ImageView) this.findViewById(R.id.back_image);
		im.setEnabled(false);
	}
    
	// 画面を再生画面に変える
    public void on_click_next(View view){
		fade_in(new Intent(this, SpeakActivity.class));
    }
    
    // 音量設定画面に遷移する
    public void on_click_system_vol(View view){
		// Mode 2 is passed as an extra for SystemBGMActivity to read.
		Intent intent = new Intent(NeikiActivity.this, SystemBGMActivity.class);
		intent.putExtra("mode", 2);
		fade_in(intent);
    }

    /**
     * Toggles the button's selected state and passes one light value to
     * Assist_Alarm_Util.set_light when it is selected and another when it is cleared; the view
     * must be an ImageButton because of the cast.
     */
    public void on_click_eco(View view){
    	ImageButton bt = (ImageButton) view;
    	bt.setSelected( !bt.isSelected() );

    	if( bt.isSelected() ){
    		Assist_Alarm_Util.set_light(this, "0.01");
    	}else{
    		Assist_Alarm_Util.set_light(this, "-1.0");
    	}
    }
    
    // スリープモードにする
    public void on_click_sleep_mode(View view){
    	// Order must match sleep_seconds in set_sleep, because the tapped index is used there.
    	String[] sleep = new String[]{"1分","5分","10分","15分"};

    	Map<String, String> info = new HashMap<String, String>();
    	info.put("type", "1.0");
    	// dialog_messageのmess_textのアラインを変更する
    	info.put("message_text_align", "center");

    	// ボタン付きダイアログを表示する
    	g_dialog = new A_DialogAlert(this);

    	// The remaining minutes are the saved timer minus the minutes since it was set: a saved 10
    	// with 3 elapsed shows あと7分, and zero or less shows the setup prompt instead.
    	int past_min = A_SituUtil.past_last_min(this);
    	int set_min = A_Data.loadIntData(this, "sleep_timer", 0);

    	String message = "";
    	if( set_min - past_min > 0){
    		message = "スリープタイマー\n\nあと"+(set_min - past_min)+"分";
    	}else{
    		message = "スリープタイマー\n\n寝息を流す時間を設定";
    	}

    	g_dialog.dialog_message(this, message,
    								"閉じる", sleep,
    								new AdapterView.OnItemClickListener() {

								        @Override
								        public void onItemClick(
				        						AdapterView<?> parent,
				        						View view, int which, long id) {
								        	// ダイアログを閉じる
								        	g_dialog.dismiss();
								        	
								        	// スリープを設定する
								        	set_sleep(which);
								        }
    								}
    								, info);
    }
    
    // sleepモードを設定する
    private void set_sleep(int which){
    	// Worked example: which = 2 gives 600 seconds, so finish() runs after 600000 ms, the
    	// overlay reads 10 minutes, and sleep_timer is saved as 10 together with the current time
    	// for the remaining-time calculation in on_click_sleep_mode.
    	int[] sleep_seconds = new int[]{60, 60*5, 60*10, 60*15};
    	stop_timer();
    	
    	// delay時間後にfinishを呼ぶ
    	timer_delay_set(sleep_seconds[which] * 1000, new Runnable(){
    		
    		@Override
    		public void run(){
				finish();
			}
    	});
    	add_dialog(sleep_seconds[which]/60);
    	A_Data.saveIntData(this, "sleep_timer", sleep_seconds[which]/60);
		A_SituUtil.set_last_time(this);
    }
    
	@Override
	protected void onPause() {
		// Stores -1 whenever the screen pauses, so the remaining time that on_click_sleep_mode
		// computes afterwards starts from -1.
		super.onPause();
		
		// スリープを解除する
		A_Data.saveIntData(this, "sleep_timer", -1);
	}
	

	/**
	 * Holds the overlay added by add_dialog so that on_click_close can hide and detach it; it is
	 * null when none is shown.
	 */
	View sleep_dialog = null;
	
	// 寝息を流す時にダイアログを追加する
	private void add_dialog(int minute){
		// The overlay fills the content area and shows the chosen minutes, so 5 gives あと5分寝息が流れます,
		// and an ad is placed inside it; each call adds a new overlay and replaces this reference.
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sleep_dialog = inflater.inflate(R.layout.sleep_dialog, null);
		TextView tView = (TextView) sleep_dialog.findViewById(R.id.textfield);
		tView.setText("あと" + minute + "分寝息が流れます");
		addContentView(sleep_dialog, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		set_rect_ad(sleep_dialog);
	}
	
	// 閉じるボタンが押された際に呼ばれる
	public void on_click_close(View view){
		// The view is hidden before it is removed from android.R.id.content, and the field is
		// reset so that a later set_sleep starts with a new overlay.
		if(  sleep_dialog != null ){
			sleep_dialog.setVisibility(View.GONE);
		}
		((ViewGroup)this.findViewById(android.R.id.content)).removeView(sleep_dialog);
		sleep_dialog = null;
	}
    
    /**
     * 画面サイズを設定する
     */
    private void set_layout(){
    }
}
