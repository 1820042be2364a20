/*
 * Collects the alarm app's settings into password-protected zip archive alarm.dat in the app's
 * files directory, uploads it to a server, then shows a result dialog. onCreate reads the user id
 * and hash from the launching Intent and calls do_send_data. do_send_data closes A_DB and runs
 * make_data on the UI thread. make_data reads an SQLite database, per-character SharedPreferences
 * and A_Data values, writes them as tab-separated text files and zips them. An UploadTask then
 * posts the archive through uploadZIP off the main thread, and its callback shows a dialog whose
 * button finishes the activity.
 */
package jp.welnotec.situationalarm;

import KozoUtil.KZBackup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.lingala.zip4j.exception.ZipException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class KZBackupController extends Activity {
    /**
     * Set in onCreate to the files directory plus a trailing slash; every path below is built by
     * plain concatenation and relies on that slash.
     */
    public String g_file_path;
    /**
     * Base name used three ways: archive "alarm.dat", the "folder" form field and the uploaded
     * part's file name.
     */
    private String g_send_file_name = "alarm";
    /**
     * Not used directly; uploadZIP passes it through A_Util.server_url to get the request URL.
     */
    private final String UPLOAD_URL = "https://upload.example/alarmapp/api-upload/";
	/**
	 * Holds the dialog being shown so its click listener can dismiss it; each new dialog replaces
	 * the previous reference.
	 */
	private A_DialogAlert g_dialog;
    /**
     * Bundles the values handed from do_send_data to UploadTask; send_data_path must be the
     * archive make_data wrote.
     */
    class Param {
        String send_data_path;
        String myid;
        String myhash;
        String app_title;
    }
	
    ArrayList<String> app_code_arr = new ArrayList<String>();

	//アップロード処理のタスク
    private static class UploadTask extends AsyncTask<Param, Void, String> {
        /**
         * Weak, so the running task does not by itself keep the finished activity from being
         * collected.
         */
        private WeakReference<KZBackupController> activityReference;
        
        // this only holds a weak reference to the Activity
        UploadTask(KZBackupController context) {
            activityReference = new WeakReference<KZBackupController>(context);
        }
        
        @Override
        protected String doInBackground(Param... params) {
            // Default status, returned when uploadZIP gives null or the JSON has no string
            // "status".
            String ret = "failed";
            Param param = params[0];
            // uploadZIP blocks on network I/O, which is why it is called here on the worker thread
            // rather than on the UI thread.
            JSONObject json_obj = activityReference.get().uploadZIP(param.send_data_path, param.app_title, param.myid, param.myhash);
            if ( json_obj != null ) try {
                ret = json_obj.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ret;
        }
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread; setOnCallBack must be called before execute, because
            // callbacktask is used without a null check.
            callbacktask.CallBack(result);
        }

        private CallBackTask callbacktask;

        public void setOnCallBack(CallBackTask _cbj) {
            callbacktask = _cbj;
        }

        //コールバック用のstaticクラス
        public static class CallBackTask {
            /**
             * No-op base; do_send_data overrides it to choose which dialog to show.
             */
            public void CallBack(String status){}
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kzprogress_layout);
        // Both "myid" and "myhash" are expected in the Intent; myhash later also becomes the zip
        // password.
        Bundle extras = getIntent().getExtras();
        String myid   = extras.getString("myid");
        String myhash = extras.getString("myhash");
        g_file_path = getFilesDir() +"/";
        
        app_code_arr.add("love_a");
        app_code_arr.add("love_b");
        app_code_arr.add("love_c");
        app_code_arr.add("love_d");
        app_code_arr.add("love_e");
        app_code_arr.add("love_f");
        app_code_arr.add("love_g");
        
        // Starts the backup as soon as the progress layout is shown; there is no user action
        // before the upload.
        do_send_data( myid, myhash );
    }

    private void do_send_data(String myid, String myhash){
        
    	// A_DB is closed first; make_data then calls A_DB.check_db and takes its own writable
    	// database from A_DB.mDbHelper.
    	A_DB.close_db();
        
        // Runs synchronously, so the archive is complete before the task below reads it.
        make_data( myhash );

        Param param = new Param();
        // Same path make_data writes to, e.g. files dir + "alarm" + ".dat".
        param.send_data_path = g_file_path + g_send_file_name + ".dat";
        param.myid = myid;
        param.myhash = myhash;
        param.app_title = g_send_file_name;

        UploadTask task = new UploadTask( this );
        task.setOnCallBack(new UploadTask.CallBackTask(){
            @Override
            public void CallBack(String status){
                super.CallBack(status);
                // Only the exact string "success" counts; "failed" (the task's default) or any
                // other server status shows the upload-failed alert.
                if (status.equals("success")) {
                    success_alert();
                } else {
                    alert(getString(R.string.data_transfer_not_upload));
                }
            }
        });
        task.execute(param);
    }

    private void alert(String message_text){
    	Map<String, String> _params = new HashMap<String, String>();
    	// Layout options read by A_DialogAlert; this alert centers its text vertically, unlike
    	// success_alert.
    	_params.put("type", "0.5" );
    	_params.put("message_text_align", "center_vertical" );
        g_dialog = new A_DialogAlert( KZBackupController.this );
        
        g_dialog.dialog_message(
        		KZBackupController.this,
        		getString(R.string.attention),
        		message_text,
        		getString(R.string.yes),
        		null,
        		new View.OnClickListener() {
					public void onClick(View v) {
						g_dialog.dismiss();
						// Dismissing and finishing is the way out of this screen, since
						// dispatchKeyEvent swallows the back key.
						push_return();
					}
				},
        		null,
        		_params );
    }
    
    /**
     * Each settings file is one entry per line in the form key, value, type separated by tabs,
     * e.g. "coins\t120\tInteger"; local_password encrypts the archive.
     */
    public void make_data(String local_password){
    	// ファイルを生成
    	String file_path   = g_file_path + g_send_file_name + ".dat";
    	// Absolute paths of everything to zip: one text file per character plus five fixed files
    	// added at the end.
    	ArrayList<String> backup_files = new ArrayList<String>();
        A_DB.check_db( this );

        ArrayList<String> chara_no_list = new ArrayList<String>();
        SQLiteDatabase mDb = A_DB.mDbHelper.getWritableDatabase();
        // Each addon_type value is treated as a character number, used as a table-name suffix and
        // a preferences/file name; an empty table yields no per-character files and an empty
        // prefs_list.
        Cursor c = mDb.query("addon_category", new String[] { "addon_type" }, null, null, null, null, null);
        // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop body never
        // runs.
        c.moveToFirst();
        while ( ! c.isAfterLast() ) {
            String chara_no = c.getString( c.getColumnIndex( "addon_type" ));
            chara_no_list.add(chara_no);
            c.moveToNext();
        }
        c.close();

        
        // One line per character, "3.txt\t3" for character 3, so the per-character files can be
        // located on restore.
        String prefs_list = "";

        // キャラ画面設定
        String voice_enabled = "";
        // Both lists accumulate over all characters, one "name\tchara_no" line per enabled item.
        String addon_enabled = "";
        for( String chara_no : chara_no_list ){
            // 設定情報を保存 ( key_value ファイル )
            A_Data.init_data( this, chara_no );

            // Table name is per character, e.g. character "3" reads voice_collection_3; each voice
            // name is itself the boolean key checked below.
            Cursor cur = mDb.query("voice_collection_"+chara_no, new String[] { "voice" }, null, null, null, null, null);
            cur.moveToFirst();
            while ( ! cur.isAfterLast() ) {
                String _vname = cur.getString( cur.getColumnIndex( "voice" ));
                boolean _flg = A_Data.loadBooleanData( this, _vname, false );
                if (_flg) voice_enabled += _vname + "\t" + chara_no + "\n";
                cur.moveToNext();
            }
            cur.close();

            // Null codes are filtered out; each code is checked under "addon_purchase_" + code,
            // e.g. code X under addon_purchase_X.
            Cursor cur0 = mDb.query("addon_"+chara_no, new String[] { "addon_code" }, "addon_code is not null ", null, null, null, null);
            cur0.moveToFirst();
            while ( ! cur0.isAfterLast() ) {
                String aco = cur0.getString( cur0.getColumnIndex( "addon_code" ));
                boolean flg = A_Data.loadBooleanData( this, "addon_purchase_"+aco, false );
                if (flg) addon_enabled += aco + "\t" + chara_no + "\n";
                cur0.moveToNext();
            }
            cur0.close();
            
            String _prefs = "";

            // Only keys starting with check_list_ or wakeup_ are copied from this file, and their
            // values must be Boolean or the cast throws.
            SharedPreferences chara_prefs = getSharedPreferences( chara_no, Activity.MODE_PRIVATE);
            Map<String, ?> _data = chara_prefs.getAll();
            for(Map.Entry<String, ?> _elm : _data.entrySet() ){
                String key = _elm.getKey();
                if ( key.startsWith("check_list_") ){
                    if( key != null && !key.equals("") ){
                        boolean bl = (Boolean) _elm.getValue();
                        _prefs += key + "\t" + (bl ? "true" : "false" ) + "\tBoolean\n";
                    }
                } else if( key.startsWith("wakeup_") ){
                    // wakeup_count はここでは対象外
                    if ( key.equals("wakeup_count") ) continue;
                    if( key != null && !key.equals("") ){
                        boolean bl = (Boolean) _elm.getValue();
                        _prefs += key + "\t" + (bl ? "true" : "false" ) + "\tBoolean\n";
                        // Each wakeup_ flag is also written under a stamp_day_ name, e.g. wakeup_5
                        // = true also yields stamp_day_5 = true.
                        _prefs += key.replace("wakeup_", "stamp_day_") + "\t" + (bl ? "true" : "false" ) + "\tBoolean\n";
                    }
                }
            }

            // 誕生日系
            boolean birthday_flg = A_Data.loadBooleanData( this, "birthday_flg", false );
            _prefs += "birthday_flg" + "\t" + (birthday_flg ? "true" : "false" ) + "\tBoolean\n";

            int birthday_year = A_Data.loadIntData( this, "birthday_year", 0 );
            _prefs += "birthday_year" + "\t" + birthday_year + "\tInteger\n";
            int birthday_count = A_Data.loadIntData( this, "birthday_count", 0 );
            _prefs += "birthday_count" + "\t" + birthday_count + "\tInteger\n";

            // The same count (default 1) is written as both wakeup_count and stamp_count.
            int wakeup_count = A_Data.loadIntData( this, "wakeup_count", 1 );
            _prefs += "wakeup_count" + "\t" + wakeup_count + "\tInteger\n";
            _prefs += "stamp_count" + "\t" + wakeup_count + "\tInteger\n";
            // Read from key "sleep_timer" but written under "sleep_time".
            _prefs += "sleep_time" + "\t" + A_Data.loadIntData( this, "sleep_timer", 1 ) + "\tInteger\n";

            boolean translation = A_Data.loadBooleanData( this, "translation", true );
            _prefs += "translation" + "\t" +(translation ? "true" : "false" ) + "\tBoolean\n";
            
            // ボリューム
            _prefs += "bgm_volume" + "\t" + A_Data.loadFloatData( this, "bgm_volume", 0.5f ) + "\tFloat\n";
            _prefs += "voice_volume" + "\t" + A_Data.loadFloatData( this, "voice_volume", 0.5f ) + "\tFloat\n";
            // どのBGMを使うか
            String[] default_bgm = {"bgm_02", "bgm_03", "bgm_06"};
            // The bound is the length of default_bgm (3). It writes use_bgm_0 to use_bgm_2.
            for( int i = 0; i < default_bgm.length; i++ ){
                _prefs += "use_bgm_"+i + "\t" + A_Data.loadStringData( this, "use_bgm_"+i, default_bgm[i]) + "\tString\n";
            }
            
            boolean voice_check_enabled = A_Data.loadBooleanData( this, "voice_check_enabled", true );
            // One stored flag is written under two names, voice_check_enabled and
            // sound_check_enabled.
            _prefs += "voice_check_enabled" + "\t" + (voice_check_enabled ? "true" : "false" ) + "\tBoolean\n";
            _prefs += "sound_check_enabled" + "\t" + (voice_check_enabled ? "true" : "false" ) + "\tBoolean\n";

            String prefs_page = chara_no +".txt";
            KZBackup.save_text_file( this, _prefs, prefs_page );
            // Recorded under g_file_path, so the zip step expects save_text_file to have written
            // it there.
            backup_files.add( g_file_path + prefs_page );
            prefs_list += prefs_page + "\t" + chara_no + "\n";   // 読み込み用
        }
        // Closed only after the loop, because every iteration queries mDb.
        mDb.close();

        // 個別アラーム設定情報
        String global_text = "";
        ArrayList<AlarmConfigItem> aci_list = new ArrayList<AlarmConfigItem>();
        // Alarm slots "0" through "4"; a slot for which get_enable_item returns null is left out
        // of both the text and the JSON.
        for( int i = 0; i < 5; i++ ){
            AlarmConfigItem aci = A_SituUtil.get_enable_item( this, ""+i);
            if ( aci != null) {
                // Keys embed the alarm index, e.g. index 2 gives "alarm_index_2_alarm_name".
                global_text += "alarm_index_"+aci.alarm_index   + "_alarm_index\t" + aci.alarm_index + "\tString\n";
                global_text += "alarm_index_"+aci.alarm_index   + "_chara_no\t" + aci.chara_no + "\tString\n";
                global_text += "alarm_index_"+aci.alarm_index   + "_alarm_name\t" + aci.alarm_name + "\tString\n";
                global_text += "alarm_index_"+aci.alarm_index   + "_alarm_onoff\t" + aci.alarm_onoff + "\tString\n";
                global_text += "alarm_index_"+aci.alarm_index   + "_alarm_time\t" + aci.alarm_time + "\tString\n";
                global_text += "alarm_index_"+aci.alarm_index   + "_alarm_pattern\t" + aci.alarm_pattern + "\tString\n";
                global_text += "alarm_index_"+aci.alarm_index   + "_snooze\t" + aci.snooze + "\tString\n";
                global_text += "alarm_index_"+aci.alarm_index   + "_alarm_volume\t" + aci.alarm_volume + "\tString\n";
                global_text += "alarm_index_"+aci.alarm_index   + "_vibration\t" + aci.vibration + "\tString\n";
                global_text += "alarm_index_"+aci.alarm_index   + "_alarm_message_0\t" + aci.alarm_message_0 + "\tString\n";
                global_text += "alarm_index_"+aci.alarm_index   + "_alarm_message_1\t" + aci.alarm_message_1 + "\tString\n";
                global_text += "alarm_index_"+aci.alarm_index   + "_alarm_message_2\t" + aci.alarm_message_2 + "\tString\n";
                global_text += "alarm_index_"+aci.alarm_index   + "_alarm_sound_0\t" + aci.alarm_sound_0 + "\tString\n";
                global_text += "alarm_index_"+aci.alarm_index   + "_alarm_sound_1\t" + aci.alarm_sound_1 + "\tString\n";
                global_text += "alarm_index_"+aci.alarm_index   + "_alarm_sound_2\t" + aci.alarm_sound_2 + "\tString\n";
                global_text += "alarm_index_"+aci.alarm_index   + "_alarm_image_0\t" + aci.alarm_image_0 + "\tString\n";
                global_text += "alarm_index_"+aci.alarm_index   + "_alarm_image_1\t" + aci.alarm_image_1 + "\tString\n";
                global_text += "alarm_index_"+aci.alarm_index   + "_alarm_image_2\t" + aci.alarm_image_2 + "\tString\n";
                global_text += "alarm_index_"+aci.alarm_index   + "_alarm_step\t" + aci.alarm_step + "\tString\n";
                global_text += "alarm_index_used_"+aci.alarm_index   + "\t" + (A_SituUtil.is_alarmconfig_used( this, aci.alarm_index ) ? "true" : "false" ) + "\tBoolean\n";

                // JSON 出力用に音量・オンオフを固定し、サウンド名に拡張子を付ける
                aci.alarm_volume = "50";
                aci.alarm_onoff = "0";
                if ( aci.alarm_sound_0 != null && ! aci.alarm_sound_0.equals("") ) {
                    aci.alarm_sound_0 += ".caf";
                }
                if ( aci.alarm_sound_1 != null && ! aci.alarm_sound_1.equals("") ) {
                    aci.alarm_sound_1 += ".caf";
                }
                if ( aci.alarm_sound_2 != null && ! aci.alarm_sound_2.equals("") ) {
                    aci.alarm_sound_2 += ".caf";
                }
                

                aci_list.add( aci );
            }
        }
        
        Gson gson = new Gson();
        // JSON array of the modified items; with no enabled alarms it is "[]".
        String alarm_setting = gson.toJson( aci_list );
        global_text += "alarm_setting" + "\t" + alarm_setting + "\tString\n";
    


        // 全体設定
        // 誕生日
        String birthday_month = A_Data.loadStringGData( this, "birthday_month", "0" );
        // Written only when the loaded value is non-null and non-empty; the default "0" is still
        // written.
        if ( birthday_month != null && ! birthday_month.equals("") ) global_text += "birthday_month" + "\t" + birthday_month + "\tString\n";
        String birthday_day   = A_Data.loadStringGData( this, "birthday_day", "0" );
        if ( birthday_day != null && ! birthday_day.equals("") )  global_text += "birthday_day" + "\t" + birthday_day + "\tString\n";

        boolean tutrial_onoff = A_Data.loadBooleanDataGB( this, "tutrial_onoff", false );
        global_text += "tutrial_onoff" + "\t" + (tutrial_onoff ? "true" : "false" ) + "\tBoolean\n";
        // One flag is written under two names, tutrial_onoff and tutrial; hour24/hour_24 below
        // follow the same pattern.
        global_text += "tutrial" + "\t" + (tutrial_onoff ? "true" : "false" ) + "\tBoolean\n";

        boolean hour24 = A_Data.loadBooleanDataGB( this, "hour24", true );
        global_text += "hour24" + "\t" + (hour24 ? "true" : "false" ) + "\tBoolean\n";
        global_text += "hour_24" + "\t" + (hour24 ? "true" : "false" ) + "\tBoolean\n";

        // 所持coin数
        global_text += "coins" + "\t" + A_Data.loadIntGData( this, "coins", 0 ) + "\tInteger\n";


        // ファイル生成
        // 設定が含まれるキャラ名
        KZBackup.save_text_file(this, prefs_list, "prefs_list.txt");
        // プラットフォーム識別
        KZBackup.save_text_file(this, "android", "setting_file.txt");
        // 通常ボイス一覧
        KZBackup.save_text_file(this, voice_enabled, "voice_enabled.txt");
        // アドオンコード一覧
        KZBackup.save_text_file(this, addon_enabled, "addon_enabled.txt");
        // アラーム全体設定
        KZBackup.save_text_file(this, global_text, "global.txt");

        backup_files.add( g_file_path + "setting_file.txt" );
        backup_files.add( g_file_path + "voice_enabled.txt" );
        backup_files.add( g_file_path + "addon_enabled.txt" );
        backup_files.add( g_file_path + "prefs_list.txt" );
        backup_files.add( g_file_path + "global.txt" );
        
        try {
            // The old archive is removed first so no earlier content is reused; the delete result
            // is ignored.
            new File(file_path).delete();
            // The password is lowercased with Locale.US so the result does not depend on the
            // device locale, e.g. "AbC" becomes "abc"; a failure is only printed and make_data
            // returns normally.
            KZBackup.zip(backup_files, file_path, local_password.toLowerCase(Locale.US), "UTF8");
        } catch (IOException e) { // zip4j 2: ZipException is an IOException
            e.printStackTrace();
        }
    }

    public void push_return(View v){
        push_return();
    }
    public void push_return(){
        finish();
    }

    /**
	 * ダイアログ系
	 */
    private void success_alert(){
    	Map<String, String> _params = new HashMap<String, String>();
    	_params.put("type", "0.5" );
    	_params.put("message_text_align", "center" );
        g_dialog = new A_DialogAlert( KZBackupController.this );
        
        g_dialog.dialog_message(
        		KZBackupController.this,
        		getString(R.string.attention),
        		getString(R.string.data_backup_success),
        		getString(R.string.ok),
        		null,
        		new View.OnClickListener() {
					public void onClick(View v) {
						g_dialog.dismiss();
						push_return();
					}
				},
        		null,
        		_params );
    }
	
	// zip ファイルのアップロード
	public JSONObject uploadZIP(String file_path, String filename, String myid, String myhash){
		// okhttp
		JSONObject json = null;
		try{
			File _up_file = new File( file_path );
			RequestBody requestBody = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart( "command", "upload")
			.addFormDataPart( "folder", g_send_file_name )
			.addFormDataPart( "user_login", myid )
			.addFormDataPart( "user_token", myhash )
			.addFormDataPart("upload_file", filename, RequestBody.create( MediaType.parse("application/x-gzip"), _up_file ) )
			.build();

			Request request = new Request.Builder().url( A_Util.server_url(UPLOAD_URL) ).post( requestBody ).build();
			OkHttpClient httpClient = new OkHttpClient();
			// A synchronous call; it must run off the UI thread, as UploadTask does.
			Response response = httpClient.newCall(request).execute();
			// A body that is not valid JSON raises JSONException in the next line, which the
			// generic catch turns into a null result.
			String _json_str = response.body().string();
			json = new JSONObject( _json_str );
		}
		catch (UnknownHostException e) {
			//ネットがつながってないときの処理
		}catch (UnsupportedEncodingException e) {
			//文字コード
		}catch(Exception e){
			//通信エラーの場合
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 戻るキーの処理
	 */
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back-key down events are consumed so the user cannot leave during the backup; all other
		// events go to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
