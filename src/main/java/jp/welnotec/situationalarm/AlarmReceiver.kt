/*
 * Handles an alarm broadcast. It reads the alarm number from the intent extras and, on KitKat and
 * later, passes it to Assist_Alarm_Util.timer_set. checkPastTime then decides whether the alarm
 * should ring today. If it should, the alarm number is saved under two keys, a high-priority
 * full-screen notification is posted on Android O and later, a screen wake lock is taken, and
 * WakeUpActivity is started in "wakeup" mode. checkPastTime needs three things: a stored item for
 * the alarm number, a weekday flag or the "0000000" pattern, and a non-empty "alarm_time_<no>"
 * string.
 */
package jp.welnotec.situationalarm

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.PowerManager
import java.util.Calendar

class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        openActivity(context.applicationContext, intent)
    }

    private fun openActivity(context: Context, intent: Intent) {

        if (intent.extras != null) {
            // Extras were checked for null just above, so getInt returns 0 when "timer_no" is
            // absent rather than failing.
            val timer_no = intent.extras?.getInt("timer_no")!!

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Assist_Alarm_Util.timer_set(context.applicationContext, timer_no)
            }

            val timebool = checkPastTime(context, timer_no)

            //----------------------------------------------------
            // checkPastTime がtrueを返す時だけ処理
            //----------------------------------------------------
            if (timebool) {

                // Both values are saved before WakeUpActivity is started, so they are already
                // stored when it launches.
                A_Data.saveStringData(context.applicationContext, "service_timer_no:", "" + timer_no)
                A_Data.saveStringGData(context.applicationContext, "now_alarm", "" + timer_no)

                if (!isForeground(context)) {
                    startFullNotification(context)
                }

                startFullNotification(context)

                // The wake lock turns the screen on before the activity is started.
                acquireWakeLock(context)
                val aintent = Intent(context.applicationContext, WakeUpActivity::class.java)
                aintent.putExtra("mode", "wakeup")
                // FLAG_ACTIVITY_NEW_TASK is required because a receiver's application context is
                // not an Activity.
                aintent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                aintent.addCategory(Intent.CATEGORY_LAUNCHER)
                context.startActivity(aintent)
            }
        }
    }

    //----------------------------------
    // 前面状態かどうか
    //----------------------------------
    private fun isForeground(context: Context): Boolean {
        // Returns true as soon as any listed process has foreground importance, and false if none
        // does.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (process in activityManager.runningAppProcesses) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true
            }
        }
        return false
    }

    //----------------------------------------
    // Android 8 への対応
    //----------------------------------------
    private fun startFullNotification(context: Context): Boolean {
        // Returns true only on API 26 and later, where the notification is posted; on older
        // versions nothing is shown and false is returned.
        var result = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showNotification(context)
            result=true
        }
        return result
    }

    @SuppressLint("InvalidWakeLockTag")
    private fun acquireWakeLock(context:Context){
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK or
               PowerManager.ACQUIRE_CAUSES_WAKEUP or PowerManager.ON_AFTER_RELEASE, "disableLock")
        // The timeout releases the lock after 10 minutes, so no explicit release is needed.
        // ON_AFTER_RELEASE keeps the screen on briefly after that.
        wakelock.acquire(10*60*1000L /*10 minutes*/)
    }

    //----------------------------------------
    //アラームを鳴らすかどうかの判定
    //----------------------------------------
    private fun checkPastTime(context: Context, no: Int):Boolean {

        // The alarm number is passed as a string. A null item means no stored alarm, and the
        // method returns false.
        val item = A_SituUtil.get_item(context.applicationContext, "", "" + no)
        if(item != null) {
            //-----------------------------------------------------
            //今日の曜日で有効になっていない場合はアラームOFFと同じ状態にする
            //(曜日指定なし 0000000 の場合は除く)
            //-----------------------------------------------------
            var enabled_today = if(checkAlarmEnabled(context, no) || item.alarm_pattern == "0000000") {
                true
            }else{
                // This else branch returns from checkPastTime itself, so a weekday that is
                // switched off ends the check with false.
                return false
            }

            val cal = Calendar.getInstance()
            val dext = Calendar.getInstance()
            cal.timeInMillis = System.currentTimeMillis()
            dext.timeInMillis = System.currentTimeMillis()

            //-----------------------------------------------------
            //アラーム時間の取得
            //-----------------------------------------------------
            val text = A_Data.loadStringGData(context.applicationContext, "alarm_time_$no", "")
            // For example, "7:30" gives ["7", "30"]. An empty stored value splits to [""], which
            // dropLastWhile removes, so the array is empty and the next line returns false.
            val strArray = text.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (strArray.isEmpty()) return false
            val hour = Integer.parseInt(strArray[0])
            val minute = Integer.parseInt(strArray[1])

            // Moves the calendar to today at the stored hour and minute, with seconds and
            // milliseconds zeroed.
            cal.set(Calendar.HOUR_OF_DAY, hour)
            cal.set(Calendar.MINUTE, minute)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)

            return true //アラーム時刻なら無条件に鳴らす
        }
        return false

    }
    //曜日を見てアラームがONかどうか
    private fun checkAlarmEnabled(context: Context, no: Int):Boolean{

        // シスカレンダーを取得
        val calendar = Calendar.getInstance()
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives 0 to 6. For
        // example, Wednesday (4) with alarm 2 builds the key "weekday3_2".
        val weekday = "weekday" + (calendar.get(Calendar.DAY_OF_WEEK) -1) //0スタート

        // Only a stored 1 counts as on. A missing key falls back to 0, which is off.
        if(A_Data.loadIntGData(context.applicationContext, "${weekday}_${no}",0)==1)
            return true

        return false
    }


    //アンドロイド８用のマスト通知
    @TargetApi(Build.VERSION_CODES.O)
    private fun showNotification(context: Context) {

        val intent = Intent(context, WakeUpActivity::class.java)
        intent.action = context.packageName + AlarmConstants.ACTION.MAIN_ACTION
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Request code 0 with no flags, so each call resolves to the same PendingIntent for this
        // intent.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, 0)

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only once. Later calls reuse it, and the platform keeps its
        // original importance and settings.
        if (notificationManager.getNotificationChannel("situkareAlarmChId") == null) {
            val notificationChannel = NotificationChannel(
                "situkareAlarmChId", "SitukareAlarm",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationChannel.lightColor = Color.BLUE
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // An ongoing notification with a full-screen intent on a high-importance channel opens
        // WakeUpActivity directly or shows it as a heads-up alert.
        val notification = Notification.Builder(context, "situkareAlarmChId")
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setFullScreenIntent(pendingIntent, true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setChannelId("situkareAlarmChId")
            .build()
        // FLAG_INSISTENT makes the notification's sound repeat until it is cancelled or opened.
        notification.flags = notification.flags or Notification.FLAG_INSISTENT
        // The fixed id 101 means each new post replaces the previous alarm notification instead of
        // adding another.
        notificationManager.notify(101, notification)

    }



}
