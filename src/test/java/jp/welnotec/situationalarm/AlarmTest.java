/*
 * Robolectric tests drive the alarm screens from end to end: the list, the detail screen, repeat
 * days, voice choice, ringing, stop and snooze. Each test opens activities through Host, clicks
 * views and lets queued work run with Host.idle. It then checks the stored settings in A_SituUtil
 * and A_Data, the alarms held by the shadow AlarmManager, the dialogs shown and the voice player.
 * The voice player sits in a static field of VOICE_ALARM_Controller that the whole process shares,
 * so setUp clears it before each test, and playerOrNull reads that same field by reflection. The
 * helpers build state in a fixed order: voiceFiles creates the sound files, addAlarm or openDetail
 * reaches the detail screen, chooseVoice picks lines, and saveAlarm saves slot 0 and clears
 * started activities so that the next intent seen comes from the alarm firing.
 */
package jp.welnotec.situationalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 9-14: alarm list, detail, repeat days, voice choice, ringing, stop and snooze. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * Alert text that the list and detail screens show when an alarm is switched on or saved with
     * no voice chosen; tests compare it with the latest dialog's message.
     */
    private static final String NO_VOICE = "アラームボイスが選択されていません。";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host.media();
        // The voice player is process-wide: start each test without one left from another.
        VOICE_ALARM_Controller.set_not_stop(false);
        // Clears the private static myplayer by reflection so that playing() sees null until this
        // test starts a voice; a missing field fails setUp as an AssertionError.
        try {
            Field field = VOICE_ALARM_Controller.class.getDeclaredField("myplayer");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // ---------------------------------------------------------------- job 9: alarm list

    @Test
    public void listAddsSlotsZeroToFourThenNothing() throws Exception {
        // Five adds fill slots 0 to 4, and each pass reopens the list so the row count equals the
        // slots used so far; before the third add, for example, it shows 2 rows.
        for (int slot = 0; slot < 5; slot++) {
            AlarmConfigActivity list = Host.open(AlarmConfigActivity.class);
            assertEquals(slot, list.listview.getAdapter().getCount());
            Host.click(list, R.id.add_button);
            // Idles past one second before following the started activity; the same 1100 ms wait
            // follows every screen change in these tests.
            Host.idle(1100);
            Activity detail = Host.follow(list);
            assertTrue(detail instanceof AlarmDetailActivity);
            // The detail screen gets its slot as a string extra, and the slot counts as used as
            // soon as that screen opens, before any save.
            assertEquals("" + slot, detail.getIntent().getStringExtra("alarm_index"));
            assertTrue(A_SituUtil.is_alarmconfig_used(app, "" + slot));
        }
        // With five slots used, add opens no screen (follow gives null) and the list still shows 5
        // rows.
        AlarmConfigActivity list = Host.open(AlarmConfigActivity.class);
        assertEquals(5, list.listview.getAdapter().getCount());
        Host.click(list, R.id.add_button);
        Host.idle(1100);
        assertNull(Host.follow(list));
        assertEquals(5, Host.open(AlarmConfigActivity.class).listview.getAdapter().getCount());
    }

    @Test
    public void listOnOffNeedsAVoiceThenSwitchesAndSchedules() throws Exception {
        // Slot 0 exists but has no voice, so the first toggle must show NO_VOICE, leave
        // alarm_onoff at "0" and schedule nothing.
        addAndLeave();
        AlarmConfigActivity list = Host.open(AlarmConfigActivity.class);
        clickOnOff(list);
        assertEquals(NO_VOICE, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("0", A_SituUtil.get_item(app, "", "0").alarm_onoff);
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // Only the third voice chosen: on/off must accept it as save does.
        AlarmConfigItem item = A_SituUtil.get_item(app, "", "0");
        // alarm_sound_2 is the third voice slot; slots 0 and 1 stay empty.
        item.alarm_sound_2 = "voice_a_00_3";
        A_SituUtil.set_item(app, "", "0", item);
        // Resets the dialog record so that the null check below sees only dialogs from the second
        // toggle.
        ShadowAlertDialog.reset();
        clickOnOff(list);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The on state is kept in two places, the global key alarm_onoff_<slot> and the item's
        // alarm_onoff field, and both must read "1".
        assertEquals("1", A_Data.loadStringGData(app, "alarm_onoff_0", "0"));
        assertEquals("1", A_SituUtil.get_item(app, "", "0").alarm_onoff);
        assertTrue(((ImageButton) row(list, 0).findViewById(R.id.alarm_on)).isSelected());
        // The expected trigger is the next 06:00, the time a newly added alarm starts with.
        assertEquals(Host.nextOccurrence(6, 0), Host.scheduled(0).triggerAtTime);

        // A second toggle turns the slot off and drops its alarm; the default "1" in the load
        // makes the "0" check prove that the key was written.
        clickOnOff(list);
        assertEquals("0", A_Data.loadStringGData(app, "alarm_onoff_0", "1"));
        assertNull(Host.alarm(0));
    }

    // ---------------------------------------------------------------- job 10: alarm detail

    @Test
    public void detailSavesTheAlarmAndSchedulesItsNextRing() throws Exception {
        // Voice files for character a must exist, or opening a voice row asks for a download, as
        // the voice switch test shows.
        voiceFiles("a");
        AlarmDetailActivity detail = addAlarm();

        // Save without a voice: the alert, nothing stored or scheduled.
        Host.click(detail, R.id.save_button);
        assertEquals(NO_VOICE, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("0", A_Data.loadStringGData(app, "alarm_onoff_0", "0"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // Positions 0 and 2 go to the voice rows tagged "0" and "2", which fill alarm_sound_0 and
        // alarm_sound_2; slot 1 stays empty.
        detail = chooseVoice(detail, "0", 0);
        detail = chooseVoice(detail, "2", 2);

        // Three minutes from now lies ahead today unless the day wraps; at 23:58, for example, it
        // becomes 00:01 and nextOccurrence gives tomorrow.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 3);
        int hour = at.get(Calendar.HOUR_OF_DAY), min = at.get(Calendar.MINUTE);
        Host.click(detail, R.id.alarm_hour);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, min);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        // The hour and minute buttons show two-digit text, so 7 and 5 read "07" and "05".
        assertEquals(String.format("%02d", hour), Host.text(detail, R.id.alarm_hour));
        assertEquals(String.format("%02d", min), Host.text(detail, R.id.alarm_min));

        Host.click(detail, R.id.snooze_time);
        ListView snooze = Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // The snooze picker offers four choices, the last being "15 分"; clicking position 3 sets
        // "15".
        assertEquals(4, snooze.getAdapter().getCount());
        assertEquals("15 分", snooze.getAdapter().getItem(3));
        snooze.performItemClick(null, 3, 3);
        Host.idle(0);
        assertEquals("15", Host.text(detail, R.id.snooze_time));

        ((SeekBar) detail.findViewById(R.id.volume_seekbar)).setProgress(3);
        // Moving the seek bar sets the music stream volume at once, before any save.
        assertEquals(3, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        // Both toggles flip from their defaults, so the save is expected to store step "1" and
        // vibration "0".
        Host.click(detail, R.id.alarm_step);
        Host.click(detail, R.id.alarm_vibrate);
        ((EditText) detail.findViewById(R.id.alarm_name)).setText("朝");

        // The character row starts on the first character's room; list position 1 switches to the
        // second, stored as chara_no "b".
        Host.click(detail, R.id.charamode);
        assertEquals("　アオイの部屋", Host.text(detail, R.id.charamode));
        ListView charas = Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        charas.performItemClick(null, 1, 1);
        assertEquals("　ヒカルの部屋", Host.text(detail, R.id.charamode));

        // Preview plays the two chosen voices in turn, then stops.
        int[] sources = {0};
        // Counts each source the preview loads and gives each one a clip of Host.SOUND_MS; two
        // loads means both chosen voices played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources[0]++;
            return new ShadowMediaPlayer.MediaInfo(Host.SOUND_MS, 0);
        });
        Host.click(detail, R.id.preview_button);
        assertTrue(playing());
        // Five seconds is meant to cover both clips, after which the player must have left the
        // STARTED state.
        Host.idle(5000);
        assertEquals(2, sources[0]);
        assertFalse(playing());

        // With voices chosen the save now succeeds; alarm_time is stored as "HH:mm" and also
        // copied to the global alarm_time_0 key.
        Host.click(detail, R.id.save_button);
        AlarmConfigItem item = A_SituUtil.get_item(app, "", "0");
        assertEquals("朝", item.alarm_name);
        assertEquals(String.format("%02d:%02d", hour, min), item.alarm_time);
        assertEquals("15", item.snooze);
        assertEquals("3", item.alarm_volume);
        assertEquals("1", item.alarm_step);
        assertEquals("0", item.vibration);
        assertEquals("b", item.chara_no);
        assertEquals("1", item.alarm_onoff);
        assertEquals(item.alarm_time, A_Data.loadStringGData(app, "alarm_time_0", ""));
        assertEquals("1", A_Data.loadStringGData(app, "alarm_onoff_0", ""));
        // Pattern "0000000" (no repeat) saves 0 in each of the seven weekday<d>_<slot> keys; the
        // default of -1 shows that each key was written.
        for (int d = 0; d < 7; d++) assertEquals(0, A_Data.loadIntGData(app, "weekday" + d + "_0", -1));

        ScheduledAlarm alarm = Host.scheduled(0);
        assertEquals(Host.nextOccurrence(hour, min), alarm.triggerAtTime);
        // The alarm is scheduled as an alarm clock, so it carries AlarmClockInfo.
        assertNotNull(alarm.getAlarmClockInfo());
        String shown = Host.text(detail.setting_comp_view, R.id.textfield);
        // The confirmation names the time and a wait of 2 or 3 minutes: the time was picked 3
        // minutes ahead in whole minutes, so the seconds already gone can bring the rest down to
        // 2.
        assertTrue(shown, shown.matches(String.format("%02d:%02d にアラームを設定しました。\n[23]分後にアラームが鳴ります", hour, min)));
    }

    @Test
    public void detailNextRingTextForHoursAndDays() throws Exception {
        Calendar now = Calendar.getInstance();
        Calendar at = (Calendar) now.clone();
        at.add(Calendar.MINUTE, 150);
        // 150 minutes ahead with no repeat days; the seconds already gone in this minute can make
        // it 2 h 29 min, so both values are accepted.
        String text = Assist_Alarm_Util.get_interval_hour(app, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), "0000000");
        assertTrue(text, text.matches("2時間(29|30)分後にアラームが鳴ります"));

        // Repeat only on the day after tomorrow: the date is shown.
        Calendar day = (Calendar) now.clone();
        day.add(Calendar.DATE, 2);
        char[] pattern = "0000000".toCharArray();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so minus one gives the pattern index; Sunday is
        // index 0, which the "0100010" Monday and Friday pattern also shows.
        pattern[day.get(Calendar.DAY_OF_WEEK) - 1] = '1';
        // 06:05 two days ahead is the only repeat day, so the text gives month and date; MONTH is
        // zero-based, hence the plus one.
        text = Assist_Alarm_Util.get_interval_hour(app, 6, 5, new String(pattern));
        assertEquals(String.format("%d月%d日 06:05 にアラームが鳴ります", day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE)), text);
    }

    @Test
    public void detailDeleteAsksThenRemovesTheSlotAndItsAlarm() throws Exception {
        voiceFiles("a");
        AlarmDetailActivity detail = chooseVoice(addAlarm(), "0", 0);
        Host.click(detail, R.id.save_button);
        assertNotNull(Host.alarm(0));

        // Delete asks first; the question is found by its text and the yes button by the label
        // from R.string.yes.
        Host.click(detail, R.id.delete_button);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(find(ask.getWindow().getDecorView(), "このアラームを削除しますか？"));
        find(ask.getWindow().getDecorView(), app.getString(R.string.yes)).performClick();
        Host.idle(1100);
        // After yes the slot is free, its alarm is gone and the next screen is the list.
        assertFalse(A_SituUtil.is_alarmconfig_used(app, "0"));
        assertNull(Host.alarm(0));
        assertTrue(Host.follow(detail) instanceof AlarmConfigActivity);
    }

    // ---------------------------------------------------------------- job 11: repeat days

    @Test
    public void repeatMondayAndFridayStoredAsPattern() throws Exception {
        voiceFiles("a");
        AlarmDetailActivity detail = addAlarm();
        assertEquals("繰り返しなし", Host.text(detail, R.id.repeat_text));
        Host.click(detail, R.id.repeat_row);
        Host.idle(1100);
        AlarmRepeatActivity repeat = (AlarmRepeatActivity) Host.follow(detail);
        Host.click(repeat, R.id.alarm_on_mon);
        Host.click(repeat, R.id.alarm_on_fri);
        Host.click(repeat, R.id.menu_return_button);
        Host.idle(1100);
        // Returning from the repeat screen stores the pattern at once, Sunday first, so Monday and
        // Friday set indexes 1 and 5.
        assertEquals("0100010", A_SituUtil.get_item(app, "", "0").alarm_pattern);

        detail = (AlarmDetailActivity) Host.follow(repeat);
        assertEquals("", Host.text(detail, R.id.repeat_text));
        detail = chooseVoice(detail, "0", 0);
        Host.click(detail, R.id.save_button);
        // Saving spreads the pattern over the weekday keys: 1 for d equal to 1 and 5, 0 for the
        // rest.
        for (int d = 0; d < 7; d++) {
            assertEquals(d == 1 || d == 5 ? 1 : 0, A_Data.loadIntGData(app, "weekday" + d + "_0", -1));
        }
        Host.click(detail, R.id.repeat_row);
        Host.idle(1100);
        repeat = (AlarmRepeatActivity) Host.follow(detail);
        // Reopening the repeat screen restores each day's selection from the stored pattern.
        assertTrue(repeat.findViewById(R.id.alarm_on_mon).isSelected());
        assertTrue(repeat.findViewById(R.id.alarm_on_fri).isSelected());
        assertFalse(repeat.findViewById(R.id.alarm_on_sun).isSelected());
    }

    // ---------------------------------------------------------------- job 12: voice choice

    @Test
    public void voiceListPlaysAndChoosesALineForTheSlot() throws Exception {
        voiceFiles("a");
        AlarmDetailActivity detail = addAlarm();
        Host.click(detail, R.id.alarm_voice_row1);
        Host.idle(1100);
        AlarmVoiceActivity voice = (AlarmVoiceActivity) Host.follow(detail);
        ListView list = voice.findViewById(R.id.collection_view);

        // Rows for character a come from the database, with headers at positions 0, 3 and 5 above
        // the lines that follow them.
        assertEquals("はじめてのボイス", Host.text(voice, R.id.collection_header));
        assertEquals("おはよう、朝だよ。", Host.text(row(voice, 0), R.id.title));
        assertEquals("フリートーク", Host.text(row(voice, 3), R.id.collection_header));
        assertEquals("ボイスパック1", Host.text(row(voice, 5), R.id.collection_header));
        // An open line is black with its choose button; a locked one is grey without it.
        assertEquals(0xFF000000, ((TextView) row(voice, 0).findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(View.VISIBLE, row(voice, 0).findViewById(R.id.alarm_on).getVisibility());
        assertEquals("特別なおはようだよ。", Host.text(row(voice, 6), R.id.title));
        assertEquals(0xFFCCCCCC, ((TextView) row(voice, 6).findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(View.GONE, row(voice, 6).findViewById(R.id.alarm_on).getVisibility());

        // Play a line, tap it again to stop.
        clips(2000);
        // While a line plays, its text is also shown in scroll_text.
        list.performItemClick(row(voice, 1), 1, 1);
        Host.idle(0);
        assertTrue(playing());
        assertEquals("起きて。遅刻しちゃうよ。", Host.text(voice, R.id.scroll_text));
        list.performItemClick(row(voice, 1), 1, 1);
        Host.idle(0);
        assertFalse("the line still plays after it was tapped again", playing());

        // Choose one line, then another: only the last one stays chosen.
        row(voice, 0).findViewById(R.id.alarm_on).performClick();
        row(voice, 1).findViewById(R.id.alarm_on).performClick();
        // Choosing is exclusive across the list: the second choice unselects the first.
        assertFalse(row(voice, 0).findViewById(R.id.alarm_on).isSelected());
        assertTrue(row(voice, 1).findViewById(R.id.alarm_on).isSelected());

        // Return saves the choice to the slot the screen was opened for; row1 means slot 1, so the
        // sound, message and image fields with index 1 are set and slot 0 stays empty.
        Host.click(voice, R.id.menu_return_button);
        Host.idle(1100);
        AlarmConfigItem item = A_SituUtil.get_item(app, "", "0");
        // The line at position 1 is stored as voice_a_00_2, together with its text and character
        // a's detail image.
        assertEquals("voice_a_00_2", item.alarm_sound_1);
        assertEquals("起きて。遅刻しちゃうよ。", item.alarm_message_1);
        assertEquals("alarmdetails_chara_a", item.alarm_image_1);
        assertEquals("", item.alarm_sound_0);
        detail = (AlarmDetailActivity) Host.follow(voice);
        assertEquals("起きて。遅刻しちゃうよ。", Host.text(detail, R.id.alarm_voice2));
    }

    @Test
    public void voiceSwitchToACharacterWithoutFilesAsksToDownload() throws Exception {
        voiceFiles("a");
        AlarmDetailActivity detail = addAlarm();

        // Voice 2 of a character without files asks for them, though voice 1's files are there.
        AlarmConfigItem item = A_SituUtil.get_item(app, "", "0");
        // Voice 1 uses character a, whose files exist; voice 2 uses character b, whose files do
        // not exist yet.
        item.alarm_sound_0 = "voice_a_00_1";
        item.alarm_sound_1 = "voice_b_00_1";
        A_SituUtil.set_item(app, "", "0", item);
        AlarmDetailActivity mixed = openDetail();
        // Tag "1" is voice 2's row; opening it must stop at the download dialog and start no
        // screen.
        mixed.getWindow().getDecorView().findViewWithTag("1").performClick();
        Host.idle(1100);
        assertEquals(app.getString(R.string.download_description),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(Host.follow(mixed));
        // The unmixed detail screen opens the voice list for slot 0 with character a.
        Host.click(detail, R.id.alarm_voice_row0);
        Host.idle(1100);
        AlarmVoiceActivity voice = (AlarmVoiceActivity) Host.follow(detail);
        Host.click(voice, R.id.chara_change_button);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView charas = Host.find(picker.getWindow().getDecorView(), ListView.class);
        // Picking character b and pressing the dialog's remove_button only asks for a download
        // while b has no files, so the static g_code stays "a".
        charas.performItemClick(null, 1, 1);
        picker.findViewById(R.id.remove_button).performClick();
        Host.idle(0);
        assertEquals(app.getString(R.string.download_description),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("a", AlarmVoiceActivity.g_code);

        // With its files in place the list switches to that character.
        voiceFiles("b");
        // After b's files are created, the same steps switch g_code to "b" and the header to b's
        // first short_title from the database.
        Host.click(voice, R.id.chara_change_button);
        picker = ShadowDialog.getLatestDialog();
        Host.find(picker.getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1);
        picker.findViewById(R.id.remove_button).performClick();
        Host.idle(0);
        assertEquals("b", AlarmVoiceActivity.g_code);
        assertEquals(firstHeader("b"), Host.text(voice, R.id.collection_header));
    }

    // ---------------------------------------------------------------- job 13: alarm rings

    @Test
    public void ringingOpensWakeUpLoopingVoicesWithStepsAndVibration() throws Exception {
        // No repeat days, step and vibration on, volume 3; saveAlarm leaves slot 0 scheduled three
        // minutes ahead.
        saveAlarm("0000000", "1", "1", "3");
        ScheduledAlarm alarm = Host.scheduled(0);

        // Sending the PendingIntent acts as the alarm firing: now_alarm records slot "0",
        // notification 101 is posted, slot 0 keeps the same trigger time and WakeUpActivity is
        // started.
        alarm.operation.send();
        Host.idle(0);
        assertEquals("0", A_Data.loadStringGData(app, "now_alarm", ""));
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101));
        assertEquals(alarm.triggerAtTime, Host.scheduled(0).triggerAtTime);
        Intent wake = shadowOf(app).getNextStartedActivity();
        assertEquals(WakeUpActivity.class.getName(), wake.getComponent().getClassName());

        // ring builds the screen from the very intent that was started, with the keyguard locked.
        WakeUpActivity wakeUp = ring(wake);
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        // A repeat index of 0 means the vibration pattern loops from its start until it is
        // cancelled.
        assertEquals(0, shadowOf(vibrator).getRepeat());
        // Voices 1 and 3 in a loop with their subtitles, the volume rising by one up to 3.
        assertEquals(Arrays.asList("おはよう、朝だよ。 1", "今日も一日がんばろうね。 2", "おはよう、朝だよ。 3",
                "今日も一日がんばろうね。 3"), voices(wakeUp, 4));
    }

    @Test
    public void ringingChecksTheWeekdayAndSteadyVolumeWithoutVibration() throws Exception {
        Calendar today = Calendar.getInstance();
        // Every day except today is set, so the fire is checked against the weekday and goes no
        // further.
        char[] other = "1111111".toCharArray();
        other[today.get(Calendar.DAY_OF_WEEK) - 1] = '0';
        saveAlarm(new String(other), "0", "0", "4");
        Host.scheduled(0).operation.send();
        Host.idle(0);
        // Not today's day: nothing opens, but the next ring stays scheduled.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The repeating alarm stays scheduled for its next day.
        assertNotNull(Host.alarm(0));

        char[] only = "0000000".toCharArray();
        // With only today set, the same fire now rings.
        only[today.get(Calendar.DAY_OF_WEEK) - 1] = '1';
        saveAlarm(new String(only), "0", "0", "4");
        Host.scheduled(0).operation.send();
        Host.idle(0);
        WakeUpActivity wakeUp = ring(shadowOf(app).getNextStartedActivity());
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        // With step off the volume stays at 4 for each voice, where the stepped test saw it rise
        // 1, 2, 3, 3.
        assertEquals(Arrays.asList("おはよう、朝だよ。 4", "今日も一日がんばろうね。 4", "おはよう、朝だよ。 4"), voices(wakeUp, 3));
    }

    // ---------------------------------------------------------------- job 14: stop and snooze

    @Test
    public void stopCountsTheDaySwitchesTheOneShotOffAndShowsTheCount() throws Exception {
        // A one-shot alarm (no repeat days) with vibration, stopped on its first ring.
        saveAlarm("0000000", "0", "1", "3");
        WakeUpActivity wakeUp = ringSlot0AndStop();
        // The first stop of the day makes wakeup_count 1 and also sets the purchase flag of
        // character a's voice pack 1.
        assertEquals(1, A_Data.loadIntData(app, "wakeup_count", 0));
        assertTrue(A_Data.loadBooleanData(app, "addon_purchase_situkarealarm_a_voicepack_1", false));
        // After the stop the one-shot alarm is switched off in both places and nothing stays
        // scheduled.
        assertEquals("0", A_SituUtil.get_item(app, "", "0").alarm_onoff);
        assertEquals("0", A_Data.loadStringGData(app, "alarm_onoff_0", ""));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(playing());
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());

        Activity stop = Host.follow(wakeUp);
        assertTrue(stop instanceof StopActivity);
        assertEquals("アオイと一緒に起きた日数は1日になりました。", Host.text(stop, R.id.textfield));
    }

    @Test
    public void stopCountsOnlyOnceADayAndKeepsARepeatingAlarm() throws Exception {
        // Every day repeats, so two stops on the same day must count once, set no second pack
        // flag, and keep the alarm on and scheduled.
        saveAlarm("1111111", "0", "0", "3");
        for (int i = 0; i < 2; i++) ringSlot0AndStop();
        assertEquals(1, A_Data.loadIntData(app, "wakeup_count", 0));
        assertFalse(A_Data.loadBooleanData(app, "addon_purchase_situkarealarm_a_voicepack_2", false));
        assertEquals("1", A_Data.loadStringGData(app, "alarm_onoff_0", ""));
        assertNotNull(Host.alarm(0));
    }

    @Test
    public void snoozeSetsSlot90LaterAndHomeOffersToCancelIt() throws Exception {
        saveAlarm("0000000", "0", "0", "3");
        // Snooze length of 10 minutes, written straight into the stored item before the ring.
        AlarmConfigItem item = A_SituUtil.get_item(app, "", "0");
        item.snooze = "10";
        A_SituUtil.set_item(app, "", "0", item);
        Host.scheduled(0).operation.send();
        Host.idle(0);
        WakeUpActivity wakeUp = ring(shadowOf(app).getNextStartedActivity());

        // Taken before the tap, cut to whole minutes and moved 10 minutes on; the test assumes the
        // minute does not change between this capture and the tap.
        Calendar later = Calendar.getInstance();
        Host.click(wakeUp, R.id.snooze);
        later.set(Calendar.SECOND, 0);
        later.set(Calendar.MILLISECOND, 0);
        later.add(Calendar.MINUTE, 10);
        assertTrue(wakeUp.isFinishing());
        // The snooze lives in slot 90, apart from the user slots 0 to 4, while one-shot slot 0 is
        // switched off.
        assertEquals("1", A_Data.loadStringGData(app, "alarm_onoff_90", ""));
        assertEquals(String.format("%02d:%02d", later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE)),
                A_Data.loadStringGData(app, "alarm_time_90", ""));
        assertEquals("0", A_Data.loadStringGData(app, "alarm_onoff_0", ""));
        assertNull(Host.alarm(0));
        // Slot 90 fires on a whole minute; a tap at 07:03:41, for example, gives 07:13:00.
        assertEquals(later.getTimeInMillis(), Host.scheduled(90).triggerAtTime);

        // The snooze rings as its own alarm.
        Host.scheduled(90).operation.send();
        Host.idle(0);
        // Firing slot 90 records "90" as now_alarm and opens the wake screen, as any other slot
        // does.
        assertEquals("90", A_Data.loadStringGData(app, "now_alarm", ""));
        assertNotNull(shadowOf(app).getNextStartedActivity());

        // With a snooze set, the title screen's alarm_config asks whether to cancel it, and YES
        // clears slot 90's on flag, its use and its alarm.
        voiceFiles("a");
        TitleActivity title = Host.open(TitleActivity.class);
        Host.click(title, R.id.alarm_config);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(find(ask.getWindow().getDecorView(), "スヌーズを解除しますか？"));
        find(ask.getWindow().getDecorView(), "YES").performClick();
        assertEquals("0", A_Data.loadStringGData(app, "alarm_onoff_90", "0"));
        assertFalse(A_SituUtil.is_alarmconfig_used(app, "90"));
        assertNull(Host.alarm(90));
    }

    // ---------------------------------------------------------------- helpers

    /** Puts every voice file of a character where the download unzips them. */
    private void voiceFiles(String code) throws Exception {
        // setDatabase must run first so that mDbHelper is ready for the query.
        A_DB.setDatabase(app);
        // Empty files are enough here because the shadow MediaPlayer takes clip length from the
        // media info provider set in clips(), not from the file.
        File dir = new File(app.getFilesDir(), "alarm/" + code);
        dir.mkdirs();
        SQLiteDatabase db = A_DB.mDbHelper.getReadableDatabase();
        // The union takes every collection voice and every non-null addon voice name, with no
        // duplicates; the character code goes into both table names.
        try (Cursor c = db.rawQuery("select voice from voice_collection_" + code
                + " union select voice_name from addon_" + code + " where voice_name is not null", null)) {
            while (c.moveToNext()) new File(dir, c.getString(0) + ".mp3").createNewFile();
        }
    }

    private String firstHeader(String code) {
        // Reads short_title from addon_<code> rows with enabled and mode both 0, in addon_index
        // order, to compare with the list header after a character switch.
        return A_DB.get_result_sql(app, "select short_title from addon_" + code
                + " where enabled = 0 and mode = 0 order by addon_index", "short_title");
    }

    /** List screen, add, and the detail screen it opens. */
    private AlarmDetailActivity addAlarm() throws Exception {
        AlarmConfigActivity list = Host.open(AlarmConfigActivity.class);
        Host.click(list, R.id.add_button);
        Host.idle(1100);
        return (AlarmDetailActivity) Host.follow(list);
    }

    /**
     * Adds slot 0 and goes back to the list without saving, so the slot is in use but has no
     * voice.
     */
    private void addAndLeave() throws Exception {
        AlarmDetailActivity detail = addAlarm();
        Host.click(detail, R.id.menu_return_button);
        Host.idle(1100);
    }

    /** Voice row of the detail screen, the line at the given list position, return. */
    private AlarmDetailActivity chooseVoice(AlarmDetailActivity detail, String slot, int position) throws Exception {
        // Voice rows are found by tag, the slot number as a string; the voice screen is the
        // activity started by the detail screen.
        detail.getWindow().getDecorView().findViewWithTag(slot).performClick();
        Host.idle(1100);
        AlarmVoiceActivity voice = (AlarmVoiceActivity) Host.follow(detail);
        row(voice, position).findViewById(R.id.alarm_on).performClick();
        Host.click(voice, R.id.menu_return_button);
        Host.idle(1100);
        // Return starts the detail screen anew, so callers must keep using the instance returned
        // here.
        return (AlarmDetailActivity) Host.follow(voice);
    }

    /** An alarm in slot 0 three minutes ahead with voices 1 and 3, saved on the detail screen. */
    private void saveAlarm(String pattern, String step, String vibrate, String volume) throws Exception {
        voiceFiles("a");
        // Slot 0 is reused when a test saves twice, and voices 1 and 3 are chosen only if voice 1
        // is not already voice_a_00_1.
        AlarmDetailActivity detail = A_SituUtil.is_alarmconfig_used(app, "0") ? openDetail() : addAlarm();
        if (!A_SituUtil.get_item(app, "", "0").alarm_sound_0.equals("voice_a_00_1")) {
            detail = chooseVoice(detail, "0", 0);
            detail = chooseVoice(detail, "2", 2);
        }
        AlarmConfigItem item = A_SituUtil.get_item(app, "", "0");
        // The pattern is written straight into the item, and the detail screen is then reopened so
        // that it loads the pattern.
        item.alarm_pattern = pattern;
        A_SituUtil.set_item(app, "", "0", item);
        detail = openDetail();
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 3);
        ((Button) detail.findViewById(R.id.alarm_hour)).setText(String.format("%02d", at.get(Calendar.HOUR_OF_DAY)));
        ((Button) detail.findViewById(R.id.alarm_min)).setText(String.format("%02d", at.get(Calendar.MINUTE)));
        // Time is set as button text and the toggles by selection state, not by clicks, so the
        // save reads exactly the wanted values.
        detail.findViewById(R.id.alarm_step).setSelected(step.equals("1"));
        detail.findViewById(R.id.alarm_vibrate).setSelected(vibrate.equals("1"));
        ((SeekBar) detail.findViewById(R.id.volume_seekbar)).setProgress(Integer.parseInt(volume));
        // Saving schedules slot 0; finishing the screen and clearing started activities leaves the
        // alarm's own WakeUpActivity as the next one seen.
        Host.click(detail, R.id.save_button);
        detail.finish();
        Host.idle(0);
        shadowOf(app).clearNextStartedActivities();
    }

    private AlarmDetailActivity openDetail() {
        return Host.open(AlarmDetailActivity.class,
                new Intent(app, AlarmDetailActivity.class).putExtra("alarm_index", "0"));
    }

    /**
     * WakeUpActivity as it opens on a locked phone. Its 1 s fade runs with the clock during the
     * first idle, so voices last 2 s here to be seen one by one.
     */
    /** Fires slot 0's alarm, opens the ringing screen and taps stop. */
    private WakeUpActivity ringSlot0AndStop() throws Exception {
        // Fires slot 0; next_button is the stop button, and the 1100 ms idle lets StopActivity
        // start.
        Host.scheduled(0).operation.send();
        Host.idle(0);
        WakeUpActivity wakeUp = ring(shadowOf(app).getNextStartedActivity());
        Host.click(wakeUp, R.id.next_button);
        Host.idle(1100);
        return wakeUp;
    }

    private WakeUpActivity ring(Intent intent) {
        assertEquals(WakeUpActivity.class.getName(), intent.getComponent().getClassName());
        // A locked keyguard matches a phone that is asleep when the alarm rings; the 2 s clips are
        // set before the activity starts its first voice.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        clips(2000);
        WakeUpActivity activity = Robolectric.buildActivity(WakeUpActivity.class, intent).setup().get();
        Host.idle(0);
        return activity;
    }

    /** Every sound set from now on plays for the given time. */
    private static void clips(int ms) {
        // Replaces the provider for every later source, including the counting one from the detail
        // test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** Subtitle and music volume of the wake-up screen's next n voices, the one playing first. */
    private List<String> voices(WakeUpActivity wakeUp, int n) {
        List<String> seen = new ArrayList<>();
        String last = null;
        // Polls every 50 ms for up to 20 s and records each change of subtitle with the music
        // volume at that moment; a 2 s voice lasts about 40 polls.
        for (int ms = 0; ms < 20000 && seen.size() < n; ms += 50) {
            String now = Host.text(wakeUp, R.id.transration_text);
            if (!now.equals(last)) seen.add(now + " " + audio().getStreamVolume(AudioManager.STREAM_MUSIC));
            last = now;
            Host.idle(50);
        }
        return seen;
    }

    private static boolean playing() throws Exception {
        MediaPlayer player = playerOrNull();
        // Only STARTED counts, so a paused, stopped or released player reads as not playing.
        return player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
    }

    private void clickOnOff(AlarmConfigActivity list) {
        row(list, 0).findViewById(R.id.alarm_on).performClick();
        Host.idle(0);
    }

    private View row(AlarmConfigActivity list, int position) {
        // Builds a new row on each call with no view to reuse, so a later call shows what the
        // adapter kept, such as on state.
        return list.listview.getAdapter().getView(position, null, list.listview);
    }

    private View row(AlarmVoiceActivity voice, int position) {
        ListView list = voice.findViewById(R.id.collection_view);
        return list.getAdapter().getView(position, null, list);
    }

    private org.robolectric.shadows.ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    private AudioManager audio() {
        return app.getSystemService(AudioManager.class);
    }

    private static MediaPlayer playerOrNull() throws Exception {
        // Reads the same private static field that setUp clears.
        Field field = VOICE_ALARM_Controller.class.getDeclaredField("myplayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(null);
    }

    private static View find(View root, String text) {
        // Depth-first search, in child order, for the first TextView whose text equals the string
        // exactly; gives null when there is none.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
