/*
 * Runs the screen shown when an alarm fires. It wakes and unlocks the device, loads the alarm item
 * named by "now_alarm", plays that item's voice clips in a loop with a fading subtitle and
 * optional vibration, and ends by stopping or snoozing the alarm. onCreate first moves any JSON
 * list stored under "alarm_items" into per-item storage, then loads the item and sets the volume
 * bounds. onResume starts the voice loop unless the activity is coming back through onRestart.
 * stopAlarm and snoozeAlarm both disable the buttons, switch off one-shot items, reschedule every
 * alarm and release sound, silent mode and vibration through stopAlarmParts.
 */
package jp.welnotec.situationalarm

import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.Gson

import java.util.Calendar

class WakeUpActivity : ActivityController() {
    /**
     * Set in onCreate. Most later methods dereference it with !!, so they rely on get_item having
     * returned an item.
     */
    private var gItem: AlarmConfigItem? = null
    /**
     * Set by onRestart so that the following onResume does not start a second voice loop on top of
     * the running one.
     */
    private var restart = false
    /**
     * Index into voice. repeatVoice wraps it modulo voice.size.
     */
    private var currentPos = 0
    private var gNowAlarm = "0"
    /**
     * Raised by one before each clip and capped at alarmMax. Example: alarm_volume "5" with
     * alarm_step "1" starts at 0, so clips play at 1, 2, 3, 4, 5, 5 and so on. Without step it
     * starts at 5, is raised to 6 and is clamped back to 5.
     */
    private var alarmVolume = -1
    private var alarmMax = 0
    private val voice = ArrayList<String>()
    /**
     * Maps each clip name to its message. If two slots share a clip name, voice holds that name
     * twice and this map keeps the later message.
     */
    private val serifu: HashMap<String, String> = HashMap<String, String>()
    /**
     * Runs only while "alarm_items" holds JSON. Each item's on/off is copied to
     * "alarm_onoff_<index>" and the item is added through add_item. The JSON is then copied to
     * "alarm_items_bak" and the key is removed, so later calls find null and do nothing.
     */
    private fun convertAlarmItems() {
        val alarm_items: String? = A_Data.loadStringGData(this, "alarm_items", null)
        if (alarm_items != null) {
            val gson = Gson()
            val array: AlarmConfigItemArray = gson.fromJson(alarm_items, AlarmConfigItemArray::class.java)
            val itemArray: List<AlarmConfigItem> = array.array
            for (item in itemArray) {
                Log.v("Comment", item.alarm_index + "")
                Log.v("Comment", item.alarm_name + "")
                Log.v("Comment", item.alarm_time + "")
                Log.v("Comment", item.alarm_sound_0 + "")
                A_Data.saveStringGData(this, "alarm_onoff_" + item.alarm_index, item.alarm_onoff)
                A_SituUtil.add_item(this,"", item)
            }
            A_Data.saveStringGData(this, "alarm_items_bak", alarm_items)
            A_Data.removeStringGData(this, "alarm_items")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The comparison is strictly greater than O, so API level 26 itself takes the window-flag
        // branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            this.setShowWhenLocked(true)
            this.setTurnScreenOn(true)
            val keyguardManager =
                this.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager.requestDismissKeyguard(this, null)
        } else {
            val window: Window = this.getWindow()
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
        val manager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancelAll() //Notificationをクリア
        A_Data.saveStringGData(this, "ERROR_ACTIVITY", "WakeUpActivity")
        setContentView(R.layout.wakeup_layout)
        Assist_Alarm_Util.set_silentmode(this, true)
        // Runs before get_item so that any items converted here can already be found by the lookup
        // below.
        convertAlarmItems()
        fade_out(null)
        gNowAlarm = A_Data.loadStringGData(this, "now_alarm", "0")
        gItem = A_SituUtil.get_item(this,"", gNowAlarm)
        val backImage = findViewById<ImageView>(R.id.back_image)
        // The drawable is looked up by the name "wakeup_" plus the item's chara_no.
        backImage.setImageResource(
            resources.getIdentifier(
            "wakeup_" + gItem!!.chara_no,
            "drawable", packageName
        ))
        A_Data.saveStringGData(this, "scene", "onCreate")
        // A NullPointerException from init_data is only printed, so onCreate carries on to the
        // volume setup.
        try {
            A_Data.init_data(this, gItem!!.chara_no)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        // toInt throws if alarm_volume is not a decimal integer string.
        alarmVolume = gItem!!.alarm_volume.toInt()
        alarmMax = alarmVolume
        if (gItem!!.alarm_step == "1") alarmVolume = 0
        // Sends a local "finish" command on the "activity_controller" action and passes this
        // class's simple name as not_target.
        val intent = Intent("activity_controller")
        intent.putExtra("command", "finish")
        intent.putExtra("not_target", this.javaClass.getSimpleName())
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

    }

    /**
     * Empty sound names are skipped, so voice gets zero to three clips. With none, nothing plays
     * and no completion callback keeps a loop going. Because voice is never cleared here, a second
     * call would append the same clips again.
     */
    private fun initVoice() {
        A_Data.saveStringGData(this, "scene", "init_voice")
        if (gItem != null) {
            if (gItem!!.alarm_sound_0 != "") {
                voice.add(gItem!!.alarm_sound_0)
                serifu[gItem!!.alarm_sound_0] = gItem!!.alarm_message_0
            }
            if (gItem!!.alarm_sound_1 != "") {
                voice.add(gItem!!.alarm_sound_1)
                serifu[gItem!!.alarm_sound_1] = gItem!!.alarm_message_1
            }
            if (gItem!!.alarm_sound_2 != "") {
                voice.add(gItem!!.alarm_sound_2)
                serifu[gItem!!.alarm_sound_2] = gItem!!.alarm_message_2
            }
        }
        if (voice.size > 0) {
            speakVoice(voice[currentPos])
            transrationAppear(serifu[voice[currentPos]])
        }
    }

    override fun onResume() {
        super.onResume()
        Log.v("Comment_override", "onResume")
        // On the first resume this starts playback at currentPos 0. After a restart, only the
        // vibration below is refreshed.
        if (!restart) {
            VOICE_ALARM_Controller.set_not_stop(true)
            this.initVoice()
        }
        // Any running vibration is stopped before setVibration, so each resume starts the pattern
        // afresh.
        Assist_Alarm_Util.stop_alarm_vibration()
        setVibration()
    }

    private fun setVibration() {
        if (gItem!!.vibration == "1") {
            val pattern = longArrayOf(1000L, 500L)
            Assist_Alarm_Util.vibration(pattern)
        }
    }

    override fun onRestart() {
        super.onRestart()
        Log.v("Comment_override", "onRestart")
        restart = true
    }

    override fun onPause() {
        super.onPause()
        Log.v("Comment_override", "onPause")
    }

    /**
     * Both buttons become unclickable first, so a second tap cannot run the stop sequence again.
     * The snooze slot is cancelled and marked off, because stopping also ends any pending snooze.
     */
    fun stopAlarm(view: View?) {
        findViewById<ImageButton>(R.id.next_button).isClickable = false
        findViewById<ImageButton>(R.id.snooze).isClickable = false
        Assist_Alarm_Util.cancel_alarm(Assist_Alarm_Util.SNOOZE_NO)
        A_Data.saveStringGData(this, "alarm_onoff_" + Assist_Alarm_Util.SNOOZE_NO, "0")
        A_Data.saveStringData(this,"last_wake_stop_id",gNowAlarm)
        A_Data.saveStringGData(this, "scene", "stop_alarm")
        val item = gItem
        // Only an item whose pattern is all seven zeros is switched off, and the snooze slot
        // itself is excluded.
        if (item != null && item.alarm_pattern == "0000000" && item.alarm_index != Assist_Alarm_Util.SNOOZE_NO.toString()) {
            item.alarm_onoff = "0"
            A_Data.saveStringGData(this, "alarm_onoff_" + item.alarm_index, "0")
            A_SituUtil.set_item(this,"", item.alarm_index, item)
        }
        A_SituUtil.set_stamp(this, A_Data.get_code(this))
        // Cancelling before setting lets the new schedule reflect the on/off values just saved.
        Assist_Alarm_Util.cancel_all_alarms()
        Assist_Alarm_Util.set_all_alarms(this)
        stopAlarmParts()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val intent = Intent(this, StopActivity::class.java)
        fade_in(intent)
    }

    /**
     * The item is read again from storage and that copy is checked and saved here. setSnooze,
     * however, works on gItem.
     */
    fun snoozeAlarm(view: View) {
        val nextImage = findViewById<ImageButton>(R.id.next_button)
        val snooze = findViewById<ImageButton>(R.id.snooze)
        nextImage.isClickable = false
        snooze.isClickable = false
        val item = A_SituUtil.get_item(this,"", gNowAlarm)
        if (item.alarm_pattern == "0000000" && item.alarm_index != Assist_Alarm_Util.SNOOZE_NO.toString()) {
            item.alarm_onoff = "0"
            A_Data.saveStringGData(this, "alarm_onoff_" + item.alarm_index, "0")
            A_SituUtil.set_item(this,"", item.alarm_index, item)
        }
        this.setSnooze(item.snooze.toInt())
        Assist_Alarm_Util.cancel_all_alarms()
        Assist_Alarm_Util.set_all_alarms(this)
        // Runs after set_all_alarms, so the snooze entry written by setSnooze is armed last.
        Assist_Alarm_Util.timer_set(this, Assist_Alarm_Util.SNOOZE_NO)
        stopAlarmParts()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        finish()
    }

    private fun stopAlarmParts() {
        VOICE_ALARM_Controller.set_not_stop(false)
        VOICE_ALARM_Controller.stop_voice()
        Assist_Alarm_Util.set_silentmode(this, false)
        Assist_Alarm_Util.stop_alarm_vibration()
    }

    /**
     * Builds the snooze time from the current time with seconds cleared. Example: 07:58:40 plus 10
     * minutes gives "08:08". 23:55 plus 10 gives "00:05", because only hour and minute are kept.
     * gItem is then rewritten as a one-shot item in the snooze slot.
     */
    private fun setSnooze(min_later: Int) {
        val calendar = Calendar.getInstance()
        calendar.setTimeInMillis(System.currentTimeMillis())
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        calendar.add(Calendar.MINUTE, min_later)
        val hour = calendar[Calendar.HOUR_OF_DAY]
        val minute = calendar[Calendar.MINUTE]
        val hour_minute = String.format("%02d:%02d", hour, minute)
        // This must come before the index is overwritten below, because the key and set_item still
        // use the original index here.
        if (gItem!!.alarm_pattern == "0000000") {
            gItem!!.alarm_onoff = "0"
            A_Data.saveStringGData(this, "alarm_onoff_" + gItem!!.alarm_index, "0")
            A_SituUtil.set_item(this,"", gItem!!.alarm_index, gItem!!)
        }
        gItem!!.alarm_index = Assist_Alarm_Util.SNOOZE_NO.toString()
        gItem!!.alarm_onoff = "1"
        A_Data.saveStringGData(this, "alarm_onoff_" + gItem!!.alarm_index, "1")
        gItem!!.alarm_time = hour_minute
        gItem!!.alarm_pattern = "0000000"
        // Clears all seven weekday keys, 0 to 6, for the snooze slot so it matches the all-zero
        // pattern.
        for (i in 0..6) A_Data.saveIntGData(
            this,
            "weekday" + i + "_" + Assist_Alarm_Util.SNOOZE_NO,
            0
        )
        A_SituUtil.add_item(this,"", gItem!!)
        val prefData = "alarm_time_" + gItem!!.alarm_index
        A_Data.saveStringGData(this, prefData, gItem!!.alarm_time)
        A_Data.saveStringGData(this, "alarm_onoff_" + gItem!!.alarm_index, "1")
        A_Data.saveIntData(this, "snooze_time", min_later)
    }

    /**
     * Plays filesDir/alarm/<voice type>/<name> at rate 1. When a clip completes, the subtitle
     * fades out and the next clip is scheduled, which is what keeps the loop running.
     */
    private fun speakVoice(voice_name: String) {
        val voiceType = A_SituUtil.check_voice_type(this, voice_name)
        val path = filesDir.path
        val dirpath = "/alarm/$voiceType/"
        Log.v("Comment", "" + path + dirpath + voice_name)
        alarmVolume++
        if (alarmVolume > alarmMax) alarmVolume = alarmMax
        Assist_Alarm_Util.set_alarm_volume(this, alarmVolume, AudioManager.RINGER_MODE_NORMAL)
        VOICE_ALARM_Controller.speak_voice(
            this, "$path$dirpath$voice_name",
            1f,
            object : A_OnCompletionListener {
                override fun onCustomCompletion(mode: Int) {
                    initTransration()
                    repeatVoice()
                }
            }
        )
    }

    /**
     * Waits 1500 ms, then advances and wraps the index. With three clips, 2 becomes 3 and then 0.
     * The next clip and its subtitle follow.
     */
    private fun repeatVoice() {
        timer_delay_set(1500, Runnable {
            currentPos++
            currentPos %= voice.size
            speakVoice(voice[currentPos])
            transrationAppear(serifu[voice[currentPos]])
        })
    }

    /**
     * Skipped when the "translation" preference is false, which is not the default. fillAfter
     * keeps the panel transparent after the 300 ms fade, until transrationAppear fades it back in.
     */
    private fun initTransration() {
        if (!A_Data.loadBooleanData(this,"translation", true)) return
        val view = this.findViewById<View>(R.id.translation)
        val textView = view.findViewById<TextView>(R.id.transration_text)
        val anim = AlphaAnimation(1.0f, 0.0f)
        anim.duration = 300
        anim.fillAfter = true
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {
                textView.text = ""
                view.visibility = View.INVISIBLE
            }
            override fun onAnimationEnd(animation: Animation) {}
        })
        view.startAnimation(anim)
    }

    /**
     * Makes the panel visible, fades it in over 300 ms and sets the text. A null message leaves
     * the text empty.
     */
    private fun transrationAppear(serifu: String?) {
        if (!A_Data.loadBooleanData(this,"translation", true)) return
        val view = this.findViewById<View>(R.id.translation)
        view.visibility = View.VISIBLE
        val textView = view.findViewById<TextView>(R.id.transration_text)
        val anim = AlphaAnimation(0.0f, 1.0f)
        anim.duration = 300
        view.startAnimation(anim)
        textView.text = serifu
    }
    /**
     * Turns off silent mode and clears the keep-screen-on flag here too, so they are reset even
     * when the activity ends without stop or snooze.
     */
    override fun onDestroy() {
        Assist_Alarm_Util.set_silentmode(this, false)
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onDestroy()
    }
}
