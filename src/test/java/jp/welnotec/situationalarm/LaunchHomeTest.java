/*
 * Robolectric tests of the first screens and app-wide state. They cover the launcher's one-time
 * migration of old settings and of the JSON alarm list, the logo's fades and system voices,
 * character select, the tutorial pager, and on the home screen the clock digits, BGM, add-on
 * flags, birthday overlay and voice check, plus stopping sound when the app goes to the
 * background. VOICE_Controller and BGM_Controller keep their MediaPlayers in static fields, so
 * fresh() clears them before each test, and helpers read them by reflection to check what plays. A
 * sound is named by DataSource's private string; for a sound played from a file, that string is
 * the mp3 path this process has open. State is set up and checked through A_Data and alarm.db.
 */
package jp.welnotec.situationalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs 1-7 and 27: launch, logo, character select, tutorial, home, birthday, voice check, app state. */
@RunWith(RobolectricTestRunner.class)
public class LaunchHomeTest {

    /**
     * Captured when the test object is made, before hourNow can change it, so restore() can put
     * the original default zone back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void fresh() throws Exception {
        // The app's shared players are static and outlive Robolectric's reset between tests.
        setStatic(VOICE_Controller.class, "myplayer", null);
        setStatic(BGM_Controller.class, "m_player", null);
        // Cleared so a flag left set by one test does not change how the next one plays voices.
        VOICE_Controller.set_not_stop(false);
        // A sound from a file is known by the mp3 file open while its data source is set.
        DataSource.setFileDescriptorTransform((fd, offset) -> openMp3(fd + "@" + offset));
    }

    @After
    public void restore() {
        // hourNow changes the JVM-wide default zone; without this, later tests would see a shifted
        // clock.
        TimeZone.setDefault(zone);
    }

    // ---------------------------------------------------------------- job 1

    @Test
    public void launchMigratesOldSettingsAndAlarmsThenOpensLogo() throws Exception {
        Context c = ctx();
        // These are the old global keys the launcher migrates: BGM slot 0, both volumes, and
        // TRANSRATE for translation.
        A_Data.saveStringGData(c, "bgm_data_0", "bgm_05");
        A_Data.saveFloatGData(c, "voice_volume", 0.3f);
        A_Data.saveFloatGData(c, "bgm_volume", 0.7f);
        A_Data.saveBooleanDataGB(c, "TRANSRATE", false);
        String json = "{\"array\":[{\"alarm_index\":\"1\",\"alarm_name\":\"朝\",\"alarm_onoff\":\"1\","
                + "\"alarm_time\":\"07:30\",\"alarm_pattern\":\"0111110\",\"alarm_sound_0\":\"voice_a_00_1\"}]}";
        A_Data.saveStringGData(c, "alarm_items", json);

        // Opening the launcher runs the migration and then chooses the next screen.
        Activity launcher = Host.open(ControllerActivity.class);

        assertTrue(A_Data.loadBooleanDataGB(c, "converted", false));
        // init_data selects the character whose data the loads below read, so both a and b are
        // checked to have received the same values.
        for (String code : new String[] {"a", "b"}) {
            A_Data.init_data(c, code);
            assertEquals(code, "bgm_05", A_Data.loadStringData(c, "use_bgm_0", null));
            // Slot 1 had no old value and comes out as bgm_03.
            assertEquals(code, "bgm_03", A_Data.loadStringData(c, "use_bgm_1", null));
            assertEquals(0.3f, A_Data.loadFloatData(c, "voice_volume", -1), 0);
            assertEquals(0.7f, A_Data.loadFloatData(c, "bgm_volume", -1), 0);
            // The old TRANSRATE false becomes each character's translation false.
            assertFalse(A_Data.loadBooleanData(c, "translation", true));
        }
        // The JSON alarm with alarm_index "1" is spread into one global key per field, named
        // alarm_index_1_<field>.
        assertEquals("朝", A_Data.loadStringGData(c, "alarm_index_1_alarm_name", null));
        assertEquals("07:30", A_Data.loadStringGData(c, "alarm_index_1_alarm_time", null));
        assertEquals("0111110", A_Data.loadStringGData(c, "alarm_index_1_alarm_pattern", null));
        assertEquals("voice_a_00_1", A_Data.loadStringGData(c, "alarm_index_1_alarm_sound_0", null));
        assertEquals("1", A_Data.loadStringGData(c, "alarm_onoff_1", null));
        assertTrue(A_Data.loadBooleanDataGB(c, "alarm_index_used_1", false));
        // The raw JSON is kept under alarm_items_bak and the old key is removed.
        assertEquals(json, A_Data.loadStringGData(c, "alarm_items_bak", null));
        assertNull(A_Data.loadStringGData(c, "alarm_items", null));

        assertEquals(LogoActivity.class.getName(), nextStarted(launcher));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void launchConvertsOnlyOnceAndOpensSelectWhileSnoozeIsOn() throws Exception {
        Context c = ctx();
        // With converted already true, the old BGM value is not copied this time.
        A_Data.saveBooleanDataGB(c, "converted", true);
        A_Data.saveStringGData(c, "bgm_data_0", "bgm_05");
        // A stored "1" under alarm_onoff_90 makes the launcher skip the logo and open select.
        A_Data.saveStringGData(c, "alarm_onoff_90", "1");

        Activity launcher = Host.open(ControllerActivity.class);

        A_Data.init_data(c, "a");
        assertNull(A_Data.loadStringData(c, "use_bgm_0", null));
        assertNull(A_Data.loadStringGData(c, "alarm_items_bak", null));
        assertEquals(SelectActivity.class.getName(), nextStarted(launcher));
        assertTrue(launcher.isFinishing());
    }

    // ---------------------------------------------------------------- job 2

    @Test
    public void logoFadesPlaysSystemVoicesThenOpensSelect() throws Exception {
        // Robolectric runs the fades frame by frame, moving the clock, while the screen opens.
        List<String> played = new ArrayList<>();
        // The provider is asked once for each source a player is given, so it records the sounds
        // in play order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(sourceName(source));
            return new ShadowMediaPlayer.MediaInfo(Host.SOUND_MS, 0);
        });
        // Setup itself moves the looper clock through the fades, so the elapsed time is measured
        // around it.
        long start = SystemClock.uptimeMillis();
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Host.idle(0);

        assertEquals(2, played.size());
        // Any of the codes a to e may be chosen; anyOf compares against system_<code>_1 for each
        // code.
        assertTrue(played.get(0), anyOf(played.get(0), "system_%s_1"));
        assertTrue(played.get(1), anyOf(played.get(1), "system_%s_2"));
        assertEquals(R.drawable.logo_1, resId(logo.findViewById(R.id.background)));
        assertTrue(logo.findViewById(R.id.front).getAnimation() instanceof AlphaAnimation);
        // The clock must have moved at least 12000 ms while the screen opened.
        assertTrue("fades take 12 s", SystemClock.uptimeMillis() - start >= 12000);
        assertEquals(SelectActivity.class.getName(), nextStarted(logo));
        assertTrue(logo.isFinishing());
    }

    // ---------------------------------------------------------------- job 3

    @Test
    public void selectListsCharactersPicksOneAndOpensSettingsAndHelp() throws Exception {
        SelectActivity select = Host.open(SelectActivity.class);
        // Each character's logo in the list is tagged with its code.
        View logoA = select.findViewById(R.id.chara_list).findViewWithTag("a");
        View logoB = select.findViewById(R.id.chara_list).findViewWithTag("b");
        assertEquals(R.drawable.charaselect_logo_a, resId((ImageView) logoA));
        assertEquals(R.drawable.charaselect_logo_b, resId((ImageView) logoB));
        assertEquals("ヒカル", logoB.getContentDescription());

        logoB.performClick();
        // 1100 ms lets the delayed screen change run.
        Host.idle(1100);
        assertEquals("b", A_Data.get_code(ctx()));
        // tutrial_onoff is still on, so the first pick opens the tutorial instead of home.
        assertEquals(TutlialActivity.class.getName(), nextStarted(select));  // tutorial not closed yet

        select = Host.open(SelectActivity.class);
        Host.click(select, R.id.select_settings);
        Host.idle(1100);
        assertEquals(SystemActivity.class.getName(), nextStarted(select));

        select = Host.open(SelectActivity.class);
        Host.click(select, R.id.select_help);
        Host.idle(1100);
        assertEquals(WebActivity.class.getName(), nextStarted(select));
    }

    // ---------------------------------------------------------------- job 4 (and 3's home part)

    @Test
    public void tutorialPagesAndCloseOpensHomeOnce() throws Exception {
        SelectActivity select = Host.open(SelectActivity.class);
        select.findViewById(R.id.chara_list).findViewWithTag("b").performClick();
        Host.idle(1100);
        // follow opens the screen that select started, as Android would.
        TutlialActivity tutorial = (TutlialActivity) Host.follow(select);
        Host.idle(1100);
        HorizontalScrollView pager = tutorial.findViewById(R.id.horizontalScrollView1);
        int width = A_Util.getDisplaySize(tutorial).x;
        // page reads the filled mark's position in the indicator, with page 0 first.
        assertEquals(0, page(tutorial));
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.prev_button).getVisibility());
        // On the first page the tap leaves the page unchanged.
        Host.click(tutorial, R.id.prev_button); // tapped just before a snap hides it
        assertEquals(0, page(tutorial));

        // smoothScrollTo does not move under Robolectric: each scroll is finished here by hand.
        for (int p = 1; p <= 4; p++) {
            // Each tap moves the indicator one page; scrollTo then puts the pager where the smooth
            // scroll would have ended.
            Host.click(tutorial, R.id.next_button);
            assertEquals(p, page(tutorial));
            pager.scrollTo(p * width, 0);
        }
        Host.click(tutorial, R.id.next_button); // tapped just before a snap hides it
        // On the last page next changes nothing, and it is then hidden while prev is shown.
        assertEquals(4, page(tutorial));
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.next_button).getVisibility());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.prev_button).getVisibility());
        Host.click(tutorial, R.id.prev_button);
        assertEquals(3, page(tutorial));
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.next_button).getVisibility());

        // A swipe that ends 60% of the way to the last page snaps to it.
        pager.scrollTo(3 * width + width * 6 / 10, 0);
        long t = SystemClock.uptimeMillis();
        // Lifting the finger at 3.6 page widths, e.g. 1728 px for a 480 px width, snaps forward to
        // page 4.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        Host.idle(100);
        assertEquals(4, page(tutorial));

        ViewGroup pages = tutorial.findViewById(R.id.relativeayout);
        // Five pages, and only the last one shows its close button.
        assertEquals(5, pages.getChildCount());
        assertEquals(View.INVISIBLE, pages.getChildAt(3).findViewById(R.id.close).getVisibility());
        View close = pages.getChildAt(4).findViewById(R.id.close);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        Host.idle(1100);
        // Closing the tutorial clears tutrial_onoff, so later picks skip it.
        assertFalse(A_Data.loadBooleanDataGB(ctx(), "tutrial_onoff", true));

        // Home after the pick: b's picture and b's select voice.
        TitleActivity home = (TitleActivity) Host.follow(tutorial);
        assertEquals(R.drawable.main_chara_b, resId((ImageView) home.findViewById(R.id.back_image)));
        // Home plays b's system_b_3 voice after coming from select.
        assertEquals(raw("system_b_3"), source(voicePlayer()));

        // Back to select; the next pick goes straight home.
        Host.click(home, R.id.back_button);
        Host.idle(1100);
        select = (SelectActivity) Host.follow(home);
        select.findViewById(R.id.chara_list).findViewWithTag("a").performClick();
        Host.idle(1100);
        // With the tutorial off, picking a goes straight to home.
        assertEquals(TitleActivity.class.getName(), nextStarted(select));
        assertEquals("a", A_Data.get_code(ctx()));
    }

    // ---------------------------------------------------------------- job 5

    @Test
    public void homeShowsClockPictureBgmAndAppliesAddonEnabled() throws Exception {
        Context c = ctx();
        // 13:00 in a 12-hour clock shows PM 01.
        hourNow(13);
        A_Data.saveBooleanDataGB(c, "hour24", false);
        A_Data.init_data(c, "b");
        A_Data.saveStringData(c, "use_bgm_0", "bgm_04");
        // The addon_enabled JSON maps character b to add-on codes whose value "1" marks them
        // enabled.
        A_Data.saveStringGData(c, "addon_enabled", "{\"b\":{\"situkarealarm_b_pack_1\":\"1\"}}");

        TitleActivity home = null;
        Calendar before = null;
        Calendar after = null;
        // Home is opened a second time only if the minute changed while it was being opened, so
        // the digits are checked against a minute that matches the screen.
        for (int i = 0; i < 2 && (after == null || after.get(Calendar.MINUTE) != before.get(Calendar.MINUTE)); i++) {
            before = Calendar.getInstance();
            home = Host.open(TitleActivity.class);
            after = Calendar.getInstance();
        }

        assertEquals(R.drawable.main_chara_b, resId(home.findViewById(R.id.back_image)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ampm).getVisibility());
        assertEquals(R.drawable.main_jikan_pm, resId(home.findViewById(R.id.ampm)));
        // assertDigits checks each image against main_jikan_ plus one digit, here "0" and "1".
        assertDigits(home, "main_jikan_", "01", R.id.hour_0, R.id.hour_1);
        assertDigits(home, "main_jikan_", String.format("%02d", after.get(Calendar.MINUTE)), R.id.min_0, R.id.min_1);
        assertDigits(home, "main_hizuke_", String.format("%04d", after.get(Calendar.YEAR)),
                R.id.year_0, R.id.year_1, R.id.year_2, R.id.year_3);
        // Calendar months start at 0, so one is added to match the date shown.
        assertDigits(home, "main_hizuke_", String.format("%02d%02d", after.get(Calendar.MONTH) + 1,
                after.get(Calendar.DAY_OF_MONTH)), R.id.month_0, R.id.month_1, R.id.day_0, R.id.day_1);
        int[] weekdays = {R.drawable.main_sun, R.drawable.main_mon, R.drawable.main_tue, R.drawable.main_wed,
                R.drawable.main_thu, R.drawable.main_fri, R.drawable.main_sat};
        // DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 indexes the array from main_sun.
        assertEquals(weekdays[after.get(Calendar.DAY_OF_WEEK) - 1], resId(home.findViewById(R.id.weekday)));

        MediaPlayer bgm = bgmPlayer();
        assertEquals(raw("bgm_04"), source(bgm));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(bgm).getState());
        assertTrue(bgm.isLooping());

        // Only the add-on named in addon_enabled becomes enabled in addon_b; the tweet add-on
        // stays "0".
        assertEquals("1", sql("select enabled from addon_b where addon_code = 'situkarealarm_b_pack_1'"));
        assertEquals("0", sql("select enabled from addon_b where addon_code = 'situkarealarm_b_tweet_1'"));
        assertTrue(A_Data.loadBooleanData(c, "addon_purchase_situkarealarm_b_freetalk", false));

        // From noon on it is PM: 12:MM shows PM 00:MM.
        hourNow(12);
        // With the hour set to 12, PM is shown and the hour digits read "00".
        TitleActivity noon = Host.open(TitleActivity.class);
        assertEquals(R.drawable.main_jikan_pm, resId(noon.findViewById(R.id.ampm)));
        assertDigits(noon, "main_jikan_", "00", R.id.hour_0, R.id.hour_1);
    }

    @Test
    public void homeIn24hAndWithoutSelectPlaysNoSelectVoice() throws Exception {
        Context c = ctx();
        // hour24 is not saved here, and home shows the 24-hour clock with no AM/PM image.
        hourNow(13);
        A_Data.init_data(c, "b");
        TitleActivity home = Host.open(TitleActivity.class);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.ampm).getVisibility());
        assertDigits(home, "main_jikan_", "13", R.id.hour_0, R.id.hour_1);
        // The home screen was opened directly, not from select, so no voice player was created.
        assertNull("no from_select voice", voicePlayer());
        // With no use_bgm_0 saved, b's home plays bgm_02.
        assertEquals(raw("bgm_02"), source(bgmPlayer()));

        // Leaving home stops its BGM.
        Host.click(home, R.id.back_button);
        // The back button releases the BGM player and clears the static field.
        assertNull(bgmPlayer());
    }

    @Test
    public void homeButtonsOpenEachScreenAndAlarmOffersSnoozeCancel() throws Exception {
        Context c = ctx();
        A_Data.init_data(c, "b");
        // Voices on disk keep the buttons from asking for a download.
        downloadVoices("b");
        Object[][] buttons = {
                {R.id.back_button, SelectActivity.class},
                {R.id.shop_button, PurchaseView.class},
                {R.id.album_button, CollectionView.class},
                {R.id.omoide_button, OmoideActivity.class},
                {R.id.official_button, OfficialView.class},
                {R.id.alarm_config, AlarmConfigActivity.class},
                {R.id.system_vol, SystemBGMActivity.class},
        };
        for (Object[] b : buttons) {
            // A fresh home for each button, since a started screen's intent is taken off the queue
            // when it is read.
            TitleActivity home = Host.open(TitleActivity.class);
            Host.click(home, (Integer) b[0]);
            Host.idle(1100);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertNotNull(((Class<?>) b[1]).getSimpleName(), started);
            assertEquals(((Class<?>) b[1]).getName(), started.getComponent().getClassName());
            // The sound settings screen opens in mode 0.
            if (b[1] == SystemBGMActivity.class) assertEquals(0, started.getIntExtra("mode", -1));
        }

        // With the snooze flag on, the alarm button shows a dialog offering to remove the snooze
        // instead of opening the config.
        A_Data.saveStringGData(c, "alarm_onoff_90", "1");
        TitleActivity home = Host.open(TitleActivity.class);
        Host.click(home, R.id.alarm_config);
        Host.idle(1100);
        assertNull(shadowOf(home).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains(c.getString(R.string.remove_snooze)));
    }

    // ---------------------------------------------------------------- job 6

    @Test
    public void birthdayOverlayOnceAYearUnlocksBirthdayAddon() throws Exception {
        Context c = ctx();
        A_Data.init_data(c, "b");
        // Today's month and day are saved as the birthday.
        setBirthday(Calendar.getInstance());

        TitleActivity home = Host.open(TitleActivity.class);
        View frame = home.findViewById(R.id.birthday_frame);
        assertNotNull("birthday overlay shown", frame);
        assertTrue(frame.isShown());
        // The first birthday unlocks birthday_0 and sets the count to 1.
        assertTrue(A_Data.loadBooleanData(c, "addon_purchase_situkarealarm_b_birthday_0", false));
        assertEquals(1, A_Data.loadIntData(c, "birthday_count", 0));

        Host.click(home, R.id.birthday_next);
        assertEquals(View.VISIBLE, home.findViewById(R.id.birthday_action).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.birthday_next).getVisibility());
        // The next button swaps the frame image to birthday_popup2 and shows the action row.
        assertEquals(R.drawable.birthday_popup2, resId(home.findViewById(R.id.birthday_frame)));
        Host.click(home, R.id.birthday_close);
        assertFalse(frame.isShown());
        assertTrue(A_Data.loadBooleanData(c, "birthday_flg", false));

        // The same year, the overlay is not shown again and the count stays 1.
        TitleActivity again = Host.open(TitleActivity.class);
        assertNull("shown once a year", again.findViewById(R.id.birthday_frame));
        assertEquals(1, A_Data.loadIntData(c, "birthday_count", 0));
    }

    @Test
    public void birthdayNextYearUnlocksNextAddonAtMostThreeTimesOnlyOnTheDay() throws Exception {
        Context c = ctx();
        A_Data.init_data(c, "b");
        int year = Calendar.getInstance().get(Calendar.YEAR);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        setBirthday(tomorrow);
        // A birthday tomorrow shows nothing today.
        assertNull(Host.open(TitleActivity.class).findViewById(R.id.birthday_frame));

        setBirthday(Calendar.getInstance());
        A_Data.saveIntData(c, "birthday_year", year - 1);
        // With last year's date and a count of 3, no more birthdays are shown.
        A_Data.saveIntData(c, "birthday_count", 3);
        assertNull(Host.open(TitleActivity.class).findViewById(R.id.birthday_frame));

        A_Data.saveIntData(c, "birthday_count", 1);
        // With a count of 1 from last year, birthday_1 is unlocked, so the add-on index follows
        // the stored count, and birthday_year becomes this year.
        TitleActivity home = Host.open(TitleActivity.class);
        assertNotNull(home.findViewById(R.id.birthday_frame));
        assertTrue(A_Data.loadBooleanData(c, "addon_purchase_situkarealarm_b_birthday_1", false));
        assertEquals(year, A_Data.loadIntData(c, "birthday_year", 0));

        Host.click(home, R.id.birthday_next);
        // The album button on the birthday panel opens the collection.
        Host.click(home, R.id.birthday_album);
        Host.idle(1100);
        assertEquals(CollectionView.class.getName(), nextStarted(home));
    }

    // ---------------------------------------------------------------- job 7

    @Test
    public void voiceCheckPlaysCheckVoicesTwoSecondsApartThenOpensTalk() throws Exception {
        Context c = ctx();
        A_Data.init_data(c, "b");
        // The check voices must exist on disk, or the next button asks for a download.
        downloadVoices("b");
        TitleActivity home = Host.open(TitleActivity.class);

        Host.click(home, R.id.next_button);
        assertEquals(View.VISIBLE, home.findViewById(R.id.check_voice).getVisibility());
        // 2000 ms lets the panel fade in before yes is tapped.
        Host.idle(2000);  // the panel fades in and is read
        View yes = home.findViewById(R.id.check_voice_yes);
        yes.performClick();
        // yes is disabled as soon as it is tapped.
        assertFalse(yes.isEnabled());

        // Each voice plays Host.SOUND_MS, then the next comes 2 s after it ended.
        List<String> played = new ArrayList<>();
        List<Long> startedAt = new ArrayList<>();
        // Steps 50 ms at a time for up to 8 s, stopping once a screen is started, and records a
        // voice whenever the player is started on a source different from the last one recorded.
        for (int t = 0; t < 8000 && shadowOf(home).peekNextStartedActivity() == null; t += 50) {
            Host.idle(50);
            MediaPlayer p = voicePlayer();
            if (p != null && shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED
                    && (played.isEmpty() || !played.get(played.size() - 1).equals(source(p)))) {
                played.add(source(p));
                startedAt.add(SystemClock.uptimeMillis());
            }
        }
        String folder = new File(c.getFilesDir(), "alarm/b").getPath();
        assertEquals(List.of(folder + "/voice_b_02_1.mp3", folder + "/voice_b_02_2.mp3"), played);
        long gap = startedAt.get(1) - startedAt.get(0);
        // Each voice takes 500 ms and the next waits 2000 ms, so the gap must be at least 2400 ms;
        // 100 ms is allowed for the 50 ms sampling.
        assertTrue("second check voice started " + gap + " ms after the first", gap >= Host.SOUND_MS + 2000 - 100);

        Host.idle(1100);
        assertEquals(SpeakActivity.class.getName(), nextStarted(home));
        // Finishing the check stores voice_check_enabled as true.
        assertTrue(A_Data.loadBooleanData(c, "voice_check_enabled", false));
    }

    @Test
    public void voiceCheckBoxSkipsPanelAndMissingFilesAskForDownload() throws Exception {
        Context c = ctx();
        A_Data.init_data(c, "b");

        // Voices not downloaded yet: "next" asks for the download instead.
        TitleActivity home = Host.open(TitleActivity.class);
        Host.click(home, R.id.next_button);
        // Without the voices, the download question appears and the check panel stays hidden.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ask);
        assertEquals("ヒカル", shadowOf(ask).getTitle().toString());
        assertEquals(c.getString(R.string.download_description), shadowOf(ask).getMessage().toString());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.check_voice).getVisibility());

        downloadVoices("b");
        home = Host.open(TitleActivity.class);
        Host.click(home, R.id.next_button);
        ((CheckBox) home.findViewById(R.id.voice_check_enabled)).setChecked(true);
        // Ticking the box and continuing stores voice_check_enabled as false.
        Host.click(home, R.id.check_voice_next);
        Host.idle(1100);
        assertEquals(SpeakActivity.class.getName(), nextStarted(home));
        assertFalse(A_Data.loadBooleanData(c, "voice_check_enabled", true));

        home = Host.open(TitleActivity.class);
        Host.click(home, R.id.next_button);
        Host.idle(1100);
        // With the check off, next skips the panel and opens the talk screen.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.check_voice).getVisibility());
        assertEquals(SpeakActivity.class.getName(), nextStarted(home));
        assertFalse("the skip keeps the choice", A_Data.loadBooleanData(c, "voice_check_enabled", true));
    }

    // ---------------------------------------------------------------- job 27

    @Test
    public void soundStopsWhenTheLastStartedActivityStops() throws Exception {
        Context c = ctx();
        Host.media();
        // MyApplication tracks started activities to decide whether the app is in the foreground.
        MyApplication app = MyApplication.get(c);
        org.robolectric.android.controller.ActivityController<LogoActivity> first =
                Robolectric.buildActivity(LogoActivity.class).setup();
        org.robolectric.android.controller.ActivityController<LogoActivity> second =
                Robolectric.buildActivity(LogoActivity.class).setup();
        BGM_Controller.start_bgm(c, "bgm_02", 1.0f, true);
        VOICE_Controller.speak_voice(c, "system_a_1", 1.0f);
        Host.idle(100);
        MediaPlayer bgm = bgmPlayer();
        MediaPlayer voice = voicePlayer();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(bgm).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(voice).getState());

        // One activity is still started, so the app stays in the foreground and both sounds keep
        // playing.
        first.pause().stop();
        assertTrue(app.isForeground());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(bgm).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(voice).getState());

        // When the last started activity stops, the app is in the background and both players are
        // released, reaching END.
        second.pause().stop();
        assertEquals(MyApplication.AppStatus.BACKGROUND, app.getAppStatus());
        assertFalse(app.isForeground());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(bgm).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(voice).getState());

        // Starting an activity again reports a return to the foreground.
        second.start();
        assertEquals(MyApplication.AppStatus.RETURNED_TO_FOREGROUND, app.getAppStatus());
    }

    // ---------------------------------------------------------------- helpers

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static String nextStarted(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next one, or
        // null when none is left.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static int page(TutlialActivity tutorial) {
        String text = ((TextView) tutorial.findViewById(R.id.indicator)).getText().toString();
        // Full-width spaces are removed first, so the filled mark's index equals the page number.
        return text.replace("　", "").indexOf('●');
    }

    private static int resId(View image) {
        // The drawable's resource id, which is checked against R.drawable values.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static void assertDigits(Activity a, String prefix, String digits, int... ids) {
        for (int i = 0; i < ids.length; i++) {
            // Each character of digits picks a drawable, e.g. prefix "main_jikan_" and "01" give
            // main_jikan_0 and then main_jikan_1.
            int expected = a.getResources().getIdentifier(prefix + digits.charAt(i), "drawable", a.getPackageName());
            assertEquals(prefix + digits + " at " + i, expected, resId(a.findViewById(ids[i])));
        }
    }

    /** Makes the wall clock's hour of day the given one, through the default time zone. */
    private static void hourNow(int hour) {
        // The offset is the wanted hour minus the UTC hour; e.g. for 13 when UTC reads 4, +9 gives
        // "GMT+09:00", and for UTC 20 it is -7, giving "GMT-07:00".
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = hour - utc;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    private static void setBirthday(Calendar day) {
        // Calendar months start at 0, so one is added; both values are saved as global strings.
        A_Data.saveStringGData(ctx(), "birthday_month", String.valueOf(day.get(Calendar.MONTH) + 1));
        A_Data.saveStringGData(ctx(), "birthday_day", String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
    }

    /** Puts every voice of the character where the download unzips it: files/alarm/CODE/NAME.mp3. */
    private static void downloadVoices(String code) throws Exception {
        File dir = new File(ctx().getFilesDir(), "alarm/" + code);
        dir.mkdirs();
        // Called before alarm.db is opened read-only below.
        A_DB.setDatabase(ctx());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx().getFileStreamPath("alarm.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // The union gives each voice name once, whether it comes from the character's collection
        // or from its add-ons.
        try (Cursor cur = db.rawQuery("select voice from voice_collection_" + code
                + " union select voice_name from addon_" + code + " where voice_name is not null", null)) {
            while (cur.moveToNext()) {
                // A one-byte file is written for each name.
                Files.write(new File(dir, cur.getString(0) + ".mp3").toPath(), new byte[] {0});
            }
        }
        db.close();
    }

    private static String sql(String query) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx().getFileStreamPath("alarm.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor cur = db.rawQuery(query, null)) {
            // Gives the first column of the first row, or null if the query returns no rows.
            return cur.moveToFirst() ? cur.getString(0) : null;
        } finally {
            db.close();
        }
    }

    private static MediaPlayer voicePlayer() throws Exception {
        // Read by reflection because the player is only kept in this private static field.
        return (MediaPlayer) getStatic(VOICE_Controller.class, "myplayer");
    }

    private static MediaPlayer bgmPlayer() throws Exception {
        return (MediaPlayer) getStatic(BGM_Controller.class, "m_player");
    }

    private static String source(MediaPlayer player) throws Exception {
        DataSource source = shadowOf(player).getDataSource();
        // Null when the player has no data source set yet.
        return source == null ? null : sourceName(source);
    }

    private static String raw(String name) throws Exception {
        Context c = ctx();
        int id = c.getResources().getIdentifier(name, "raw", c.getPackageName());
        assertTrue(name, id != 0);
        // Goes through the same DataSource conversion as a sound the app plays from a raw
        // resource, so the result can be compared with source().
        return sourceName(DataSource.toDataSource(c, Uri.parse("android.resource://" + c.getPackageName() + "/" + id)));
    }

    private static String sourceName(DataSource source) {
        try {
            // DataSource has no getter for this field, so it is read directly.
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return (String) f.get(source);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean anyOf(String actual, String pattern) throws Exception {
        // True if the sound is the pattern's sound for any of the five codes.
        for (String code : new String[] {"a", "b", "c", "d", "e"}) {
            if (raw(String.format(pattern, code)).equals(actual)) return true;
        }
        return false;
    }

    /** The mp3 file this process has open, or the fallback. */
    private static String openMp3(String fallback) {
        // Each entry in /proc/self/fd is a link to a file this process has open; the first one
        // ending in .mp3 is taken.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.map(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString();
                } catch (Exception e) {
                    // A link that cannot be read becomes "", which never ends in .mp3 and so is
                    // skipped.
                    return "";
                }
            }).filter(path -> path.endsWith(".mp3")).findFirst().orElse(fallback);
        } catch (Exception e) {
            // Any failure to list the directory falls back to the fd@offset text.
            return fallback;
        }
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // f.get(null) reads a static field; no instance is needed.
        return f.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
