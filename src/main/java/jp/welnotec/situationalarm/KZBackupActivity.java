/*
 * Moves the app's user data between devices through a server, in both directions. Sending asks
 * KZBackup for an identifier, checks a stored backup time, writes category, voice, add-on and
 * global settings as tab-separated text files, zips them with a password and uploads the archive.
 * The identifier's base32 form is shown as two codes: the first 18 characters, and 8 more that
 * also serve as the password. Receiving takes both codes back, downloads and unzips the archive,
 * then restore_data writes the values into per-type and global preferences and reschedules alarms.
 * Network work runs in AsyncTask doInBackground, while onPostExecute shows dialogs and hides the
 * "front" busy overlay.
 */
package jp.welnotec.situationalarm;

import KozoUtil.KZBackup;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.lingala.zip4j.exception.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

public class KZBackupActivity extends Activity {

    /**
     * Holds the dialog shown most recently. Each alert method replaces it, and the button
     * listeners dismiss whatever this field holds at click time.
     */
    private A_DialogAlert g_dialog;

    /**
     * Internal files directory with a trailing slash. Every local file name is appended to it, so
     * nothing that reads it may run before onCreate sets it.
     */
    private String g_file_path;

    /**
     * Base name for the local archive (this name plus ".dat"). It is also the file name argument
     * passed to every KZBackup server call.
     */
    private String g_send_file_name = "situkare";

    /**
     * Set in do_send_data just before the upload starts. It stays null until then, and
     * remove_cancel_data reuses it when the user cancels.
     */
    private String g_uuid = null;

    /**
     * Lowercased second code from the last send. It is the archive password, and
     * remove_cancel_data sends it to the server again.
     */
    private String g_password = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kzbackup_layout);

        // Concatenating the File returned by getFilesDir uses its path string.
        g_file_path = this.getFilesDir() + "/";

        // The busy overlay starts hidden and is shown only while a server request is running.
        front_end_appear(false);
    }

    public void on_click_send(View v) {
        // Shows the overlay before the identifier request starts. It is hidden again when any of
        // the dialog methods runs.
        front_end_appear(true);

        init_send_data();
    }

    /**
     * GONE rather than INVISIBLE, so the overlay takes no layout space. It looks up R.id.front in
     * whatever layout is current, so every layout set by this activity must contain that view.
     */
    private void front_end_appear(boolean visible) {
        int visibility;
        if (visible) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        findViewById(R.id.front).setVisibility(visibility);
    }

    public void on_click_recieve(View v) {

        // Replaces the whole screen with the code-entry layout. The buttons exist only after this
        // call, so their listeners are attached here in code.
        setContentView(R.layout.kzbackup_pass_layout);
        front_end_appear(false);

        Button btn_input = (Button) findViewById(R.id.input_button);
        Button btn_cancel = (Button) findViewById(R.id.cancel_button);

        btn_input.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                on_click_input();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                on_click_cancel();
            }
        });
    }

    /**
     * Fetches the identifier and the server times off the UI thread. The argument passed to
     * execute is never read.
     */
    private void init_send_data() {

        new AsyncTask<String, Void, HashMap<String, String>>() {
            @Override
            protected HashMap<String, String> doInBackground(String... params) {
                JSONObject uuid_result = KZBackup.get_uuid();
                HashMap<String, String> ret = new HashMap<String, String>();
                // A null response, or a missing uuid, time or backup_time key, yields status
                // "failed". Success requires all three keys.
                if (uuid_result == null) {
                    ret.put("status", "failed");
                } else {
                    try {
                        String uuid = uuid_result.getString("uuid");
                        String time = uuid_result.getString("time");
                        String backup_time = uuid_result.getString("backup_time");
                        ret.put("uuid", uuid);
                        ret.put("time", time);
                        ret.put("backup_time", backup_time);
                        ret.put("status", "success");
                    } catch (JSONException e) {
                        ret.put("status", "failed");
                        e.printStackTrace();
                    }
                }
                return ret;
            }

            @Override
            protected void onPostExecute(HashMap<String, String> result) {
                // onPostExecute already runs on the UI thread, so runOnUiThread executes the alert
                // at once.
                if (result.get("status").equals("failed")) {
                    KZBackupActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            KZBackupActivity.this.alert(getString(R.string.data_transfer_first_data));
                        }
                    });
                } else {
                    // The map passed on holds uuid, time and backup_time as strings.
                    KZBackupActivity.this.do_send_data(result);
                }
            }
        }.execute("async_convert");
    }

    /**
     * Blocks a resend while the stored backup_time is later than the server time. For example,
     * stored "1000" and time 900 give 100 > 0, so the limit alert shows and nothing is uploaded.
     * With nothing stored the default "0" is used, so any positive time passes.
     */
    private void do_send_data(HashMap<String, String> uuid_data) {
        String uuid = uuid_data.get("uuid");
        double time = Double.parseDouble("" + uuid_data.get("time"));
        // The server's backup_time is parked under a temporary key. upload_alert copies it to
        // "backup_time" only when the user confirms, so a cancelled send leaves the limit
        // unchanged.
        A_Data.saveStringGData(this, "backup_time_tmp", uuid_data.get("backup_time"));
        if (Double.parseDouble(A_Data.loadStringGData(this, "backup_time", "0")) - time > 0) {
            alert(getString(R.string.data_transfer_limit48));
            return;
        }

        A_DB.close_db();

        // The base32 identifier is split at index 18. Characters 0 to 17 form the first code and
        // 18 to 25 the 8-character second code. substring throws if the string is shorter than 26.
        final String transer_number_print_1 = KZBackup.uuidToBase32(uuid).substring(0, 18);
        final String transer_number_print_2 = KZBackup.uuidToBase32(uuid).substring(18, 26);

        g_uuid = uuid;
        // on_click_input lowercases the typed second code the same way, so the two passwords
        // match.
        g_password = transer_number_print_2.toLowerCase(Locale.US);
        // make_data runs synchronously on the UI thread, so the archive is finished before the
        // upload task reads it.
        make_data(transer_number_print_2);
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String str_ret = "failed";
                // The archive is uploaded with the lowercased second code. A null response or a
                // missing status key leaves the result "failed".
                JSONObject ret = KZBackup.uploadZIP(g_file_path + g_send_file_name + ".dat", g_send_file_name, uuid, transer_number_print_2.toLowerCase(Locale.US));
                if (ret == null) {
                } else {
                    try {
                        str_ret = ret.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return str_ret;
            }

            @Override
            protected void onPostExecute(String result) {
                // Only the exact status "success" shows the codes. Anything else, including
                // "failed", shows the upload error.
                if (result.equals("success")) {
                    upload_alert(transer_number_print_1, transer_number_print_2);
                } else {
                    alert(getString(R.string.data_transfer_not_upload));
                }
            }
        }.execute("async_convert");
    }

    /**
     * The message resource holds the placeholders ####1 and ####2, which are replaced by the two
     * codes.
     */
    private void upload_alert(String uuid1, String uuid2) {
        front_end_appear(false);
        Map<String, String> button_status_map = new HashMap<String, String>();
        button_status_map.put("type", "1.2");
        button_status_map.put("message_text_align", "center_vertical");

        g_dialog = new A_DialogAlert(this);
        g_dialog.dialog_message(this,
                getString(R.string.attention),
                getString(R.string.data_transfer_transfer).replace("####1", uuid1).replace("####2", uuid2),
                getString(R.string.data_transfer_complete),
                getString(R.string.data_transfer_cancel),
                new View.OnClickListener() {
                    public void onClick(View v) {
                        g_dialog.dismiss();
                        // Confirming commits the parked server time. do_send_data compares against
                        // it on the next send.
                        A_Data.saveStringGData(KZBackupActivity.this, "backup_time", A_Data.loadStringGData(KZBackupActivity.this, "backup_time_tmp", "0"));
                    }
                },
                new View.OnClickListener() {
                    public void onClick(View v) {
                        g_dialog.dismiss();
                        // Cancelling skips that commit and tells the server through
                        // remove_cancel_data.
                        remove_cancel_data();
                    }
                },
                button_status_map);
    }

    /**
     * Sends complete_download with the identifier and password from the last send. This is the
     * same call dl_complete makes after a successful receive. The returned status is not used by
     * onPostExecute.
     */
    private void remove_cancel_data() {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String str_ret = "failed";
                JSONObject ret = KZBackup.complete_download(g_send_file_name, g_uuid, g_password);
                if (ret == null) {
                } else {
                    try {
                        str_ret = ret.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return str_ret;
            }

            @Override
            protected void onPostExecute(String result) {
            }
        }.execute("async_convert");
    }

    /**
     * One-button dialog. It hides the overlay first, and its only listener dismisses the dialog.
     */
    private void alert(final String msg) {
        front_end_appear(false);
        Map<String, String> button_status_map = new HashMap<String, String>();
        button_status_map.put("type", "0.5");
        button_status_map.put("message_text_align", "center_vertical");

        g_dialog = new A_DialogAlert(this);
        g_dialog.dialog_message(this,
                getString(R.string.attention),
                msg,
                getString(R.string.yes),
                null,
                new View.OnClickListener() {
                    public void onClick(View v) {
                        g_dialog.dismiss();
                    }
                },
                null,
                button_status_map);
    }

    /**
     * 送信するファイルを作成
     */
    public void make_data(String transfer_number_print_2) {
        // This is the same path the upload task reads, so both must stay in sync.
        String zip_file_name = g_file_path + g_send_file_name + ".dat";

        // Collects the absolute path of every text file that goes into the archive.
        ArrayList<String> backup_useful_data_txt = new ArrayList<String>();

        A_DB.check_db(this);
        ArrayList<String> addon_type = new ArrayList<String>();
        SQLiteDatabase a_db = A_DB.mDbHelper.getWritableDatabase();
        // Each addon_type row names one category. Every step below, and the per-type text file, is
        // repeated for each category. On an empty cursor, isAfterLast is true right after
        // moveToFirst, so the loop body never runs.
        Cursor cur = a_db.query("addon_category", new String[]{"addon_type"}, null, null, null, null, null);
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            addon_type.add(cur.getString(cur.getColumnIndex("addon_type")));
            cur.moveToNext();
        }
        cur.close();

        //全部の声や機能を見て保存フラグの付いてるものをテキストファイルとして書き出す
        String prefs_list = "";
        // voice_list and addon_list hold "key\ttype\n" lines. restore_data reads them back as
        // pairs of tokens, stepping by two.
        String voice_list = "";
        String addon_list = "";
        for (String type : addon_type) {
            A_Data.init_data(this, type);//prefsの初期化
            //全部の声情報を検索し、保存フラグの付いてるものをテキストファイルとして書き出す
            Cursor cursor = a_db.query("voice_collection_" + type, new String[]{"voice"}, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String voice_key = cursor.getString(cursor.getColumnIndex("voice"));
                if (A_Data.loadBooleanData(this, voice_key, false)) {
                    // Example: voice "v01" flagged in category "x" adds the line "v01\tx\n".
                    voice_list += voice_key + "\t" + type + "\n";
                }
                cursor.moveToNext();
            }
            cursor.close();
            //全部のアドオン情報を検索し、保存フラグの付いてるものをテキストファイルとして書き出す
            Cursor addon_cursor = a_db.query("addon_" + type, new String[]{"addon_code"}, "addon_code is not null ", null, null, null, null);
            addon_cursor.moveToFirst();
            while (!addon_cursor.isAfterLast()) {
                String addon_key = addon_cursor.getString(addon_cursor.getColumnIndex("addon_code"));
                // The purchase flag key is "addon_purchase_" plus the code. restore_data writes
                // the same key back as true.
                if (A_Data.loadBooleanData(this, "addon_purchase_" + addon_key, false)) {
                    addon_list += addon_key + "\t" + type + "\n";
                }
                addon_cursor.moveToNext();
            }
            addon_cursor.close();

            //全部のprefsの該当項目を取り出し、テキストとして書き出す
            String prefs_text = "";
            // Reads the raw map of the SharedPreferences file named after the category. Only keys
            // with the check_list_ or wakeup_ prefix are copied from it.
            Map<String, ?> prefs = this.getSharedPreferences(type, Activity.MODE_PRIVATE).getAll();
            for (Map.Entry<String, ?> entry : prefs.entrySet()) {
                String key = entry.getKey();

                //選択状態の復帰（check_list_####）
                if (key.startsWith("check_list_")) {
                    if (key == null || key.equals("")) continue;
                    // Values under these prefixes must be booleans. The cast throws
                    // ClassCastException otherwise.
                    boolean val = (boolean) entry.getValue();
                    // Every line has three tab-separated fields: key, value and kind.
                    // restore_prefs reads them as triples and dispatches on the kind.
                    prefs_text = prefs_text + key + "\t" + (val ? "true" : "false") + "\tBoolean\n";
                }

                //スタンプ状態の復帰（wakeup_###, stamp_day_###）
                else if (key.startsWith("wakeup_")) {
                    //カウント類・空
                    if (key == null || key.equals("") || key.equals("wakeup_count")) continue;
                    boolean val = (boolean) entry.getValue();
                    prefs_text = prefs_text + key + "\t" + (val ? "true" : "false") + "\tBoolean\n";
                    // Each wakeup_ flag is written twice, the second time under the stamp_day_
                    // name. For example, "wakeup_12" true also yields
                    // "stamp_day_12\ttrue\tBoolean".
                    prefs_text = prefs_text + key.replace("wakeup_", "stamp_day_") + "\t" + (val ? "true" : "false") + "\tBoolean\n";
                }
            }
            //全ての項目に生年月日等の項目を添えておく。
            boolean birthday_flg = A_Data.loadBooleanData(this, "birthday_flg", false);
            prefs_text = prefs_text + "birthday_flg" + "\t" + (birthday_flg ? "true" : "false") + "\tBoolean\n";
            prefs_text = prefs_text + "birthday_year" + "\t" + A_Data.loadIntData(this, "birthday_year", 0) + "\tInteger\n";
            prefs_text = prefs_text + "birthday_count" + "\t" + A_Data.loadIntData(this, "birthday_count", 0) + "\tInteger\n";
            // Here the text file's key names differ from the names read: stamp_count is filled
            // from wakeup_count, and sleep_time from sleep_timer.
            prefs_text = prefs_text + "wakeup_count" + "\t" + A_Data.loadIntData(this, "wakeup_count", 1) + "\tInteger\n";
            prefs_text = prefs_text + "stamp_count" + "\t" + A_Data.loadIntData(this, "wakeup_count", 1) + "\tInteger\n";
            prefs_text = prefs_text + "sleep_time" + "\t" + A_Data.loadIntData(this, "sleep_timer", 1) + "\tInteger\n";

            //全ての項目に翻訳の項目を添えておく。
            boolean translation = A_Data.loadBooleanData(this, "translation", true);
            prefs_text = prefs_text + "translation" + "\t" + (translation ? "true" : "false") + "\tBoolean\n";

            //全ての項目に音関連の項目を添えておく。
            prefs_text = prefs_text + "bgm_volume" + "\t" + A_Data.loadFloatData(this, "bgm_volume", 0.5f) + "\tFloat\n";
            prefs_text = prefs_text + "voice_volume" + "\t" + A_Data.loadFloatData(this, "voice_volume", 0.5f) + "\tFloat\n";
            // These are the defaults for use_bgm_0 to use_bgm_2 when unset. The loop bound of 3
            // matches the array length.
            String default_bgm[] = {"bgm_02", "bgm_03", "bgm_06"};
            for (int ss = 0; ss < 3; ss++) {
                prefs_text = prefs_text + "use_bgm_" + ss + "\t" + A_Data.loadStringData(this, "use_bgm_" + ss, default_bgm[ss]) + "\tString\n";
            }

            //声・音チェックの設定を保存。
            boolean voice_check_enabled = A_Data.loadBooleanData(this, "voice_check_enabled", true);
            prefs_text = prefs_text + "voice_check_enabled" + "\t" + (voice_check_enabled ? "true" : "false") + "\tBoolean\n";
            prefs_text = prefs_text + "sound_check_enabled" + "\t" + (voice_check_enabled ? "true" : "false") + "\tBoolean\n";

            // The zip list entry below is built from g_file_path and the same name, so both must
            // refer to the one file.
            KZBackup.save_text_file(this, prefs_text, type + ".txt");
            backup_useful_data_txt.add(g_file_path + type + ".txt");
            // Example: category "x" adds "x.txt\tx". restore_data then calls restore_prefs("x",
            // "x.txt").
            prefs_list = prefs_list + type + ".txt" + "\t" + type + "\n";
        }
        a_db.close();

        //ここでグローバル側の情報(std_prefs)を書き出し、アラーム設定を保存する
        ArrayList<AlarmConfigItem> array_data = new ArrayList<AlarmConfigItem>();
        String std_prefs_text = "";

        // Alarm slots "0" to "4" are checked. get_enable_item returning null skips a slot.
        for (int aa = 0; aa < 5; aa++) {
            AlarmConfigItem item = A_SituUtil.get_enable_item(this, "" + aa);
            if (item != null) {

                //アラーム関連
                std_prefs_text = std_prefs_text + "alarm_index_" + item.alarm_index + "_alarm_index" + "\t" + item.alarm_index + "\tString\n";
                std_prefs_text = std_prefs_text + "alarm_index_" + item.alarm_index + "_chara_no" + "\t" + item.chara_no + "\tString\n";
                std_prefs_text = std_prefs_text + "alarm_index_" + item.alarm_index + "_alarm_name" + "\t" + item.alarm_name + "\tString\n";
                std_prefs_text = std_prefs_text + "alarm_index_" + item.alarm_index + "_alarm_onoff" + "\t" + item.alarm_onoff + "\tString\n";
                std_prefs_text = std_prefs_text + "alarm_index_" + item.alarm_index + "_alarm_time" + "\t" + item.alarm_time + "\tString\n";
                std_prefs_text = std_prefs_text + "alarm_index_" + item.alarm_index + "_alarm_pattern" + "\t" + item.alarm_pattern + "\tString\n";
                std_prefs_text = std_prefs_text + "alarm_index_" + item.alarm_index + "_snooze" + "\t" + item.snooze + "\tString\n";
                std_prefs_text = std_prefs_text + "alarm_index_" + item.alarm_index + "_alarm_volume" + "\t" + item.alarm_volume + "\tString\n";
                std_prefs_text = std_prefs_text + "alarm_index_" + item.alarm_index + "_vibration" + "\t" + item.vibration + "\tString\n";
                std_prefs_text = std_prefs_text + "alarm_index_" + item.alarm_index + "_alarm_message_0" + "\t" + item.alarm_message_0 + "\tString\n";
                std_prefs_text = std_prefs_text + "alarm_index_" + item.alarm_index + "_alarm_message_1" + "\t" + item.alarm_message_1 + "\tString\n";
                std_prefs_text = std_prefs_text + "alarm_index_" + item.alarm_index + "_alarm_message_2" + "\t" + item.alarm_message_2 + "\tString\n";
                std_prefs_text = std_prefs_text + "alarm_index_" + item.alarm_index + "_alarm_sound_0" + "\t" + item.alarm_sound_0 + "\tString\n";
                std_prefs_text = std_prefs_text + "alarm_index_" + item.alarm_index + "_alarm_sound_1" + "\t" + item.alarm_sound_1 + "\tString\n";
                std_prefs_text = std_prefs_text + "alarm_index_" + item.alarm_index + "_alarm_sound_2" + "\t" + item.alarm_sound_2 + "\tString\n";
                std_prefs_text = std_prefs_text + "alarm_index_" + item.alarm_index + "_alarm_image_0" + "\t" + item.alarm_image_0 + "\tString\n";
                std_prefs_text = std_prefs_text + "alarm_index_" + item.alarm_index + "_alarm_image_1" + "\t" + item.alarm_image_1 + "\tString\n";
                std_prefs_text = std_prefs_text + "alarm_index_" + item.alarm_index + "_alarm_image_2" + "\t" + item.alarm_image_2 + "\tString\n";
                std_prefs_text = std_prefs_text + "alarm_index_" + item.alarm_index + "_alarm_step" + "\t" + item.alarm_step + "\tString\n";

                //アラームの使用状態
                std_prefs_text = std_prefs_text + "alarm_index_used_" + item.alarm_index + "\t" + (A_SituUtil.is_alarmconfig_used(this, item.alarm_index) ? "true" : "false") + "\tBoolean\n";

                //Gson用に音量とオンオフを初期値にし、音声ファイル名に拡張子を付ける
                item.alarm_volume = "50";
                item.alarm_onoff = "0";
                if (item.alarm_sound_0 != null && !item.alarm_sound_0.equals(""))
                    item.alarm_sound_0 = item.alarm_sound_0 + ".caf";
                if (item.alarm_sound_1 != null && !item.alarm_sound_1.equals(""))
                    item.alarm_sound_1 = item.alarm_sound_1 + ".caf";
                if (item.alarm_sound_2 != null && !item.alarm_sound_2.equals(""))
                    item.alarm_sound_2 = item.alarm_sound_2 + ".caf";

                array_data.add(item);
            }
        }
        // Gson's compact output escapes tabs and newlines inside strings, so the whole array fits
        // in the value field of one tab-separated line.
        String alarm_setting = new Gson().toJson(array_data);
        std_prefs_text = std_prefs_text + "alarm_setting" + "\t" + alarm_setting + "\tString\n";
        //以上、アラーム関連

        //ここでグローバル側の情報を色々追加。
        String birthday_month = A_Data.loadStringGData(this, "birthday_month", "0");
        // Written only when non-empty. The default "0" is written when nothing is stored.
        if (birthday_month != null && !birthday_month.equals(""))
            std_prefs_text = std_prefs_text + "birthday_month" + "\t" + birthday_month + "\tString\n";
        String birthday_day = A_Data.loadStringGData(this, "birthday_day", "0");
        if (birthday_day != null && !birthday_day.equals(""))
            std_prefs_text = std_prefs_text + "birthday_day" + "\t" + birthday_day + "\tString\n";
        boolean tutrial_onoff = A_Data.loadBooleanDataGB(this, "tutrial_onoff", false);
        // Both tutrial_onoff and hour24 are written under two key names with the same value.
        std_prefs_text = std_prefs_text + "tutrial_onoff" + "\t" + (tutrial_onoff ? "true" : "false") + "\tBoolean\n";
        std_prefs_text = std_prefs_text + "tutrial" + "\t" + (tutrial_onoff ? "true" : "false") + "\tBoolean\n";
        boolean hour24 = A_Data.loadBooleanDataGB(this, "hour24", true);
        std_prefs_text = std_prefs_text + "hour24" + "\t" + (hour24 ? "true" : "false") + "\tBoolean\n";
        std_prefs_text = std_prefs_text + "hour_24" + "\t" + (hour24 ? "true" : "false") + "\tBoolean\n";
        std_prefs_text = std_prefs_text + "coins" + "\t" + A_Data.loadIntGData(this, "coins", 0) + "\tInteger\n";

        //ここからstd_prefsとして書き出す。
        KZBackup.save_text_file(this, prefs_list, "prefs_list.txt");
        // The marker "android" is the first entry. restore_global rescales alarm volumes only when
        // this first entry is "ios".
        KZBackup.save_text_file(this, "android", "setting_file.txt");
        KZBackup.save_text_file(this, voice_list, "voice_enabled.txt");
        KZBackup.save_text_file(this, addon_list, "addon_enabled.txt");
        KZBackup.save_text_file(this, std_prefs_text, "global.txt");

        // The category files were added inside the loop. These five complete the archive contents.
        backup_useful_data_txt.add(g_file_path + "setting_file.txt");
        backup_useful_data_txt.add(g_file_path + "voice_enabled.txt");
        backup_useful_data_txt.add(g_file_path + "addon_enabled.txt");
        backup_useful_data_txt.add(g_file_path + "prefs_list.txt");
        backup_useful_data_txt.add(g_file_path + "global.txt");

        try {
            File del_file = new File(zip_file_name);
            // Removes any archive left from an earlier run before KZBackup.zip writes the new one.
            del_file.delete();

            // The password is the lowercased second code. Zip exceptions are only printed, and
            // do_send_data still starts the upload afterwards.
            KZBackup.zip(backup_useful_data_txt, zip_file_name, transfer_number_print_2.toLowerCase(Locale.US), "UTF8");
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void on_click_input() {
        EditText ed_uuid1 = (EditText) findViewById(R.id.secret_id);
        EditText ed_uuid2 = (EditText) findViewById(R.id.password);
        String uuid1 = ed_uuid1.getText().toString();
        String uuid2 = ed_uuid2.getText().toString();

        // Rejects codes shorter than 18 and 8 characters. The combined text is uppercased before
        // matching, so lowercase input passes if it uses only A to Z and 2 to 7. For example,
        // "ABC" fails the length check. Longer input is not rejected here.
        if (uuid1.length() < 18 || uuid2.length() < 8) {
            alert(getString(R.string.data_transfer_expired));
            return;
        }
        if (!(uuid1 + uuid2).toUpperCase(Locale.US).matches("^[ABCDEFGHIJKLMNOPQRSTUVWXYZ234567]+$")) {
            alert(getString(R.string.data_transfer_expired));
            return;
        }

        // The two typed codes are joined back into the base32 string that do_send_data split at
        // index 18, then decoded to the identifier.
        final String uuid = KZBackup.uuidFromBase32(uuid1 + uuid2.toLowerCase(Locale.US));
        final String password = uuid2.toLowerCase(Locale.US);
        do_get_data(uuid, password);
    }

    private void on_click_cancel() {
        setContentView(R.layout.kzbackup_layout);
        // Rebuilds the main layout, since on_click_recieve replaced it, and hides its overlay.
        front_end_appear(false);
    }

    private void do_get_data(final String uuid, final String password) {
        front_end_appear(true);

        // Deletes any local archive first, so a failed download cannot leave an old file to unzip.
        File del_file = new File(g_file_path + g_send_file_name + ".dat");
        del_file.delete();
        A_DB.close_db();

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String str_ret = "failed";
                // A null response maps to "file_not_found", which shows the wrong-code message.
                // Otherwise the server's status and download path are read.
                JSONObject ret = KZBackup.check_download(g_send_file_name, uuid, password);
                if (ret == null) {
                    str_ret = "file_not_found";
                } else {
                    try {
                        str_ret = ret.getString("status");

                        String path = ret.getString("path");

                        if (str_ret.equals("success")) {
                            // Downloads to the same .dat path, then unzips into the files
                            // directory, replacing the text files that restore_data reads.
                            // Restoring therefore runs on this background thread.
                            if (KZBackup.start_download(g_file_path + g_send_file_name + ".dat", path)) {
                                String zipFile = g_file_path + g_send_file_name + ".dat";
                                String destDir = g_file_path;
                                try {
                                    KZBackup.unzip(zipFile, destDir, password);
//ZIPはパスワード式
                                    restore_data();
                                } catch (ZipException e) {
                                    e.printStackTrace();
                                    return "failed";
                                }
                            } else {
                                // A failed download returns "failed", which leads to the download
                                // error alert.
                                return "failed";
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return str_ret;
            }

            @Override
            protected void onPostExecute(String result) {
                // Three outcomes: success confirms with the server; file_not_found and every other
                // status each show their own alert.
                if (result.equals("success")) {
                    dl_complete(uuid, password);
                } else if (result.equals("file_not_found")) {
                    alert(getString(R.string.data_transfer_not_find_pass));
                } else {
                    alert(getString(R.string.data_transfer_not_download));
                }
            }
        }.execute("async_convert");
    }

    /**
     * Reads the text files just unzipped, in order: voices, add-ons, per-category prefs, then
     * global settings last.
     */
    private void restore_data() {
        //必要な項目を復活（声情報）
        String[] voice_enabled_arr = KZBackup.load_text_arr(this, "voice_enabled.txt");
        if (voice_enabled_arr != null) {
            // Tokens are read as pairs, and length / 2 drops a trailing unpaired token. For
            // example, 5 tokens give 2 pairs.
            for (int aa = 0; aa < voice_enabled_arr.length / 2; aa++) {
                String voice = voice_enabled_arr[aa * 2];
                String type = voice_enabled_arr[aa * 2 + 1];
                if (type == null) continue;
                // init_data is called with the pair's category before each save, the same order
                // make_data used when reading.
                A_Data.init_data(this, type);

                if (voice != null)
                    A_Data.saveBooleanData(this, voice, true);
            }
        }

        //アドオン情報
        String[] enable_addon_name = KZBackup.load_text_arr(this, "addon_enabled.txt");
        if (enable_addon_name != null) {
            for (int ss = 0; ss < enable_addon_name.length / 2; ss++) {
                String addon = enable_addon_name[ss * 2];
                String type = enable_addon_name[ss * 2 + 1];
                if (type == null) continue;
                A_Data.init_data(this, type);
                if (addon != null)
                    A_Data.saveBooleanData(this, "addon_purchase_" + addon, true);
            }
        }

        //カテゴリ毎のprefsを復活させる。
        String[] category_name_list = KZBackup.load_text_arr(this, "prefs_list.txt");
        if (category_name_list != null) {
            for (int ss = 0; ss < category_name_list.length / 2; ss++) {
                String category_txt = category_name_list[ss * 2];
                String type = category_name_list[ss * 2 + 1];
                // Pairs with an empty file name or a null category are skipped.
                if (type == null || category_txt == null || category_txt.equals("")) continue;
                restore_prefs(type, category_txt);
            }
        }

        //ここでグローバル側の情報を復活させる。
        restore_global("global.txt");
    }

    /**
     * Loads one category file as key, value, kind triples and writes each into that category's
     * preferences. A missing file or a null token array returns without changing anything.
     */
    private void restore_prefs(String type, String filename) {
        File file = new File(this.getFilesDir().getPath() + "/" + filename);
        if (!file.exists()) {
            Log.v("Comment", "filenotfound");
            return;
        } //ファイルが無い
        String[] data_arr = KZBackup.getdata(new File(this.getFilesDir().getPath() + "/" + filename));
        if (data_arr == null) {
            Log.v("Comment", "fileempty");
            return;
        } //空ファイル
        A_Data.init_data(this, type);//prefsの初期化

        // Example: tokens "wakeup_3", "true", "Boolean" call saveBooleanData("wakeup_3", true). A
        // kind not listed below is skipped without a message.
        for (int ss = 0; ss < data_arr.length / 3; ss++) {
            String key = data_arr[ss * 3];
            String value = data_arr[ss * 3 + 1];
            String kind = data_arr[ss * 3 + 2];

            if (value == null || key == null || key.equals("") || kind.equals("")) continue;
            Log.v("Comment", type + "   key:" + key + "   value:" + value + "    type:" + kind);
            if (kind.equals("String")) {
                A_Data.saveStringData(this, key, value);
            } else if (kind.equals("Boolean")) {
                // Only the exact text "true" stores true; any other value stores false.
                A_Data.saveBooleanData(this, key, value.equals("true"));
            } else if (kind.equals("Integer")) {
                // Integer and Float values are parsed here, so their text must be a plain number.
                A_Data.saveIntData(this, key, Integer.parseInt(value));
            } else if (kind.equals("Float")) {
                A_Data.saveFloatData(this, key, Float.parseFloat(value));
            }
        }
    }

    //iOSのデータではアラーム音量が百分率なので、端末の最大音量に合わせて換算する。
    private void restore_global(String filename) {
        File file = new File(this.getFilesDir().getPath() + "/" + filename);
        if (!file.exists()) return;  //ファイルが無い
        String[] data_arr = KZBackup.getdata(new File(this.getFilesDir().getPath() + "/" + filename));
        if (data_arr == null) return;  //空ファイル

        // Triples are handled the same way as in restore_prefs, but written with the global G/GB
        // storage methods.
        for (int ss = 0; ss < data_arr.length / 3; ss++) {
            String key = data_arr[ss * 3];
            String value = data_arr[ss * 3 + 1];
            String kind = data_arr[ss * 3 + 2];

            if (value == null || key == null || key.equals("") || kind.equals("")) continue;
            Log.v("Comment", "key:" + key + "   value:" + value + "    type:" + kind);

            if (key.startsWith("alarm_index_0_alarm_volume") || key.startsWith("alarm_index_1_alarm_volume") || key.startsWith("alarm_index_2_alarm_volume") || key.startsWith("alarm_index_3_alarm_volume") || key.startsWith("alarm_index_4_alarm_volume")) {
                // setting_file.txt is reloaded for each volume key. Its first token decides the
                // source platform, and a file written by make_data starts with "android".
                String[] setting_file = KZBackup.load_text_arr(this, "setting_file.txt");
                if (setting_file != null && setting_file[0].equals("ios")) {
                    float per_val = Float.parseFloat(value);
                    float max_val = Assist_Alarm_Util.get_alarm_max_volume(this);
                    // Example: value "80" and a maximum of 7 give 5.6, which the int cast
                    // truncates to "5".
                    float scaled_val = per_val / 100 * max_val;
                    value = "" + (int) scaled_val;
                    Log.v("Comment", "max" + max_val + "  per:" + per_val + "   val:" + scaled_val);
                }
            }

            if (kind.equals("String")) {
                A_Data.saveStringGData(this, key, value);
            } else if (kind.equals("Boolean")) {
                A_Data.saveBooleanDataGB(this, key, value.equals("true"));
            } else if (kind.equals("Integer")) {
                A_Data.saveIntGData(this, key, Integer.parseInt(value));
            } else if (kind.equals("Float")) {
                A_Data.saveFloatGData(this, key, Float.parseFloat(value));
            }
        }

        // Existing alarms are cancelled before the keys are rebuilt from the restored settings.
        // The alarms are then scheduled again from those keys.
        Assist_Alarm_Util.cancel_all_alarms();
        A_SituUtil.set_alarm_keys(this);
        Assist_Alarm_Util.set_all_alarms(this);
    }

    /**
     * Tells the server the download finished. On success it stores the server's backup_time, which
     * do_send_data compares against before the next send.
     */
    private void dl_complete(final String uuid, final String password) {
        new AsyncTask<String, Void, HashMap<String, String>>() {
            @Override
            protected HashMap<String, String> doInBackground(String... params) {
                HashMap<String, String> ret = new HashMap<String, String>();
                JSONObject data = KZBackup.complete_download(g_send_file_name, uuid, password);
                if (data == null) {
                    ret.put("status", "failed");
                } else {
                    try {
                        ret.put("status", data.getString("status"));
                        ret.put("backup_time", data.getString("backup_time"));
                    } catch (JSONException e) {
                        ret.put("status", "failed");
                        e.printStackTrace();
                    }
                }
                return ret;
            }

            @Override
            protected void onPostExecute(HashMap<String, String> result) {
                // backup_time is saved whichever button the user presses later, because the dialog
                // does not block this call.
                if (result.get("status").equals("success")) {
                    success_alert();
                    A_Data.saveStringGData(KZBackupActivity.this, "backup_time", result.get("backup_time"));
                } else {
                    alert(getString(R.string.data_transfer_first_data));
                }
            }
        }.execute("async_convert");
    }

    public void push_return(View view) {
        // Opens SystemActivity and finishes this one, so Back does not return here. The view
        // argument is unused, which lets success_alert pass null.
        Intent next = new Intent(this, SystemActivity.class);
        startActivity(next);
        finish();

    }

    /**
     * The OK button dismisses the dialog and leaves the screen through push_return.
     */
    private void success_alert() {
        front_end_appear(false);
        Map<String, String> button_status_map = new HashMap<String, String>();
        button_status_map.put("type", "0.5");
        button_status_map.put("message_text_align", "center_vertical");

        g_dialog = new A_DialogAlert(this);
        g_dialog.dialog_message(this,
                getString(R.string.attention),
                getString(R.string.data_transfer_success),
                getString(R.string.ok),
                null,
                new View.OnClickListener() {
                    public void onClick(View v) {
                        g_dialog.dismiss();
                        push_return(null);
                    }
                },
                null,
                button_status_map);
    }
}
