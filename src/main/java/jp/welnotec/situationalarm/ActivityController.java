/*
 * Base activity for the app's screens, holding the behaviour they share. On create it sets up the
 * database helper and keeps the screen on. It also registers a local receiver that finishes every
 * other subclass instance on a "finish" command, and arms a one-second timer for the back-press
 * guard. On resume it shows a randomly chosen banner; on pause it dismisses the dialog, stops
 * voice playback, cancels the tracked handler runnable and hides the banners. The download path
 * runs check_file to collect missing voice URLs, download_alert to confirm, download_start to show
 * the progress overlay and build A_DownloadAssist, and downlaod_finish to update progress from
 * integer codes, while the fade and alarm-mode helpers drive the R.id.front overlay and the
 * lock-screen and wake behaviour.
 */
package jp.welnotec.situationalarm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.nend.android.NendAdView;
import net.zucks.view.AdBanner;

public class ActivityController extends Activity {

    /**
     * Wake lock taken by set_alarm_mode below Android O and released by release_alarm_mode.
     */
    protected PowerManager.WakeLock wakelock;
    protected KeyguardManager keyguardmanager;
    /**
     * Created only below HONEYCOMB_MR2, where disabling the keyguard takes the place of the
     * show-when-locked window flag.
     */
    protected KeyguardManager.KeyguardLock keyguardlock;

    /**
     * One-second countdown whose onFinish clears pressed, which bounds the window in which further
     * back presses reach the default handling.
     */
    private CountDownTimer keyEventTimer;
    private Activity g_activity;

    /**
     * When false, set_ad does nothing, but remove_ad still hides both banner views.
     */
    private boolean ad_appear = true; // 広告全体の表示・非表示

    /**
     * Filled together by check_file, with every path entry an empty string, and handed to
     * A_DownloadAssist; url_list.size() is also the total shown in the progress text.
     */
    private ArrayList<String> url_list = new ArrayList<String>();
    private ArrayList<String> path_list = new ArrayList<String>();

    /**
     * Full width of the progress graph, read in download_start before the graph is shrunk to zero
     * and used to scale the width for each finished file.
     */
    private int progress_width = 0;

    /**
     * Parallel lists from get_addon_index, one entry per addon_index group; position i in one
     * matches position i in the other.
     */
    ArrayList<Integer> g_addon_arr = new ArrayList<Integer>();
    ArrayList<String> g_code_arr = new ArrayList<String>();

    /**
     * Last dialog opened by snooze_cancel; onPause dismisses it.
     */
    public A_DialogAlert g_dialog;

    A_DownloadAssist assist = null;

    /****************************
     ** タイマー用の設定
     ****************************/
    private Handler my_handler = new Handler();
    /**
     * Holds only the most recently scheduled runnable, which is the one stop_timer removes from
     * my_handler.
     */
    private Runnable my_runnable = null;


    /****************************
     ** 戻るボタンの連続押しを防ぐためのもの
     ****************************/
    private boolean pressed = false;


    /****************************
     ** 他のアクティビティから終了命令を受けた場合の処理
     ****************************/
    private BroadcastReceiver mCommandRecivier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("Comment", get_class());

            if (intent.getStringExtra("command").equals("finish")) {
                String str = intent.getStringExtra("not_target");

                // The sender puts its own simple class name in not_target, so every other open
                // subclass instance stops the BGM and finishes while the sender stays.
                if (!get_class().equals(str)) {
                    BGM_Controller.stop_bgm(getApplicationContext());
                    finish();
                }
            }
        }
    };


    /****************************
     ** アラームの起動中フラグ（trueでアラームが起動）
     ****************************/
    private boolean alarm_flg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets up A_DB before any later call in this class or its subclasses opens the database.
        A_DB.setDatabase(this);

        // スリープにしない時
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // ボリュームをメディア音量を調節するようにする
        Assist_Alarm_Util.setVolumeControlStream(ActivityController.this);

        // Kept as the dialog context for code run inside Runnables posted to the UI thread.
        g_activity = ActivityController.this;


        /****************************
         ** タイマーの設定（1000ms）
         ****************************/
        keyEventTimer = new CountDownTimer(1000, 100) {
            // Ticks every 100 ms are ignored; only the finish after 1000 ms matters.
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                pressed = false;
            }
        };


        /****************************
         ** Receiverの登録
         ****************************/
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mCommandRecivier, new IntentFilter("activity_controller"));

    }


    /****************************
     ** 広告の表示
     ****************************/
    public void set_no_ad(boolean no_ad) {
        ad_appear = !no_ad;
    }

    /**
     * With once true, draws 0–99 and shows the AdBanner when the draw is below the stored
     * "zucks_ad" percentage, or else the NendAdView. With the default of 70, draws 0–69 show the
     * AdBanner and 70–99 show the other. A view missing from the current layout is skipped.
     */
    public void set_ad(boolean once) {
        if (!ad_appear) return;

        if (once) {
            // Zucks広告かNend広告をランダムで表示する
            Random rand = new Random();
            int per = rand.nextInt(100);

            if (per < A_Data.loadIntGData(this, "zucks_ad", 70)) {
                AdBanner adView = (AdBanner) findViewById(R.id.fluct);

                if (adView != null) adView.setVisibility(View.VISIBLE);
            } else {
                NendAdView adView = (NendAdView) findViewById(R.id.nend);

                if (adView != null) {

                    adView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Looks up the banner inside the given view rather than the activity layout, so it can show a
     * banner inside an inflated sub-layout.
     */
    public void set_rect_ad(View view) {
        NendAdView adView = (NendAdView) view.findViewById(R.id.nend);
        adView.setVisibility(View.VISIBLE);
    }

    public void remove_ad() {
        NendAdView adView = (NendAdView) findViewById(R.id.nend);
        AdBanner adView2 = (AdBanner) findViewById(R.id.fluct);

        if (adView != null) adView.setVisibility(View.GONE);
        if (adView2 != null) adView2.setVisibility(View.GONE);
    }


    /****************************
     ** ActivityのAPI
     ****************************/
    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, paired with remove_ad in onPause, so the random choice is made
        // again each time the screen returns.
        set_ad(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // ダイアログを消去する
        if (g_dialog != null) g_dialog.dismiss();

        VOICE_Controller.stop_voice();
        // Cancels the tracked runnable so a scheduled update does not fire while the screen is
        // paused.
        stop_timer();
        remove_ad();
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the registration in onCreate, so a destroyed instance no longer
        // receives finish commands.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommandRecivier);
        super.onDestroy();
    }


    /****************************
     ** フォントの大きさを調整する
     ****************************/
    public void overrideFonts(final Context context, final View v) {

        Point point = A_Util.getHardwareSize(context);
        // Scale relative to a 640 px wide screen. For example, on a 1080 px screen with density 3,
        // a 42 px text becomes 42 × 1.6875 / 3 = 23.625, which is passed to setTextSize in its
        // default scaled units. Calling this again on the same tree scales the sizes again.
        float font_size_rate = point.x / 640f;

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final float density = metrics.density;

        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                // Recurses into every child; the containers themselves have no text size to
                // change.
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(context, child);
                }
            } else if (v instanceof EditText ||
                    v instanceof TextView ||
                    v instanceof Button) {
                // 画面幅に合わせた大きさを計算する
                float textSize = ((TextView) v).getTextSize() * font_size_rate / density;

                ((TextView) v).setTextSize(textSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /****************************
     ** ダウンロードの処理
     ****************************/
    private void get_addon_index(String code) {
        // Both lists are cleared first so repeated calls do not accumulate. The query groups
        // addon_<code> by addon_index, so each index appears once.
        g_addon_arr.clear();
        g_code_arr.clear();

        A_DB.check_db(this);
        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

        String item_arr[] = {"addon_index", "addon_code"};

        Cursor cursor = db.query("addon_" + code, item_arr, null, null, "addon_index", null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            g_addon_arr.add(cursor.getInt(0));
            g_code_arr.add(cursor.getString(1));

            // Moves a purchase flag stored under the numeric index to a key under the addon code
            // and clears the old key, so later reads use only the code-keyed flag.
            if (A_Data.loadBooleanData(this, "addon_purchase_" + cursor.getInt(0), false)) {
                A_Data.saveBooleanData(this, "addon_purchase_" + cursor.getString(1), true);
                A_Data.saveBooleanData(this, "addon_purchase_" + cursor.getInt(0), false);
            }

            cursor.moveToNext();
        }
        cursor.close();
        db.close();
    }

    public boolean check_file() {
        // Uses the currently selected code stored in A_Data.
        return check_file(A_Data.get_code(this));
    }

    /**
     * Returns true when at least one voice file still needs downloading. The first pass covers
     * voice_collection_<code> rows for the first addon group, for purchased addons and for addons
     * with a null or empty code. The second pass covers every addon_<code> row that has a
     * data_url. A row is queued when <filesDir>/alarm/<code>/<name>.mp3 does not exist.
     */
    public boolean check_file(String code) {
        String where;
        Cursor cursor;

        url_list.clear();
        path_list.clear();

        A_DB.check_db(this);
        get_addon_index(code);

        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

        // addon_codeをストレージから引っ張り出して購入したか一応チェックする
        for (int i = 0; i < g_addon_arr.size(); i++) {
            int addon_index = g_addon_arr.get(i);
            String addon_code = g_code_arr.get(i);

            boolean addon_flg = A_Data.loadBooleanData(this, "addon_purchase_" + addon_code, false);

            // i == 0 always includes the first group returned by get_addon_index, whether or not
            // it was purchased.
            if (i == 0 || addon_flg ||
                    (addon_code == null || addon_code.equals(""))) {

                String item_arr2[] = {"voice", "data_url"};
                where = "addon_index = " + addon_index;

                cursor = db.query("voice_collection_" + code, item_arr2, where, null, null, null, null);

                // Dataurlの一覧を取得する
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    // ファイルがあるかどうか一覧から確認する
                    String path = getFilesDir().getPath() + "/alarm/" + code + "/";
                    // The file name is the voice column plus ".mp3"; its data_url is queued only
                    // when that file is absent.
                    if (!A_File.returnFile(path + cursor.getString(0) + ".mp3")) {
                        url_list.add(cursor.getString(1));
                        path_list.add("");

                        Log.v("Comment", cursor.getString(1));
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }


        String item_arr2[] = {"voice_name", "data_url"};
        where = "data_url is not null ";

        // This pass filters only on data_url, so addon rows are checked regardless of their
        // purchase flag.
        cursor = db.query("addon_" + code, item_arr2, where, null, null, null, null);

        // Dataurlの一覧を取得する
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            // ファイルがあるかどうか一覧から確認する
            String path = getFilesDir().getPath() + "/alarm/" + code + "/";
            if (!A_File.returnFile(path + cursor.getString(0) + ".mp3")) {
                url_list.add(cursor.getString(1));
                path_list.add("");

                Log.v("Comment", cursor.getString(1));
            }
            cursor.moveToNext();
        }
        cursor.close();

        db.close();

        // An empty url_list means every listed file is already present.
        return url_list.size() > 0;
    }

    /**
     * Posts to the UI thread, so it can be called from a background thread. With no active network
     * it shows an error alert only. Otherwise it shows a non-cancelable confirm whose Yes runs
     * download_start, which relies on check_file having filled url_list.
     */
    public void download_alert(final String title) {

        runOnUiThread(new Runnable() {
            public void run() {

                // ネットワークに繋がっているかどうか
                ConnectivityManager cm =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();

                if (info != null) {

                    new AlertDialog.Builder(g_activity)
                            .setTitle(title)
                            .setMessage(R.string.download_description)
                            .setCancelable(false)
                            .setPositiveButton(R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            download_start();
                                        }
                                    })
                            .setNegativeButton(R.string.no, null)
                            .show();

                } else {
                    A_Util.tiny_alert(g_activity, getString(R.string.dl_network_error_title),
                            getString(R.string.dl_network_error));
                }
            }
        });
    }


    /****************************
     ** Download Method
     ****************************/
    public void download_start() {

        // Requires the current layout to contain graph, progress_text, front and progress views.
        ImageView graph = (ImageView) findViewById(R.id.graph);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) graph.getLayoutParams();

        // 最大長さを図る
        progress_width = lp.width;
        // The graph is collapsed to zero width and the text starts at 0/N, with N the number of
        // queued URLs.
        lp.width = 0;
        graph.setLayoutParams(lp);
        TextView text = (TextView) findViewById(R.id.progress_text);
        text.setText("0/" + url_list.size());


        // ボタンを押せなくする
        View layout = findViewById(R.id.front);
        // Darkens the front overlay to alpha 192 and makes it clickable so it swallows taps meant
        // for the buttons beneath; it fades in over 500 ms.
        layout.setBackgroundColor(Color.argb(192, 0, 0, 0));
        layout.setClickable(true);

        AlphaAnimation anime = new AlphaAnimation(0, 1);
        anime.setDuration(500);
        anime.setFillAfter(true);
        anime.setAnimationListener(null);
        layout.startAnimation(anime);

        layout = findViewById(R.id.progress);
        layout.setVisibility(View.VISIBLE);


        /****************************
         ** Instancing Download
         ****************************/
        try {
            // Resolves the callback by name and a single int parameter on TitleActivity and passes
            // it, the two lists, a temp.zip target under the files directory, a true flag and a
            // constant string to A_DownloadAssist. If the lookup throws, the trace is printed and
            // assist stays null.
            Method method = TitleActivity.class.getMethod("downlaod_finish", new Class<?>[]{int.class});
            assist = new A_DownloadAssist(this, method, url_list, path_list,
                    getFilesDir() + "/temp.zip",
                    true, "ZIP_PASSWORD");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-negative no is the index of a finished file and updates the bar and counter. -100
     * shows the counter as complete and fades the overlay away. -300 shows a connection error and
     * fades the overlay away. -200 changes nothing.
     */
    public void downlaod_finish(final int no) {

        if (no > -1) {
            runOnUiThread(new Runnable() {
                public void run() {

                    ImageView graph = (ImageView) findViewById(R.id.graph);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) graph.getLayoutParams();
                    // Integer division happens before the multiply. For example, with a width of
                    // 600 and 7 files each step is 85, so no = 3 gives 255 px while the text shows
                    // 4/7.
                    lp.width = no * (progress_width / url_list.size());
                    graph.setLayoutParams(lp);

                    TextView text = (TextView) findViewById(R.id.progress_text);
                    text.setText((no + 1) + "/" + url_list.size());
                }
            });
        }

        if (no == -200) {

        } else if (no == -100) {
            // Unlike the progress branch, the -100 and -300 branches touch views directly, so they
            // rely on being called on the UI thread.
            TextView text = (TextView) findViewById(R.id.progress_text);
            text.setText(url_list.size() + "/" + url_list.size());
            start_delay_animation();
        } else if (no == -300) {
            A_Util.tiny_alert(ActivityController.this, getString(R.string.dl_connection_error_title),
                    getString(R.string.dl_connection_error));
            start_delay_animation();
        }
    }


    /****************************
     ** フェードアウトする
     ****************************/
    private void start_animation() {

        // Returns early while the progress panel is visible; otherwise it unblocks the front
        // overlay and fades it from opaque to clear over one second.
        runOnUiThread(new Runnable() {
            public void run() {

                View layout = findViewById(R.id.progress);
                if (layout.getVisibility() == View.VISIBLE) return;

                layout = findViewById(R.id.front);
                layout.setClickable(false);
                layout.setVisibility(View.VISIBLE);

                AlphaAnimation anime = new AlphaAnimation(1, 0);
                anime.setDuration(1000);
                anime.setFillAfter(true);
                anime.setAnimationListener(null);
                layout.startAnimation(anime);

            }
        });

    }

    public void move_activity(Intent intent) {

        // Starts the target with no transition animation and then finishes this activity, so it
        // does not stay on the back stack.
        startActivity(intent);
        overridePendingTransition(R.anim.none, R.anim.none);
        finish();
    }

    private void start_delay_animation() {
        final View layout = findViewById(R.id.front);

        // Fades the overlay from half to zero opacity over one second, starting after a two-second
        // pause.
        AlphaAnimation anime = new AlphaAnimation(0.5f, 0);
        layout.setClickable(false);
        anime.setStartOffset(2000);
        anime.setDuration(1000);
        anime.setFillAfter(true);

        anime.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {

                // At the end the progress panel is hidden and the overlay is reset to white and
                // unclickable, ready for the fade_in and fade_out transitions.
                View progress = findViewById(R.id.progress);
                progress.setVisibility(View.INVISIBLE);

                findViewById(R.id.front).setBackgroundColor(Color.WHITE);
                findViewById(R.id.front).setClickable(false);

            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        layout.startAnimation(anime);
    }


    /****************************
     ** 高さが測れるメソッド
     ****************************/
    public float get_height() {
        View view = findViewById(R.id.web_view);

        if (view != null) {
            // The measured height is 0 until the view has been through a layout pass; a missing
            // web_view also gives 0.
            return view.getMeasuredHeight();
        }

        return 0;
    }


    /****************************
     ** 指定時間に更新するタイマー
     ****************************/
    public void timer_set(int time, final Runnable r) {
        my_runnable = r;
        // Handler.postAtTime takes an absolute uptimeMillis value, not a delay, so a time already
        // in the past runs the runnable as soon as possible.
        my_handler.postAtTime(my_runnable, time);
    }

    /****************************
     ** 指定時間に更新するタイマー(Delay)
     ****************************/
    public void timer_delay_set(int time, final Runnable r) {
        my_runnable = r;
        my_handler.postDelayed(my_runnable, time);
    }

    /**
     * Runnables posted directly on this handler are not tracked by my_runnable, so stop_timer does
     * not remove them.
     */
    public Handler get_handler() {
        return my_handler;
    }


    /****************************
     ** タイマーの停止
     ****************************/
    public void stop_timer() {

        if (my_runnable != null) {
            my_handler.removeCallbacks(my_runnable);
            my_runnable = null;
        }
    }

    /****************************
     ** フェードイン、フェードアウトするメソッド
     ****************************/
    public void fade_out(final Intent intent) {
        // Reveals the screen by fading the front overlay from opaque to clear over one second.
        // When an intent is given it navigates afterwards; with null, the overlay's clickable
        // state is left as it was.
        final View front = findViewById(R.id.front);

        AlphaAnimation anime = new AlphaAnimation(1, 0);
        anime.setDuration(1000);
        anime.setFillAfter(true);

        front.setVisibility(View.VISIBLE);

        anime.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                if (intent != null) {
                    front.setClickable(false);
                    move_activity(intent);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        front.startAnimation(anime);
    }

    /**
     * Blocks input at once by making the overlay clickable, fades it to opaque over one second,
     * and then navigates if an intent is given.
     */
    public void fade_in(final Intent intent) {
        View front = findViewById(R.id.front);
        front.setClickable(true);

        AlphaAnimation anime = new AlphaAnimation(0, 1);
        anime.setDuration(1000);
        anime.setFillAfter(true);

        front.setVisibility(View.VISIBLE);

        anime.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                if (intent != null) move_activity(intent);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        front.startAnimation(anime);
    }


    /****************************
     ** 二重で押した際に、不意にアプリを消さないようにする
     ****************************/
    public boolean dispatchKeyEvent(KeyEvent event) {

        // While alarm mode is on, every key event is consumed here, volume keys included.
        if (alarm_flg) return true;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            // The first back event restarts the one-second timer, shows the toast and returns
            // false without calling super, so the activity stays open. Back events after that
            // reach the default handling until the timer clears pressed.
            if (!pressed) {
                keyEventTimer.cancel();
                keyEventTimer.start();
                Toast.makeText(this, "終了する場合は、もう一度バックボタンを押してください", Toast.LENGTH_SHORT).show();

                pressed = true;
                return false;
            } else {
                return super.dispatchKeyEvent(event);
            }

        } else {
            return super.dispatchKeyEvent(event);
        }
    }


    /****************************
     ** クラス名を取得する
     ****************************/
    private String get_class() {
        // The simple class name is what the receiver compares with not_target.
        return this.getClass().getSimpleName();
    }


    /****************************
     ** アラーム起動中の画面・スリープ制御
     ****************************/
    @SuppressLint("InvalidWakeLockTag")
    public void set_alarm_mode() {

        // The flag is set on every version, so key blocking applies even on Android O and later,
        // where the method returns before touching window flags or locks.
        alarm_flg = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // From HONEYCOMB_MR2 up to O, the show-when-locked window flag is used together with a
            // screen-waking wake lock. Below HONEYCOMB_MR2, a keyguard lock disables the keyguard
            // instead.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

            wakelock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.ON_AFTER_RELEASE, "disableLock");
            // Acquired with no timeout, so the lock stays held until release_alarm_mode releases
            // it.
            wakelock.acquire();

        } else {
            wakelock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.ON_AFTER_RELEASE, "disableLock");
            wakelock.acquire();

            keyguardlock = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).newKeyguardLock("disableLock");
            keyguardlock.disableKeyguard();
        }

    }

    public void release_alarm_mode() {

        alarm_flg = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return;


        // isHeld guards against releasing a lock that was never acquired or was already released.
        if (wakelock != null && wakelock.isHeld()) {
            wakelock.release();
        }


        // The keyguard is re-enabled only on the versions where set_alarm_mode disabled it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            if (keyguardlock != null) {
                keyguardlock.reenableKeyguard();
            }
        }

    }


    /****************************
     ** スヌーズデータを解除する
     ****************************/
    public void snooze_cancel() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "0.5");
        map.put("title_text_align", "center");

        g_dialog = new A_DialogAlert(this);
        g_dialog.dialog_message(ActivityController.this,
                getString(R.string.attention),
                getString(R.string.remove_snooze), "YES", "NO",
                new View.OnClickListener() {
                    // YES turns the snooze slot off in storage and removes it from alarm_items,
                    // then cancels and re-sets every alarm so the snooze is not scheduled again.
                    // NO is passed as null.
                    public void onClick(View v) {
                        g_dialog.dismiss();
                        A_Data.saveStringGData(ActivityController.this, "alarm_onoff_" + Assist_Alarm_Util.SNOOZE_NO, "0");

                        A_SituUtil.remove_item(ActivityController.this, "alarm_items", "" + Assist_Alarm_Util.SNOOZE_NO);

                        Assist_Alarm_Util.cancel_all_alarms();
                        Assist_Alarm_Util.set_all_alarms(ActivityController.this);
                    }
                }, null, map);
    }


}
