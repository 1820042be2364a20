/*
 * Static and instance helpers for the alarm app. They schedule and cancel per-index alarms through
 * AlarmManager, compute a readable time until the next repeat, post and clear a status-bar
 * notification, and adjust screen brightness, vibration, music volume and ringer mode. Scheduling
 * reads the on/off flag and "HH:MM" time that A_Data stores under keys ending in the alarm index.
 * Every alarm uses a PendingIntent built by getPendingIntent, so setting and cancelling the same
 * index refer to one broadcast. set_silentmode pairs a save call with a later restore call, linked
 * by stored values and the IS_SET_SILENT flag.
 */
package jp.welnotec.situationalarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Calendar;

public class Assist_Alarm_Util {

    //スヌーズ アラームコード
    public static final int SNOOZE_NO = 90;

    //timer_set
    public static void timer_set(int alarm_index) {
        // Overload that uses the application-wide context held in MyApplication.context.
        timer_set(MyApplication.context, alarm_index);
    }

    /**
     * Schedules alarm alarm_index for the next occurrence of its stored time of day. It returns
     * without scheduling when the alarm is not switched on ("1") or the stored time cannot be
     * split into hour and minute.
     */
    public static void timer_set(Context context, int alarm_index) {
        if(!A_Data.loadStringGData(context, "alarm_onoff_"+alarm_index, "0").equals("1")) {
            return;
        }

        Log.v("Comment", "alarm_index" + alarm_index);
        //-----------------------
        //指定時刻にアラームをセット
        //-----------------------
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        //OFFならセットしない
        String alarmOnOff = A_Data.loadStringGData(context, "alarm_onoff_" + alarm_index, "0");

        if(alarmOnOff.equals("0")) {
            return;
        }

        //時刻の取得
        String alarmStr = A_Data.loadStringGData(context, "alarm_time_"+alarm_index, "0");

        String[] token = alarmStr.split(":");
        // The default "0" splits into one token, so an unset time returns here. The hour token
        // must be at least two characters after trimming: "07:30" passes, "7:30" returns without
        // scheduling.
        if(token[0].trim().length() <= 1) {
            return;
        }

        if(token.length<2){
            return;
        }

        // Integer.parseInt throws NumberFormatException on non-numeric parts, and it propagates to
        // the caller.
        int hour	= Integer.parseInt(token[0]);
        int min 	= Integer.parseInt(token[1]);

        //時間セット 正規化
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0); //秒ゼロ
        calendar.set(Calendar.MILLISECOND, 0); //ミリ秒ゼロ

        //すでに現在時刻を过ぎていた時 翌日にする
        if(calendar.getTimeInMillis()<System.currentTimeMillis()){
            calendar.add(Calendar.DATE, 1);
        }

        //PendingIntentに渡す内容をセットする。 requestCode はアラーム番号
        //アラームに登録
        final PendingIntent pendingIntent = getPendingIntent(context, alarm_index);

        // Android M and later use setAlarmClock, and KitKat and later use a 4-second delivery
        // window. Both fire once, so the next day needs another timer_set call. Only below KitKat
        // does the alarm repeat daily.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            final AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pendingIntent);
            alarmManager.setAlarmClock(info, pendingIntent);
        } else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            alarmManager.setWindow(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 4*1000L, pendingIntent);
        }else{
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    /**
     * Builds the broadcast to AlarmReceiver with the index as the timer_no extra and as the
     * request code. Each index therefore gets its own PendingIntent, and FLAG_UPDATE_CURRENT
     * refreshes the extra when the same index is scheduled again.
     */
    private static PendingIntent getPendingIntent(Context context, int alarm_index){
        Context app_context = context.getApplicationContext();
        Intent intent = new Intent(app_context, AlarmReceiver.class);
        intent.putExtra("timer_no", alarm_index);
        intent.setAction(app_context.getPackageName() + ".ALARM");
        return PendingIntent.getBroadcast(app_context, alarm_index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    //次回設定されたアラームまでの時間算出
    public static String get_interval_hour(Context context, int hour, int minute, String repeat){
        int interval = 0;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0); //秒ゼロ
        calendar.set(Calendar.MILLISECOND, 0); //ミリ秒ゼロ

        int month = calendar.get(Calendar.MONTH);
        Log.v("Comment", "Month:" + month);

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Decrementing gives 0 to 6, the
        // character index into the seven-character repeat string, so index 0 is Sunday.
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        week--;

        //繰り返し指定なしは毎日扱い
        if(repeat.equals("0000000")) {
            repeat = "1111111";
        }
        // Walks forward from today. The calendar advances one day for each day that is unselected,
        // or selected but not more than a second ahead, and stops at the first selected day still
        // ahead. Example: "0100000" on a Saturday skips Saturday and Sunday and stops on Monday.
        // If only today is selected and its time has passed, all seven steps run and the result is
        // the same time next week.
        for(int i=0; i<7; i++) {
            int week_no = (week+i)%7;
            String match = repeat.substring(week_no, week_no+1);

            if(match.equals("1")) {
                //まだ先の時刻ならその日に鳴らす
                if( (int)(calendar.getTimeInMillis() - now.getTimeInMillis()) > 1000) {
                    break;
                } else {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    Log.v("Comment", "Month:" + day);
                }
                continue;
            }

            calendar.add(Calendar.DAY_OF_MONTH, 1);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            Log.v("Comment", "Month:" + day);
        }

        long next_alarm_seconds = (calendar.getTimeInMillis() - now.getTimeInMillis() )/ 1000;
        interval = (int)next_alarm_seconds;

        // Strips whole days. 90061 seconds gives 90061/86400 = 1 day, leaving 3661 seconds, which
        // becomes 1 hour and 1 minute.
        int seconds = (int)next_alarm_seconds - (int)next_alarm_seconds/86400*60*60*24;	//日を除いた秒
        int hours = seconds/(60*60);								//時
        int mins = (seconds - hours*60*60)/60;						//分

        // Under a day the text is relative: minutes only when under an hour, otherwise hours and
        // minutes. A day or more switches to the trigger's month, date, hour and minute, with the
        // month made 1-based.
        int days = interval/86400;
        if(days<=0) {
            if(hours<=0) {
                //分後設定
                return String.format(context.getString(R.string.after_minute), mins);
            }
            return String.format(context.getString(R.string.after_time_minute), hours, mins);
        }

        return String.format(context.getString(R.string.after_day), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    //アラーム全てセット
    public static void set_all_alarms(Context context) {
        // Covers indices 0 to 89. Each call skips alarms that are switched off.
        for(int i=0; i<SNOOZE_NO; i++) {
            timer_set(context, i);
        }
    }

    //アラーム全てキャンセル
    public static void cancel_all_alarms() {
        for(int i=0; i<200; i++) {
            cancel_alarm(i);
        }
    }

    //アラームキャンセル
    public static void cancel_alarm(int alarm_index) {
        AlarmManager alarm_manager;
        PendingIntent pending_intent;

        Context app_context = MyApplication.context;

        //-----------------------
        //アラームの解除
        //-----------------------
        alarm_manager	= (AlarmManager)app_context.getSystemService(Context.ALARM_SERVICE);


        // Rebuilding the PendingIntent with the same request code, action and component matches
        // the one registered by timer_set, which is what AlarmManager.cancel compares.
        pending_intent = getPendingIntent(app_context, alarm_index);

        //アラームの解除
        alarm_manager.cancel(pending_intent);
    }

    //通知設定
    public static void set_notification(String title, String text) {
        Context app_context = MyApplication.context;
        Intent notificationIntent = new Intent(app_context, WakeUpActivity.class);
        PendingIntent pending = PendingIntent.getActivity(app_context, 0, notificationIntent, 0);

        //リソースから直接アイコンを取ってくる
        final String PACKAGE_NAME = app_context.getPackageName();
        // getIdentifier returns 0 when no drawable has that name, so "icon" is tried first and
        // "ic_launcher" second.
        int app_icon_no = app_context.getResources().getIdentifier("icon", "drawable", PACKAGE_NAME);
        if(app_icon_no<=0) {
            app_icon_no = app_context.getResources().getIdentifier("ic_launcher", "drawable", PACKAGE_NAME);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(app_context)
                .setSmallIcon(app_icon_no)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pending);

        NotificationManagerCompat nm_compat = NotificationManagerCompat.from(app_context);
        // Notification id 1 is shared with send_notification, so each call replaces whatever that
        // id shows.
        nm_compat.notify(1, builder.build());
    }

    //通知
    public void send_notification(String ticker, String title, String text) {
        Context app_context = MyApplication.context;
        //アラーム復帰
        Intent reIntent	= new Intent(app_context, WakeUpActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(app_context, 1,	reIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        //リソースから直接アイコンを取ってくる
        final String PACKAGE_NAME = app_context.getPackageName();
        int app_icon_no = 0;
        try {
            // Looks up the "app_icon" drawable through a package context. Any failure leaves the
            // icon id at 0.
            Context ctx = app_context.createPackageContext(PACKAGE_NAME, Context.CONTEXT_RESTRICTED);
            Resources res = ctx.getResources();
            app_icon_no = res.getIdentifier("app_icon", "drawable", PACKAGE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            app_icon_no = 0;
        }

        //ステータスバーに送信
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                app_context.getApplicationContext());

        builder.setContentIntent(pendingIntent);
        builder.setTicker(ticker);
        builder.setSmallIcon(app_icon_no);
        builder.setContentTitle(title);
        builder.setContentText(text);
        long now_time = System.currentTimeMillis();
        builder.setWhen(now_time);
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        builder.setPriority(Notification.PRIORITY_MAX);
        // setAutoCancel removes the notification when it is tapped.
        builder.setAutoCancel(true);
        NotificationManagerCompat nm_compat = NotificationManagerCompat.from(app_context);

        //通知バーを更新
        nm_compat.notify(1, builder.build());
    }

    //通知削除
    public void cancel_notification() {
        // 通知クリア
        Context app_context = MyApplication.context;
        NotificationManagerCompat nm_compat = NotificationManagerCompat.from(app_context);
        // cancelAll removes every notification this app has posted, not only id 1.
        nm_compat.cancelAll();
    }

    /**
     *  現在のタイマーの状態を見る
     */
    public String check_timer_status(int alarm_index) {
        Context app_context = MyApplication.context.getApplicationContext();
        // Returns the stored time string for the index, or null when none has been saved.
        return A_Data.loadStringGData(app_context, "alarm_time_"+alarm_index, null);
    }

    /**
     * 画面の輝度取得
     * @param act 対象である画面のActivity
     */
    public static float get_light(Activity act) {
        float ret;
        Window window = act.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A negative value means the window follows the system brightness; otherwise the value is
        // 0.0 to 1.0.
        ret = lp.screenBrightness;
        return ( ret );
    }
    /**
     * 画面の輝度変更
     * @param activity 対象である画面のActivity
     * @param level_str 輝度(0.0f から 1.0f)の文字列
     */
    public static void set_light(Activity activity, String level_str) {

        // Float.parseFloat throws NumberFormatException for non-numeric text. -1 is applied so the
        // window returns to system brightness. Other negative values are ignored, and anything
        // else is passed through unchecked.
        float level = Float.parseFloat(level_str);
        if(level == -1) {
            changeBrightness(activity, level);
        } else if(level<0) {
            return;
        }

        changeBrightness(activity, level);

    }

    /**
     * 輝度変更
     * @param activity
     * @param level 輝度(0.0f から 1.0f)
     */
    static private void changeBrightness(Activity activity, float level) {
        // Window attributes must be changed on the UI thread, so the update is posted there and
        // callers may use any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.screenBrightness = level;
                activity.getWindow().setAttributes(lp);
            }
        });

    }

    /**
     * 振動させる （リピート）
     *
     * @param pattern
     */
    public static void vibration(long [] pattern) {
        // バイブクラスのインスタンス生成
        Vibrator vibrator = (Vibrator)MyApplication.context.getSystemService(Context.VIBRATOR_SERVICE);
        // Repeat index 0 loops the whole pattern until stop_alarm_vibration cancels it.
        if (vibrator != null) {
            // 指定したパターンで振動
            vibrator.vibrate(pattern, 0);
        }
    }

    /**
     * 振動止める
     */
    public static void stop_alarm_vibration() {
        // バイブクラスのインスタンス生成
        Vibrator vibrator = (Vibrator)MyApplication.context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // 振動停止
            vibrator.cancel();
        }
    }

    public static void setVolumeControlStream(Activity activity) {
        // The hardware volume keys in this activity then adjust the music stream, the same stream
        // the volume helpers use.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    //phonemode	電話モード
    public static void set_alarm_volume(Context context, int phonevolume, int phonemode) {

        //ボリューム調整
        AudioManager audio = (AudioManager)context.getSystemService(context.AUDIO_SERVICE);
        // Does nothing when AudioManager is unavailable. Flag 0 changes the volume without showing
        // the system volume panel.
        if( audio != null )
        {
            //音楽ストリームの音量を変更
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, phonevolume, 0);

            // Ringer mode is changed only below Android M; from M on, phonemode has no effect.
            // Values other than the three ringer constants are ignored.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                //マナーモード変更
                switch(phonemode) {
                    case AudioManager.RINGER_MODE_SILENT:
                        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    //アラームボリューム取得
    public static int get_alarm_volume(Context context) {
        AudioManager audio = (AudioManager)context.getSystemService(context.AUDIO_SERVICE);
        // Reports the music stream volume, the one set_alarm_volume changes, not the system alarm
        // stream.
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    //アラーム最大ボリューム取得
    public static int get_alarm_max_volume(Activity act){
        AudioManager audio = (AudioManager)act.getApplicationContext().getSystemService(act.AUDIO_SERVICE);
        // Also routes this activity's volume keys to the music stream as a side effect.
        act.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        return audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    //phonemode	電話モード
    public static int get_ringer_mode(){
        AudioManager audio = (AudioManager)MyApplication.context.getSystemService(MyApplication.context.AUDIO_SERVICE);
        return audio.getRingerMode();
    }

    /**
     * Process-wide flag set once the original ringer mode and volume are saved, so a second silent
     * request cannot overwrite them. Only a successful restore clears it.
     */
    private static boolean IS_SET_SILENT = false;

    //Set Silent Mode
    public static void set_silentmode(Context context, boolean is_silent) {

        //現在の音量とマナーモードを保存
        if(is_silent) {
            if(IS_SET_SILENT==false) {
                // Saves the originals, then keeps the volume unchanged but forces normal ringer
                // mode, which takes effect only below Android M.
                A_Data.saveIntGData(context, "phone_ringer_mode", get_ringer_mode());
                int phonevolume = get_alarm_volume(context);
                A_Data.saveIntGData(context, "phone_volume", phonevolume);
                set_alarm_volume(context, phonevolume, AudioManager.RINGER_MODE_NORMAL);
                IS_SET_SILENT = true;
            }
        } else {
            //音声を元に再現
            int phonevolume = A_Data.loadIntGData(context, "phone_volume", -1);
            int phonemode = A_Data.loadIntGData(context, "phone_ringer_mode", -1);
            // -1 marks that nothing is saved, so a restore without an earlier save, or a second
            // restore, does nothing.
            if(phonevolume<0 || phonemode<0) {
                return;
            }
            // Clears the saved values before restoring, so they are used only once.
            A_Data.saveIntGData(context, "phone_volume", -1);
            A_Data.saveIntGData(context, "phone_ringer_mode", -1);
            set_alarm_volume(context, phonevolume, phonemode);
            IS_SET_SILENT = false;
        }
    }

    /**
     * Tests whether today matches the birthday, with the month 1-based. For days after the 1st it
     * compares yesterday against birth_d - 1, which is the same test within a month. This makes
     * February 29 match March 1 in non-leap years, because yesterday is February 28.
     */
    public static boolean is_birthday(int birth_m, int birth_d) {
        boolean birthday = false;
        //月が同じ
        //誕生日が2日以降なら前日の日付と比較する

        int diff_day = 0;
        if(birth_d>1) {
            diff_day++;
        }
        birth_d = birth_d - diff_day;
        Calendar cal = Calendar.getInstance();
        if(diff_day>0) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }
        int month = cal.get(Calendar.MONTH)+1;
        int day = cal.get(Calendar.DATE);

        Log.v("Comment", "month:" + month +" day:"+day);

        if(day==birth_d && (month == birth_m)) {
            birthday = true;
        }

        return birthday;
    }
}
