/*
 * Shows one stored alarm for editing, loaded through the "alarm_index" extra, and writes changes
 * back into the shared AlarmConfigItem g_item. onCreate loads the item, looks up the character
 * category name in the addon_category table, then set_detail fills the widgets and wires their
 * listeners. Name, time and snooze live only in the views until save_dummy_data or save_data
 * copies them into g_item and stores it, which happens before moving to the voice or repeat screen
 * and on save. on_click_save also writes weekday flags, time and on/off under index-suffixed keys,
 * schedules the alarm and overlays a completion view. sound_init reverses the set_silentmode(true)
 * call made in onCreate and stops voice playback.
 */
package jp.welnotec.situationalarm;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Edits g_item in place; most widget values reach it only when one of the two save methods runs.
 */
public class AlarmDetailActivity extends ActivityController {
	// データ
	private AlarmConfigItem g_item;
	/**
	 * Last A_DialogAlert opened, for snooze or delete; onPause dismisses it.
	 */
	public A_DialogAlert g_dialog;
	/**
	 * Non-empty sound file names from the item's three slots, rebuilt by on_click_preview and
	 * on_click_save; voice_index walks it during preview.
	 */
	ArrayList<String> voice_arr;
	private String charamode_name = "";
	private int voice_index = 0;
	/**
	 * Completion overlay added by add_dialog; it stays null until the first successful save, so
	 * on_click_menu_return checks it before hiding it.
	 */
	View setting_comp_view = null;

	//ボリューム変更の通知を受け取る
	private BroadcastReceiver mCommandRecivier = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-syncs the seek bar with the current alarm volume when a "volume_changed" command
			// arrives.
			if (intent.getStringExtra("command").equals("volume_changed")) {
				Log.v("Comment", "volume_change");
				volume_change();
			}
		}
	};

	/**
	 * Character picker dialog built by show_picker.
	 */
	private Dialog g_select_dialog;
	//ピッカーで選択中の位置
	private int g_select_target = 0;
	/**
	 * Used both to load and store the item and as the suffix of the per-alarm keys written in
	 * on_click_save.
	 */
	private String g_alarm_index;  //データ

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		A_Data.saveStringGData(this, "ERROR_ACTIVITY", "AlarmDetailActivity");
		setContentView(R.layout.alarmdetail_layout);
		
		// Stops background music and turns silent mode on while editing; sound_init turns it off
		// again on pause, return and delete.
		BGM_Controller.stop_bgm(this);
		Assist_Alarm_Util.set_silentmode(this, true);
		
		Bundle extras = getIntent().getExtras();
		g_alarm_index = extras.getString("alarm_index");
		
		//現在の状況を獲得
		g_item = A_SituUtil.get_item(this, "", g_alarm_index);
		get_chara_name();
		
		set_detail(g_item);

		fade_out(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// After the dialog is dismissed, sound_init stops any preview and leaves silent mode.
		if ( g_dialog != null ) g_dialog.dismiss();
		super.onPause();
		sound_init();
	}
	
	//キャラクターネームの獲得
	private void get_chara_name () {
		// Keeps the first addon_category name whose addon_type equals chara_no; if no row matches,
		// charamode_name keeps its earlier value, initially "". The loop breaks after one read, so
		// it acts as a single if.
		A_DB.check_db(this);
		SQLiteDatabase dbWrite = A_DB.mDbHelper.getWritableDatabase();
		String columns [] = {getString(R.string.tb_cateogry)};
		String where_clause = "addon_type" + " = ?";
		String whereArgs [] = {String.valueOf(g_item.chara_no)};
		Cursor c = dbWrite.query("addon_category", columns, where_clause, whereArgs, null, null, null);
		c.moveToFirst();
		while(!c.isAfterLast()){	
             charamode_name= c.getString(0);      //getstringの答えはnullになる可能性があるので注意
             break;
		 }
		c.close();
		dbWrite.close();
	}
	
	
	//データを表示する
   private void set_detail (AlarmConfigItem item) {
	   //ボタンテキストの更新
	   Button button = (Button)findViewById(R.id.charamode);
	   // Label is a full-width space, the category name, then the sroom string.
	   button.setText("　" +charamode_name + getString(R.string.sroom));
	   
	   //文字の設定
	   EditText editText = (EditText)findViewById(R.id.alarm_name);
	   editText.setText(item.alarm_name);
	   
	   //時間の設定
	   Button alarm_hour  = (Button)findViewById(R.id.alarm_hour);
	   Button alarm_min  = (Button)findViewById(R.id.alarm_min);
	   // alarm_time is held as "HH:MM": "07:30" puts "07" on the hour button and "30" on the
	   // minute button.
	   alarm_hour.setText(item.alarm_time.split(":")[0]);
	   alarm_min.setText(item.alarm_time.split(":")[1]);
	   
	   //スヌーズの設定
	   Button snooze_time = (Button)findViewById(R.id.snooze_time);
	   // Shows the stored minutes string; tapping opens the four-choice snooze dialog.
	   snooze_time.setText(item.snooze);
	   snooze_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				snooze_dialog();	
			}
		});
	   
	   
	   //音声の設定
	   TextView voice1 = (TextView)findViewById(R.id.alarm_voice1);
	   TextView voice2 = (TextView)findViewById(R.id.alarm_voice2);
	   TextView voice3 = (TextView)findViewById(R.id.alarm_voice3);
	   
	   voice1.setText(item.alarm_message_0);
	   voice2.setText(item.alarm_message_1);
	   voice3.setText(item.alarm_message_2);
	   
	   //画像の設定
	   ImageView image1 = (ImageView)findViewById(R.id.alarm_image0);
	   
	   // Each image slot is set only when its name is non-empty; the name is resolved to a
	   // drawable id at runtime, and getIdentifier returns 0 when no resource matches.
	   if ( !item.alarm_image_0.equals("") ) {
			 int resID  = getResources().getIdentifier(item.alarm_image_0 , "drawable",  getPackageName());
			 image1.setImageResource(resID);
		}
	   ImageView image2 = (ImageView)findViewById(R.id.alarm_image1);
	   if ( !item.alarm_image_1.equals("")) {
			 int resID  = getResources().getIdentifier(item.alarm_image_1 , "drawable",  getPackageName());
			 image2.setImageResource(resID);
		}
	   ImageView image3 = (ImageView)findViewById(R.id.alarm_image2);
	   if ( !item.alarm_image_2.equals("") ) {
			 int resID  = getResources().getIdentifier(item.alarm_image_2 , "drawable",  getPackageName());
			 image3.setImageResource(resID);
		}
	  
	   //リピートの設定
	   TextView text = (TextView)findViewById(R.id.repeat_text);
	   // The pattern is seven '0'/'1' characters, one per weekday starting with Sunday, as
	   // AlarmRepeatActivity writes it; only all zeros shows the norepeat text, and any other
	   // pattern leaves the label empty.
	   if ( item.alarm_pattern.equals("0000000") ) {
		   text.setText(R.string.norepeat);
	   }else {
		   text.setText("");
	   }
	   
	   ImageButton image = (ImageButton)findViewById(R.id.alarm_step);
	   // Selected state mirrors a "1" flag; save_data reads isSelected back into alarm_step and
	   // vibration.
	   image.setSelected( item.alarm_step.equals("1") );
	   
	   ImageButton vib_image = (ImageButton)findViewById(R.id.alarm_vibrate);
	   vib_image.setSelected( item.vibration.equals("1") );
	   
	   //キーボードを消す設定
	   editText.setOnFocusChangeListener
	       (new View.OnFocusChangeListener() {
               @Override
               public void onFocusChange(View v, boolean hasFocus) {
                   // The soft keyboard is hidden when the name field loses focus; a tap on the
                   // background frame does the same.
                   if (!hasFocus) {
                       // フォーカスが外れたときにソフトキーボードを隠す
                       hide_keyboard(v);
                   }
               }
	       });
	   
       View frame = (View)findViewById(R.id.frame);
       frame.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hide_keyboard(v);
		}
	});
       
       
       //シークバー（ボリューム）の設定
	   final SeekBar volume_seekbar = (SeekBar)findViewById(R.id.volume_seekbar); 
	   // The bar runs from 0 to the alarm stream's maximum and starts at the stored alarm_volume,
	   // which must parse as an int; the progress is set before the listener is attached, so no
	   // callback fires for it.
	   int max_vol = Assist_Alarm_Util.get_alarm_max_volume(this);
       volume_seekbar.setMax(max_vol);	
       volume_seekbar.setProgress(Integer.parseInt(item.alarm_volume));	
       
       Log.v("Comment", "max:" + max_vol + "  alarm_vol" + item.alarm_volume);
       
       //セットしたのち
       Assist_Alarm_Util.set_alarm_volume(this, Integer.parseInt(item.alarm_volume) , AudioManager.RINGER_MODE_NORMAL );
       // Fires for user drags and for setProgress in volume_change alike: it sets the device alarm
       // volume and copies the value into g_item, which is stored only when a later save stores
       // the item.
       volume_seekbar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
	    @Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			Assist_Alarm_Util.set_alarm_volume(AlarmDetailActivity.this, volume_seekbar.getProgress() , AudioManager.RINGER_MODE_NORMAL );
			save_volume();
		}
		@Override
		public void onStartTrackingTouch(SeekBar arg0) {	
		}
		@Override
		public void onStopTrackingTouch(SeekBar arg0) {	
		}
	});
   }
   
      private void save_volume () {
    	  SeekBar volume_seekbar = (SeekBar)findViewById(R.id.volume_seekbar);
    	  // Stored as a decimal string, so progress 5 becomes "5".
    	  g_item.alarm_volume = "" +  volume_seekbar.getProgress();
      }
   
	//キーボードを消すアクション
	private void hide_keyboard ( View v ) {
        // ソフトキーボードを隠す
        InputMethodManager inputMethodManager =
        (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard now and also sets the window's soft input mode to always hidden.
        inputMethodManager.hideSoftInputFromWindow(
        v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
   
   //スヌーズダイアログ
   private void snooze_dialog() {
	   // The order 3, 5, 10, 15 must match the array in set_snooze, because the tapped position is
	   // passed through as an index.
	   String[] alert_item = new String[4];
	   alert_item[0] = 3 + " " + getString(R.string.mins);
	   alert_item[1] = 5 + " " + getString(R.string.mins);
	   alert_item[2] = 10+ " " + getString(R.string.mins);
	   alert_item[3] = 15 + " " + getString(R.string.mins);
	   
	   Map<String, String> options = new HashMap<String, String> ();
	   options.put("type", "0.75");
	   options.put("message_text_align", "center");
	   
		g_dialog = new A_DialogAlert (this);
	    g_dialog.dialog_message(this, getString(R.string.snooze), getString(R.string.close), alert_item,
				new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							g_dialog.dismiss();
							// The dialog is dismissed before the chosen position is applied.
							set_snooze(position);
					}
				}, options);
	}//ダイアログ終わり
   
   //スヌーズ時間をセット
   private void set_snooze ( int pos ) {
	   // Changes only the button text; position 2 shows "10", and g_item.snooze takes it at the
	   // next save.
	   String snooze_time []= {"3","5","10","15"};
	   Button snooze_time_button  = (Button)findViewById(R.id.snooze_time);
	   snooze_time_button.setText(snooze_time[pos]);
   }
   
   //アラーム時間の設定
	public void on_click_alarm_time (View view) {
		// The picker starts from the hour and minute now shown on the buttons, parsed as ints, in
		// 24-hour mode.
		Button alarm_hour  = (Button)findViewById(R.id.alarm_hour);
		Button alarm_min  = (Button)findViewById(R.id.alarm_min);
		
		TimePickerDialog dialog = new TimePickerDialog ( this , new TimePickerDialog.OnTimeSetListener() {
				// 時間が設定された時の処理
				@Override
				public void onTimeSet(TimePicker view, int hour, int minute)  {
				// %02d zero-pads, so 7:05 gives "07" and "05", keeping the "HH:MM" shape that
				// save_data rebuilds.
				timer_seting ( String.format("%02d", hour), String.format("%02d", minute) );
			}
		},  Integer.parseInt(alarm_hour.getText().toString()), Integer.parseInt(alarm_min.getText().toString()), true );
		
		dialog.show();
	}
	
	//時間設定
	private void timer_seting (  String hour, String min ) {
		Button alarm_hour  = (Button)findViewById(R.id.alarm_hour);
		Button alarm_min  = (Button)findViewById(R.id.alarm_min);
		
		// Updates only the buttons; nothing is stored here.
		alarm_hour.setText(hour);
		alarm_min.setText(min);
	}
	
    public void on_click_menu_return ( View view ) {
    	// No save method runs here, so view edits not saved earlier are not stored; the overlay is
    	// hidden and sound stopped before returning to the list.
    	if ( setting_comp_view != null ) setting_comp_view.setVisibility(View.GONE);
    	sound_init();
		Intent intent = new Intent ( this, AlarmConfigActivity.class);
	    fade_in(intent);
    }
	
	//ボイスの選択
	public void on_click_select_voice (View view) {
		// The view tag "0", "1" or "2" selects the voice slot and is forwarded as "voice_no".
		String voice_no = view.getTag().toString();

		if ( voice_no.equals("0")) {
			// When check_file reports true for the slot's voice type, a download alert is shown
			// and the screen stays.
			boolean needs_download = check_file(A_SituUtil.check_voice_type(this, g_item.alarm_sound_0));
			if ( needs_download ) {
				//エラーダイアログ表示
				download_alert(A_Data.get_title(this) );
				return;
			}
		}else 	if ( voice_no.equals("1")) {
			boolean needs_download = check_file(A_SituUtil.check_voice_type(this, g_item.alarm_sound_1));
			if ( needs_download ) {
				//エラーダイアログ表示
				download_alert(A_Data.get_title(this) );
				return;
			}
		}else if ( voice_no.equals("2")) {
			boolean needs_download = check_file(A_SituUtil.check_voice_type(this, g_item.alarm_sound_2));
			if ( needs_download ) {
				//エラーダイアログ表示
				download_alert(A_Data.get_title(this) );
				return;
			}
		}
		
		// Stores the current field values before leaving, so the stored item matches the screen
		// for the next activity.
		save_dummy_data();
		Intent intent = new  Intent ( this, AlarmVoiceActivity.class);
		intent.putExtra("alarm_index", g_alarm_index);
		intent.putExtra("voice_no", voice_no);
		fade_in(intent);
	}
	
	//リピートの設定
	public void on_click_repeat (View view) {
		// Stores the current fields first; AlarmRepeatActivity loads the item by index and later
		// opens a new detail screen that loads it again.
		save_dummy_data();
		//遷移先の指定(後ろの遷移先を設定)
		Intent intent = new  Intent ( this, AlarmRepeatActivity.class);
		intent.putExtra("alarm_index", g_alarm_index);
		fade_in(intent);
	}
	
	//ボイスのプレビュー
	public void on_click_preview (View view ) {
		// Playback restarts from the first entry; empty slots are skipped, so slots 0 and 2 set
		// gives two entries.
		voice_index = 0;
		if ( voice_arr == null ) voice_arr = new ArrayList<String>();
		else  voice_arr.clear();
	
		
		if (!g_item.alarm_sound_0.equals("")) voice_arr.add(g_item.alarm_sound_0);
	    if (!g_item.alarm_sound_1.equals("")) voice_arr.add(g_item.alarm_sound_1);
	    if (!g_item.alarm_sound_2.equals("")) voice_arr.add(g_item.alarm_sound_2);
	    
	    // Nothing plays when all three slots are empty.
	    if ( voice_arr.size() > 0 ) 	speak_voice_all();
	}
	
	//すべての音声を確認する
	private void speak_voice_all () {
		// Plays voice_arr[voice_index] from files/alarm/<type>/; each completion waits 1500 ms,
		// advances the index and plays the next entry, and after the last one stops the voice, so
		// the sequence runs through callbacks rather than a loop.
		String voice_file_name = voice_arr.get(voice_index);
		String voice_type = A_SituUtil.check_voice_type(this, voice_file_name);
		String path = getFilesDir().getPath() + "/"+ "alarm" + "/" + voice_type +"/";
		VOICE_ALARM_Controller.speak_voice( this, path + voice_file_name, 1.0f, new A_OnCompletionListener() {
				@Override
				public void onCustomCompletion ( int index ) {
					timer_delay_set(1500, new Runnable() {
							@Override
							public void run() {
								voice_index++;
								if ( voice_index < voice_arr.size())  speak_voice_all();
								else VOICE_ALARM_Controller.stop_voice();
							}
					});
				}
		});
	}
	
	//アラームデータの保存
	private void save_data() {
		//文字の設定
		EditText editText = (EditText)findViewById(R.id.alarm_name);
		// Copies name, time, snooze, step and vibrate flags from the views into g_item and stores
		// it under g_alarm_index.
		g_item.alarm_name = editText.getText().toString();
		
		//時間の設定
		Button alarm_hour  = (Button)findViewById(R.id.alarm_hour);
		Button alarm_min  = (Button)findViewById(R.id.alarm_min);
		// Rebuilds "HH:MM" from the two button texts.
		g_item.alarm_time = String.format("%s:%s",alarm_hour.getText().toString(), alarm_min.getText().toString());
		
		
		Button snooze_time = (Button)findViewById(R.id.snooze_time);
	    g_item.snooze = snooze_time.getText().toString();
		// Saving always switches the alarm on.
		g_item.alarm_onoff = "1";
		
		
		ImageButton image = (ImageButton)findViewById(R.id.alarm_step);
	    g_item.alarm_step = (  image.isSelected() ) ? "1" : "0";
	    
	    ImageButton vib_image = (ImageButton)findViewById(R.id.alarm_vibrate);
	    g_item.vibration  = (  vib_image.isSelected() ) ? "1" : "0";
		
		A_SituUtil.set_item(this, "", g_alarm_index, g_item);
	}
	
	//ダミーデータの保存
    private void save_dummy_data() {
		//文字の設定
		EditText editText = (EditText)findViewById(R.id.alarm_name);
		// Unlike save_data, this leaves the step and vibrate flags untouched and stores under
		// g_item.alarm_index instead of g_alarm_index.
		g_item.alarm_name = editText.getText().toString();
		
		//時間の設定
		Button alarm_hour  = (Button)findViewById(R.id.alarm_hour);
		Button alarm_min  = (Button)findViewById(R.id.alarm_min);
		g_item.alarm_time = String.format("%s:%s",alarm_hour.getText().toString(), alarm_min.getText().toString());
		
		Button snooze_time = (Button)findViewById(R.id.snooze_time);
	    g_item.snooze = snooze_time.getText().toString();
		g_item.alarm_onoff = "1";
		A_SituUtil.set_item(this, "", g_item.alarm_index, g_item);
	}
	
	/*
	 * アラームの保存
	 * 1.データの保存
	 * 2.アラームを有効にする
	 * 3.完了ダイアログを表示する
	 */
	public void on_click_save (View v) {
		
		// Save is refused when no voice slot is set: an alert is shown and nothing is stored.
		if ( voice_arr == null ) voice_arr = new ArrayList<String>();
		else  voice_arr.clear();
	
		
		if (!g_item.alarm_sound_0.equals("")) voice_arr.add(g_item.alarm_sound_0);
	    if (!g_item.alarm_sound_1.equals("")) voice_arr.add(g_item.alarm_sound_1);
	    if (!g_item.alarm_sound_2.equals("")) voice_arr.add(g_item.alarm_sound_2);
	    
	    if ( voice_arr.size() < 1 ) {
	    	//テキストデータをセット
	    	A_Util.tiny_alert(this, getString(R.string.attention) , "アラームボイスが選択されていません。"); 
	    	return;
	    }
	    
		// save_data runs first so that g_item holds the view values before the keys below are
		// written from it.
		save_data();
		
		// Writes one int per weekday under "weekday<i>_<index>": pattern "0100000" with index "3"
		// stores 1 under "weekday1_3" and 0 under the other six keys.
		for ( int i = 0 ; i < 7 ; i++ ) {
			String weekday = "weekday" + i + "_" +  g_alarm_index;
			String pattern = g_item.alarm_pattern;
			A_Data.saveIntGData(this, weekday, Integer.parseInt(pattern.substring(i , i + 1)));	
		}
		// Time and on/off are also stored as plain strings under index-suffixed keys.
		String alarm_time = "alarm_time_" +  g_alarm_index;
		A_Data.saveStringGData(this, alarm_time, g_item.alarm_time);
		
		String alarm_onoff = "alarm_onoff_" + g_alarm_index;
		A_Data.saveStringGData(this, alarm_onoff, g_item.alarm_onoff);

	    //アラームを有効に
	    Assist_Alarm_Util.timer_set ( Integer.parseInt(g_alarm_index) );
	    //完了ダイアログの追加
	    add_dialog();
	    //textviewに表示
	    //時間の設定
	    int hour  = Integer.parseInt(g_item.alarm_time.split(":")[0]);
		int min = Integer.parseInt(g_item.alarm_time.split(":")[1]);
		
	    // setting_comp_view is set by add_dialog just above, so this lookup depends on that order.
	    TextView text_field = (TextView)setting_comp_view.findViewById(R.id.textfield);
	    // Fills the alarm_set format with hour and minute as ints plus get_interval_hour's result;
	    // "07:30" gives 7 and 30.
	    text_field.setText(String.format(getString(R.string.alarm_set) , hour, min, Assist_Alarm_Util.get_interval_hour ( this, hour, min ,  g_item.alarm_pattern )  ));
	}
	
	//ダイアログの追加 
    private void add_dialog () {
	    // Inflates the completion layout and adds it full-screen over the content; every save adds
	    // a new view and setting_comp_view points to the latest.
	    LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    setting_comp_view = inflater.inflate(R.layout.alarm_detail_dialog, null);
	    addContentView(setting_comp_view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	    
	    set_rect_ad(setting_comp_view);
    }
    
    public void on_click_delete ( View v ) {
		// Asks for confirmation; "yes" calls remove_item and "no" has no listener.
		Map<String, String> options = new HashMap<String, String> ();
		   options.put("type", "0.5");
		   options.put("message_text_align", "center");
		   
		g_dialog = new A_DialogAlert(this);
		g_dialog.dialog_message(this, getString(R.string.attention) , getString(R.string.delete_alarm)  , getString(R.string.yes), getString(R.string.no), new View.OnClickListener () {
				@Override
				public void onClick(View v) {
					g_dialog.dismiss();
					remove_item();
				}
			}
		    , null , options);
    }
    
    /**
     * Cancels every alarm, then sets all again, so the scheduled alarms match the items left after
     * the removal.
     */
    private void remove_item() {
    	//アラームを削除し、すべてのアラームを再設定
    	sound_init();
    	A_SituUtil.remove_item(this, "", g_alarm_index);
    	Assist_Alarm_Util.cancel_all_alarms();
    	Assist_Alarm_Util.set_all_alarms(this);
    	Intent intent = new Intent ( this, AlarmConfigActivity.class);
	    fade_in(intent);
    }
    
	/**
	 * Counterpart of onCreate's silent-mode call; runs on pause, return and delete.
	 */
	private void sound_init () {
		Assist_Alarm_Util.set_silentmode(this, false);
		VOICE_ALARM_Controller.stop_voice();
	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
    
    //ボリュームをシークバーに反映
    public void volume_change() {
    	// Reads the current alarm volume into the bar; setProgress fires the listener, which
    	// writes the volume back and updates g_item.alarm_volume.
    	int vol = Assist_Alarm_Util.get_alarm_volume(this);
 	    SeekBar volume_seekbar = (SeekBar)findViewById(R.id.volume_seekbar);
 	    if ( volume_seekbar != null ) volume_seekbar.setProgress(vol);
	}
    
    public void on_click_alarm_onoff(View v) {
    	// Flips the button's selected state, which save_data reads as a "1"/"0" flag.
    	ImageButton button = (ImageButton)v;
    	button.setSelected( !button.isSelected() );
    }
    
    //ピッカー 
    public void show_picker(View v) {
		//キャラクターの設定
		A_DB.check_db(this);
		// Reads every category ordered by category_index into two parallel arrays: names for the
		// rows and addon_type values for the selection.
		SQLiteDatabase dbWrite = A_DB.mDbHelper.getWritableDatabase();
		String columns [] = {getString(R.string.tb_cateogry) , "addon_type" };
		Cursor c = dbWrite.query("addon_category", columns, null, null, null, null, "category_index");
		c.moveToFirst();
		//セットすべきデータ数を取得
		String item_arr [] = new String [c.getCount()];
		final String type_arr [] = new String [c.getCount()];
		int i = 0;
		while(!c.isAfterLast()){	
	            item_arr[i] = c.getString(0);
	            type_arr[i] = c.getString(1);
	            if ( c.getString(1).equals(g_item.chara_no)) {
	            	g_select_target = i;
	            }
	           
	            c.moveToNext();
	            i++;
		 }
		c.close();
		dbWrite.close();
    
    View layout = LayoutInflater.from(AlarmDetailActivity.this)
            .inflate(R.layout.voice_picker_view, null);
	g_select_dialog = new Dialog(this);
	g_select_dialog.setContentView(layout);
	// Not cancelable, so only the remove and cancel buttons close it.
	g_select_dialog.setCancelable(false);
	g_select_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	
	// set "titleDivider"
	int alertTitleDividerId = this.getResources().getIdentifier(
	        "android:id/titleDivider", null, null);
	View titleDivider = g_select_dialog.findViewById(alertTitleDividerId);
	if (titleDivider != null)
	{
	    // change the divider color to transparent
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	    {
	        titleDivider.setBackground(new ColorDrawable(Color.TRANSPARENT));
	    }
	    else
	    {
	        titleDivider.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    }
	}


	// リスト生成
	ListView listView = (ListView)layout.findViewById(R.id.voice_picker_list);
	    ArrayAdapter<String> adapter =
	        new ArrayAdapter<String>(this,android.R.layout.simple_list_item_single_choice,
	        item_arr);
	    listView.setAdapter(adapter);
	    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    listView.setItemChecked(g_select_target, true);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	//データを保存->ボタンテキストを変更
	    	g_item.chara_no = type_arr[position];
	    	//キャラ名の設定
	    	set_chara();
		     }
	    });

	    // 消去ボタン
	    Button removeButton = (Button)layout.findViewById(R.id.remove_button);
	    removeButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	// Both buttons only dismiss, so a choice already applied is kept.
	    	g_select_dialog.dismiss();
		    }
	    });

	    // キャンセルボタン
	    Button cancelButton = (Button)layout.findViewById(R.id.cancel_button);
	    cancelButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	 g_select_dialog.dismiss();
		    }
	    });

	    // Dialog 表示
	    g_select_dialog.show();
    }
    
	//キャラクター名を取得しセットする
	private void set_chara() {
		// Reloads charamode_name for the new chara_no before the button label is rebuilt.
		get_chara_name();
    	   //ボタンテキストの更新
    	Button button = (Button)findViewById(R.id.charamode);
    	button.setText("　" +charamode_name + getString(R.string.sroom));
    	A_SituUtil.set_item(this, "", g_alarm_index, g_item);
	}
}
