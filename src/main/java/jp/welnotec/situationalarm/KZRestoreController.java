/*
 * Downloads a backup archive for the user named by the intent extras "myid" and "myhash", unpacks
 * it into the app's files directory, and rewrites the app's stored settings and alarms from its
 * contents. onCreate reads the extras and calls do_get_data. do_get_data deletes the old local
 * archive, closes the database and starts RestoreTask. On a background thread the task downloads
 * via start_download, unzips, and runs restore_data. Its callback then runs on the UI thread and
 * shows a success or error dialog whose button finishes the activity; on success it also fires
 * restore_complete's cookie-carrying POST. The back key is swallowed on press, so the screen
 * closes only through the dialogs or push_return.
 */
package jp.welnotec.situationalarm;

import KozoUtil.KZBackup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.lingala.zip4j.exception.ZipException;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KZRestoreController extends Activity {

    /**
     * Filled from the intent extras in onCreate; both are joined into the download URL, and myhash
     * is also copied into Param for unzipping.
     */
    public String myid;
    public String myhash;
    /**
     * Holds the most recently shown dialog so its own click listener can dismiss it; each call to
     * success_alert or alert replaces it.
     */
    private A_DialogAlert g_dialog;

    /**
     * Used three ways: as a URL path segment, as the local archive name ("alarm.dat") and as
     * Param.app_title, from which RestoreTask rebuilds the same archive path.
     */
    private String g_send_file_name = "alarm";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kzprogress_layout);

        //設定の受け取り
        Bundle bundle = getIntent().getExtras();
        myid = bundle.getString("myid");
        myhash = bundle.getString("myhash");

        do_get_data();
    }

    private void do_get_data() {
        // Ends with a slash so names can be appended directly, e.g. files dir + "/" + "alarm.dat".
        String file_path = getFilesDir() + "/";
        String base_url = "https://backup.example/wp-content/uploads/user_data/";// ベースとなるURLを生成
        // The remote path has the form base + "alarm/" + myid + "_" + myhash, and the whole string
        // is passed through A_Util.server_url before use.
        String download_url = A_Util.server_url(base_url + g_send_file_name + "/" + myid + "_" + myhash);// 送信先ファイルURL

        // DBを閉じる
        File file = new File(file_path + g_send_file_name + ".dat");
        // Removes any archive left by an earlier attempt; start_download writes the file again
        // only when the server answers successfully.
        file.delete();
        // The database is closed before restore_data overwrites stored data, and nothing in this
        // class reopens it.
        A_DB.close_db();

        //myhashをセット

        Param param = new Param();
        param.download_url = download_url;
        param.file_path = file_path;
        param.app_title = g_send_file_name;
        param.myhash=myhash;

        // 実行
        RestoreTask restore_task = new RestoreTask(this);
        // The callback receives RestoreTask's result string on the UI thread through
        // onPostExecute.
        restore_task.setOnCallBack(new RestoreTask.CallBackTask() {
            @Override
            public void CallBack(String _result) {
                super.CallBack(_result);
                if (_result.equals("success")) {
                    // restore_complete only starts its POST in the background, so the success
                    // dialog appears without waiting for the server's reply.
                    restore_complete();
                    success_alert();
                } else if (_result.equals("file_not_found")) {
                    alert(getString(R.string.data_transfer_not_find_pass));
                } else {
                    alert(getString(R.string.data_transfer_not_download));
                }
            }
        });
        // Exactly one Param is passed; doInBackground reads only params[0].
        restore_task.execute(param);
    }

    private void restore_complete() {
        MyAsyncTask myAsyncTask = new MyAsyncTask() {
            @Override
            protected String doInBackground(Void... voids) {
                String result = null;
                try {
                    // An empty form body is posted; the only per-user data sent is the stored
                    // cookie that run attaches.
                    RequestBody inputBody = new FormBody.Builder()
                            .build();
                    // On IOException the result stays null, and onPostExecute then logs
                    // "Success:null".
                    result = run(A_Util.server_url("https://backup.example/alarmapp/api_restorecomplete/"), inputBody);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // The server reply is only logged; nothing else depends on it.
                    Log.v("Comment", "Success:" + result);
                } catch (NullPointerException e) {
                    Log.v("Comment", "error3");
                    e.printStackTrace();
                }
            }
        };
        myAsyncTask.execute();

    }

    /**
     * Sends a blocking POST and returns the whole response body as a string; IOException from the
     * call or the body read reaches the caller. A new client is built on each call with a cookie
     * jar that only sends cookies.
     */
    public String run(String url, RequestBody requestBody) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        //CookieJarを導入する
        CookieJar cookieJar = new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                //何もせんよ
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                // Reads the global "userinfo_cookie" string; an empty value means the request goes
                // out with no cookie.
                String cookie_str = A_Data.loadStringGData(KZRestoreController.this, "userinfo_cookie", "");
                //クッキーを送信する
                if (!cookie_str.isEmpty()) {
                    return Arrays.asList(Cookie.parse(url, cookie_str));
                }
                return Collections.emptyList();
            }
        };
        //cookieJarをセットしたオブジェクトを利用する
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(cookieJar).build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }


    /**
     * Downloads remote_url to local_name with a blocking GET. It returns true only when the status
     * is successful and the body has been fully written, and false on a non-success status or any
     * IOException.
     */
    public boolean start_download(String local_name, String remote_url) {
        File localfile = new File(local_name);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(remote_url).addHeader("Content-Type", "application/x-gzip").build();
        // try-with-resources closes the response after the body is copied, and also on the
        // exception path.
        try (Response response = client.newCall(request).execute()) {
            Log.v("Comment", "message:" + response.message());
            if (response.isSuccessful()) {
                // Okio.sink opens the file for writing, replacing any earlier contents, and the
                // inner try closes the sink before true is returned.
                try (BufferedSink sink = Okio.buffer(Okio.sink(localfile))) {
                    sink.writeAll(response.body().source());
                }
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    // 元に戻る
    public void push_return(View view) {
        push_return();
    }

    public void push_return() {
        finish();
    }

    /**
     * AlertDialogを表示します。
     */
    private void success_alert() {
        // The same settings map is built in alert; only the button label and message differ
        // between the two dialogs.
        Map<String, String> settings = new HashMap<String, String>();
        settings.put("type", "0.5");
        settings.put("message_text_align", "center");
        g_dialog = new A_DialogAlert(this);
        g_dialog.dialog_message(this,
                getString(R.string.attention),
                getString(R.string.data_restore_success),
                getString(R.string.ok),
                null,
                new View.OnClickListener() {
                    // Dismissing and then finishing means a successful restore always ends on
                    // leaving this screen.
                    public void onClick(View v) {
                        g_dialog.dismiss();
                        push_return();
                    }
                },
                null,
                settings
        );
    }

    /**
     * Used for both failure results; its button also finishes the activity, so the user cannot
     * retry from here.
     */
    private void alert(String message) {
        Map<String, String> settings = new HashMap<String, String>();
        settings.put("type", "0.5");
        settings.put("message_text_align", "center");
        g_dialog = new A_DialogAlert(this);
        g_dialog.dialog_message(this,
                getString(R.string.attention),
                message,
                getString(R.string.yes),
                null,
                new View.OnClickListener() {
                    public void onClick(View v) {
                        g_dialog.dismiss();
                        push_return();
                    }
                },
                null,
                settings
        );
    }


    /**
     * Called from RestoreTask.doInBackground, so it runs off the UI thread after the archive has
     * been unzipped into the files directory. It first clears five preference files. Then it
     * replays the voice and add-on flag lists and the per-file preferences. The global data comes
     * last.
     */
    private void restore_data() {
        // セーブデータの消去
        String[] prefs_list = {"a", "b", "c", "d", "e"};
        for (String s : prefs_list) {
            SharedPreferences settings = getSharedPreferences(s, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();// sharedPreferencesを変更可能に
            // apply() commits asynchronously; the cleared state is what later saves build on.
            editor.clear();
            editor.apply();
        }

        // 音声アクセシビリティのデータの復元
        String[] enabled_voices = KZBackup.load_text_arr(this, "voice_enabled.txt");
        if (enabled_voices != null) {
            for (int i = 0; i < enabled_voices.length / 2; i++) {
                String key = enabled_voices[i * 2];
                String value = enabled_voices[(i * 2) + 1];
                if (value == null) continue;
                // init_data is called with the pair's value before the key is saved as true; a
                // null value skips both steps, while a null key skips only the save.
                A_Data.init_data(this, value);

                if (key == null) continue;
                A_Data.saveBooleanData(this, key, true);
            }
        }


        //アドオンaccountデータの復元
        String[] enabled_addons = KZBackup.load_text_arr(this, "addon_enabled.txt");
        if (enabled_addons != null) {
            for (int i = 0; i < enabled_addons.length / 2; i++) {
                String key = enabled_addons[i * 2];
                String value = enabled_addons[(i * 2) + 1];
                if (value == null) continue;
                A_Data.init_data(this, value);

                if (key == null) continue;
                // Same pairing as the voice list, but each key is saved with the prefix
                // "addon_purchase_".
                A_Data.saveBooleanData(this, "addon_purchase_" + key, true);
            }
        }

        // global以外のデータの保存
        String[] prefs_files = KZBackup.load_text_arr(this, "prefs_list.txt");
        if (prefs_files != null) {
            for (int i = 0; i < prefs_files.length / 2; i++) {
                String key = prefs_files[i * 2];
                String value = prefs_files[(i * 2) + 1];
                if (value == null || key == null || key.equals("")) continue;
                restore_prefs(value, key);
            }
        }

        // global_dataの登録
        restore_global("global.txt");
    }


    /**
     * Rebuilds one set of saved values from a backup file in the files directory. The file is
     * rejected if its canonical path is outside that directory (e.g. "../x") or if it does not
     * exist. Its contents are read as key, value, type triples, and each triple is saved after
     * init_data(chara_no).
     */
    private void restore_prefs(String chara_no, String filename) {

        File file = new File(getFilesDir().getPath() + "/" + filename);
        if (!isInsideFilesDir(file)) {
            Log.v("Comment", "filenotfound");
            return;
        }
        if (!file.exists()) {
            Log.v("Comment", "filenotfound");
            return;
        }

        String[] data_arr = KZBackup.getdata(
                new File(getFilesDir().getPath() + "/" + filename));//配列化 0 key 1 value 2 type
        if (data_arr == null) {
            Log.v("Comment", "fileempty");
            return;
        }
        // init_data is reached only after the file was found and parsed, so a missing or
        // unreadable file leaves this chara_no untouched.
        A_Data.init_data(this, chara_no);

        // Triples are taken as length / 3, so trailing partial entries are ignored; e.g. length 7
        // yields two triples, and element 6 is dropped.
        for (int i = 0; i < data_arr.length / 3; i++) {
            String key = data_arr[i * 3];
            String value = data_arr[(i * 3) + 1];
            String type = data_arr[(i * 3) + 2];
            if (value == null || key == null || key.equals("") || type.equals(""))
                continue;
            Log.v("Comment", chara_no + "   key:" + key + "   value:" + value + "    type:" + type);
            // Only the types String, Boolean, Integer and Float are saved and any other type is
            // skipped. Boolean is true only for the exact text "true". Integer and Float values
            // that fail to parse throw NumberFormatException, which neither this method nor
            // RestoreTask catches.
            if (type.equals("String")) A_Data.saveStringData(this, key, value);
            else if (type.equals("Boolean")) {
                if (value.equals("true")) A_Data.saveBooleanData(this, key, true);
                else A_Data.saveBooleanData(this, key, false);
            } else if (type.equals("Integer")) {
                A_Data.saveIntData(this, key, Integer.parseInt(value));
            } else if (type.equals("Float")) {
                A_Data.saveFloatData(this, key, Float.parseFloat(value));
            }
        }
    }


    /**
     * getCanonicalPath resolves ".." and symbolic links before the prefix test. Appending the
     * separator stops a sibling such as "files2" from matching and also rejects the files
     * directory itself. Failure to resolve counts as outside.
     */
    private boolean isInsideFilesDir(File file) {
        try {
            String base = getFilesDir().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Restores global values from a key, value, type triple file, converting some of them when
     * setting_file.txt's first entry is "ios". A missing or unparsable file returns before any
     * alarm is cancelled or rescheduled.
     */
    private void restore_global(String filename) {

        File file = new File(getFilesDir().getPath() + "/" + filename);
        if (!file.exists()) return;

        String[] data_arr = KZBackup.getdata(
                new File(getFilesDir().getPath() + "/" + filename));//配列化 0 key 1 value 2 type
        if (data_arr == null) return;
        String[] setting_file = KZBackup.load_text_arr(this, "setting_file.txt");

        for (int i = 0; i < data_arr.length / 3; i++) {
            String key = data_arr[i * 3];
            String value = data_arr[(i * 3) + 1];
            String type = data_arr[(i * 3) + 2];
            if (value == null || key == null || key.equals("") || type.equals(""))
                continue;
            // グローバルデータにはクッキーが含まれるため値は出力しない
            Log.v("Comment", "key:" + key + "    type:" + type);


            // XXXXXXXXXXXXXXXIOSのControlに支障の来すdataの保存XXXXXXXXXXXXXXXXXXX
            if (
                    (key.startsWith("alarm_index_0_alarm_volume")
                            || key.startsWith("alarm_index_1_alarm_volume")
                            || key.startsWith("alarm_index_2_alarm_volume")
                            || key.startsWith("alarm_index_3_alarm_volume")
                            || key.startsWith("alarm_index_4_alarm_volume"))
                            && setting_file != null) {
                // For the five alarm volume keys in an "ios" backup, the value is read as a
                // percentage of the device's maximum alarm volume and truncated; e.g. per 50 with
                // max 7 gives 3.5, stored as "3".
                if (setting_file[0].equals("ios")) {
                    float per = Float.parseFloat(value);
                    float max = Assist_Alarm_Util.get_alarm_max_volume(this);
                    float result_val = (per / 100) * max;
                    value = "" + (int) result_val;
                    Log.v("Comment", "max" + max + "  per:" + per + "   val:" + result_val);
                }
            }
            // For an "ios" backup, alarm_setting holds a JSON array that is turned into per-slot
            // alarm items here. The raw value is still saved to global data by the general branch
            // below.
            if (key.equals("alarm_setting")) {
                // AndroidとIOSでalarm管理のdataが違うので作り直す
                if (setting_file != null && setting_file[0].equals("ios")) {
                    Assist_Alarm_Util.cancel_all_alarms();
                    // Slots 0 to 5 are all removed whatever the array length, so slots beyond the
                    // array stay empty after the rebuild.
                    for (int j = 0; j < 6; j++) {
                        A_SituUtil.remove_item(this, "", "" + j);
                    }
                    try {
                        JSONArray jsonArray = new JSONArray(value);
                        Log.v("Comment", "kitayo:" + jsonArray.length());
                        for (int j = 0; j < jsonArray.length(); j++) {
                            // Each item is fetched after its slot was removed, and only the JSON
                            // fields that are present are copied onto it.
                            AlarmConfigItem item = A_SituUtil.get_item(this, "", "" + j);
                            JSONObject jsonObject = jsonArray.getJSONObject(j);

                            if (jsonObject.has("alarm_pattern")) {
                                item.alarm_pattern = jsonObject.getString("alarm_pattern");
                            }
                            if (jsonObject.has("chara_no")) {
                                item.chara_no = jsonObject.getString("chara_no");
                            }
                            if (jsonObject.has("alarm_image_0")) {
                                item.alarm_image_0 = jsonObject.getString("alarm_image_0");
                            }
                            if (jsonObject.has("alarm_image_1")) {
                                item.alarm_image_1 = jsonObject.getString("alarm_image_1");
                            }
                            if (jsonObject.has("alarm_image_2")) {
                                item.alarm_image_2 = jsonObject.getString("alarm_image_2");
                            }
                            if (jsonObject.has("alarm_wakeup_repeat")) {
                                item.alarm_wakeup_repeat = jsonObject.getString("alarm_wakeup_repeat");
                            }
                            if (jsonObject.has("alarm_wakeup_repeat_minute")) {
                                item.alarm_wakeup_repeat_minute = jsonObject.getString("alarm_wakeup_repeat_minute");
                            }
                            if (jsonObject.has("alarm_wakeup_repeat_mode")) {
                                item.alarm_wakeup_repeat_mode = jsonObject.getString("alarm_wakeup_repeat_mode");
                            }
                            if (jsonObject.has("alarm_sound_0")) {
                                item.alarm_sound_0 = jsonObject.getString("alarm_sound_0");
                            }
                            if (jsonObject.has("alarm_sound_1")) {
                                item.alarm_sound_1 = jsonObject.getString("alarm_sound_1");
                            }
                            if (jsonObject.has("alarm_sound_2")) {
                                item.alarm_sound_2 = jsonObject.getString("alarm_sound_2");
                            }
                            if (jsonObject.has("alarm_message_0")) {
                                item.alarm_message_0 = jsonObject.getString("alarm_message_0");
                            }
                            if (jsonObject.has("alarm_message_1")) {
                                item.alarm_message_1 = jsonObject.getString("alarm_message_1");
                            }
                            if (jsonObject.has("alarm_message_2")) {
                                item.alarm_message_2 = jsonObject.getString("alarm_message_2");
                            }
                            if (jsonObject.has("alarm_time")) {
                                Log.v("Comment", "kitayo:" + jsonObject.getString("alarm_time"));
                                item.alarm_time = jsonObject.getString("alarm_time");
                            }
                            if (jsonObject.has("vibration")) {
                                item.vibration = jsonObject.getString("vibration");
                            }
                            if (jsonObject.has("alarm_name")) {
                                item.alarm_name = jsonObject.getString("alarm_name");
                            }
                            if (jsonObject.has("snooze")) {
                                item.snooze = jsonObject.getString("snooze");
                            }
                            if (jsonObject.has("alarm_onoff")) {
                                item.alarm_onoff = jsonObject.getString("alarm_onoff");
                            }
                            // Marks the slot as used. The general save below skips
                            // "alarm_index_used_" keys from an "ios" backup, so these flags are
                            // not overwritten.
                            A_Data.saveBooleanDataGB(this, "alarm_index_used_" + j, true);
                            A_SituUtil.set_item(this, "", "" + j, item);
                        }
                    } catch (JSONException e) {
                        // A malformed element stops the loop at that point, but items already
                        // saved for earlier slots are kept.
                        e.printStackTrace();
                    }
                }
            }
            // XXXXXXXXXXXXXXXIOSのControlに支障の来すdataの保存XXXXXXXXXXXXXXXXXXX
            if (!(setting_file != null && setting_file[0].equals("ios") && key.startsWith("alarm_index_used_"))) {//XXXXXIOSbackupにinde_used含まれない
                if (type.equals("String")) A_Data.saveStringGData(this, key, value);
                else if (type.equals("Boolean")) {
                    if (value.equals("true")) A_Data.saveBooleanDataGB(this, key, true);
                    else A_Data.saveBooleanDataGB(this, key, false);
                } else if (type.equals("Integer")) {
                    A_Data.saveIntGData(this, key, Integer.parseInt(value));
                } else if (type.equals("Float")) {
                    A_Data.saveFloatGData(this, key, Float.parseFloat(value));
                }
            }
        }
        // Cancelling, rebuilding the alarm keys and then setting all alarms makes scheduling match
        // the restored data rather than the data from before the restore.
        Assist_Alarm_Util.cancel_all_alarms();
        A_SituUtil.set_alarm_keys(this);
        Assist_Alarm_Util.set_all_alarms(this);
    }


    // 戻るキーの無効化
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Only the press of the back key is consumed; its release and every other key go to the
        // default handling.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) { // Down時のみ
                    return true; // 処理があればtrue
                }
        }
        // Down以外はそのまま
        return super.dispatchKeyEvent(event);
    }

    /**
     * Holds the activity through a WeakReference so the running task does not keep it strongly
     * reachable. doInBackground returns "success" only when the download, unzip and restore all
     * finish, and "failed" otherwise.
     */
    private static class RestoreTask extends AsyncTask<Param, Void, String> {
        private WeakReference<KZRestoreController> activityReference;
        private RestoreTask.CallBackTask callbacktask;

        RestoreTask(KZRestoreController activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(Param... params) {
            // バックグランドの処理
            KZRestoreController activity = activityReference.get();
            Param param = params[0];

            String result = "failed";
            // Writes to the same path that do_get_data deleted, built again from file_path and
            // app_title.
            boolean downloaded = activity.start_download(param.file_path + param.app_title + ".dat", param.download_url);

            if (downloaded) {
                String zip_path = param.file_path + param.app_title + ".dat";
                String zip_dest = param.file_path;
                try {
                    // The lowercased hash is passed to unzip with Locale.US, so the device's
                    // language cannot change how its letters are lowercased.
                    KZBackup.unzip(zip_path, zip_dest, param.myhash.toLowerCase(Locale.US));
                    // Only ZipException is caught here, so result becomes "success" only after
                    // both unzip and restore_data return normally.
                    activity.restore_data();
                    result = "success";
                } catch (ZipException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        // バックグランドの処理が終わったらUIスレッド上で処理が走る
        protected void onPostExecute(String result) {
            // callbacktask is used without a check, so setOnCallBack must run before execute, as
            // do_get_data does.
            callbacktask.CallBack(result);
        }

        public void setOnCallBack(CallBackTask _cbj) {
            callbacktask = _cbj;
        }

        /**
         * A class with an empty default method, overridden anonymously by do_get_data.
         */
        public static class CallBackTask {
            public void CallBack(String result) {
            }
        }
    }

    /**
     * Carries the download URL, local directory, archive base name and hash from do_get_data into
     * the task.
     */
    class Param {
        String app_title;
        String download_url;
        String file_path;
        String myhash;
    }
}
