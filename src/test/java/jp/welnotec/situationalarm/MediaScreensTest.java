/*
 * Robolectric tests open the album, memories, official-links, talk, sleep and sound-settings
 * screens through Host, then check what they show, what they save in A_Data and which voices play.
 * setUp clears the static voice and BGM controllers. It also installs a DataSource file-descriptor
 * transform that reads back each opened voice file. Because voices() writes each voice name into
 * its own file, the list played ends up holding voice names in play order. recordSources
 * additionally logs every later MediaPlayer source, which the BGM check needs. tearDown removes
 * the transform so it cannot reach other tests.
 */
package jp.welnotec.situationalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Jobs 15-17 and 20-22: album, memories, official links, talk, sleep and sound settings.
 * Voice files are written under files/alarm/a/ as the download leaves them; each file holds its
 * voice name, so the file a MediaPlayer is given tells which voice played.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    /**
     * Title text the album shows on a line that is not owned; the album tests compare row 7
     * against it.
     */
    private static final String LOCKED = "？？？？？？？";
    /**
     * Subtitle text keyed by voice name; the talk test looks up the voice that was actually played
     * here to check the subtitle shown with it.
     */
    private static final Map<String, String> SERIFU = new HashMap<>();
    static {
        SERIFU.put("voice_a_00_1", "おはよう、朝だよ。");
        SERIFU.put("voice_a_00_2", "起きて。遅刻しちゃうよ。");
        SERIFU.put("voice_a_00_3", "今日も一日がんばろうね。");
        SERIFU.put("voice_a_01_1", "すう……すう……");
        SERIFU.put("voice_a_01_2", "むにゃ……");
        SERIFU.put("voice_a_02_1", "声、聞こえてる？");
    }

    /** Voice files handed to a MediaPlayer, in order. */
    private final List<String> played = new ArrayList<>();
    /** Every MediaPlayer source (also raw resources such as the BGM), in order. */
    private final List<DataSource> sources = new ArrayList<>();

    @Before
    public void setUp() {
        // The controllers are used through static calls, so a voice or BGM left over from an
        // earlier test would otherwise still be playing when this test starts.
        VOICE_Controller.set_not_stop(false);
        VOICE_Controller.stop_voice();
        BGM_Controller.stop_bgm(null);
        // The transform runs for each file-descriptor source. It reads the whole file, which
        // voices() filled with the voice name, and logs that name. It also returns the name as the
        // source key, so sources built from one file compare equal.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            String name;
            try {
                name = new String(new FileInputStream(fd).readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // The lambda cannot throw a checked IOException, so a read failure is rethrown
                // unchecked and fails the test.
                throw new RuntimeException(e);
            }
            played.add(name);
            return name;
        });
    }

    @After
    public void tearDown() {
        // Clears the file-descriptor transform set in setUp, so recording into this instance's
        // list stops with the test.
        DataSource.reset();
    }

    // ------------------------------------------------------------------ 15 album

    @Test
    public void album_playsOneLine_thenCheckedLinesInOrderWithRepeat() throws Exception {
        // voice_a_02_2 has a file but no SERIFU entry; it is only used as a checkable owned line.
        voices("voice_a_00_1", "voice_a_00_2", "voice_a_00_3", "voice_a_02_1", "voice_a_02_2");
        // Starts the share counter at 8, so one single-line play plus one list play makes 10, the
        // point at which the share dialog shows and the counter returns to 0.
        A_Data.saveIntData(RuntimeEnvironment.getApplication(), "twitter_album_counter", 8);
        CollectionView album = Host.open(CollectionView.class);
        ListView list = album.findViewById(R.id.collection_view);

        assertEquals("はじめてのボイス", Host.text(album, R.id.collection_header));
        assertEquals("おはよう、朝だよ。", Host.text(row(list, 0), R.id.title));
        assertEquals("ボイス確認", Host.text(row(list, 3), R.id.collection_header));
        View locked = row(list, 7); // フリートーク, not owned
        assertEquals(LOCKED, Host.text(locked, R.id.title));
        assertEquals(View.GONE, locked.findViewById(R.id.check).getVisibility());

        // A tap on an item row plays only that line and shows its text in the scrolling subtitle
        // area.
        tap(list, 0);
        assertEquals(Arrays.asList("voice_a_00_1"), played);
        assertEquals(View.VISIBLE, album.findViewById(R.id.scroll).getVisibility());
        assertEquals("おはよう、朝だよ。", Host.text(album, R.id.scroll_text));
        tap(list, 0); // second tap stops
        assertEquals(View.INVISIBLE, album.findViewById(R.id.scroll).getVisibility());
        // Waits past the voice length to prove the stopped line does not resume or start another
        // one.
        Host.idle(2000);
        assertEquals(1, played.size());

        // Positions 0, 1 and 4 hold voice_a_00_1, voice_a_00_2 and voice_a_02_1, as the later play
        // order shows.
        for (int position : new int[] {0, 1, 4}) {
            row(list, position).findViewById(R.id.check).performClick();
            // Lets each check's handler run before the next row is looked up, because row()
            // re-lays out the list and rebinds its rows.
            Host.idle(0);
        }
        Host.click(album, R.id.album_repeat); // repeat count 0 -> 1: the list plays twice
        played.clear();
        Host.click(album, R.id.album_play);
        // Long enough for all six plays, three lines shown twice, to finish in turn.
        Host.idle(10000);
        assertEquals(Arrays.asList("voice_a_00_1", "voice_a_00_2", "voice_a_02_1",
                "voice_a_00_1", "voice_a_00_2", "voice_a_02_1"), played);
        // The subtitle area hides again once the last repeat ends.
        assertEquals(View.INVISIBLE, album.findViewById(R.id.scroll).getVisibility());

        // The tenth play (8 before, the line, the list) asks to tell a friend and counts anew.
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(album.getString(R.string.tweet_friend), shadowOf(share).getTitle().toString());
        assertEquals(0, A_Data.loadIntData(album, "twitter_album_counter", -1));
    }

    @Test
    public void album_nothingChecked_checkAllAndClear_lockedLineNeverPlays() throws Exception {
        // voice_a_03_1 is downloaded but not owned, so its row shows as locked and check-all must
        // skip it.
        voices("voice_a_00_1", "voice_a_03_1");
        CollectionView album = Host.open(CollectionView.class);
        ListView list = album.findViewById(R.id.collection_view);

        // With nothing checked, play only raises a warning dialog and starts no voice.
        Host.click(album, R.id.album_play);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("音声が未選択です", shadowOf(alert).getTitle().toString());
        assertEquals("台詞を1つ以上チェックしてください", shadowOf(alert).getMessage().toString());
        assertTrue(played.isEmpty());

        View locked = row(list, 7);
        // A clickable row handles the tap itself rather than passing it to the list's item-click
        // listener, and its play icon stays hidden.
        assertTrue("the locked line's row takes the tap itself", locked.isClickable());
        assertEquals(View.INVISIBLE, locked.findViewById(R.id.list_play).getVisibility());

        // The first check-all press checks every owned line of the current list, read back through
        // checked(); the second press clears them all again.
        Host.click(album, R.id.album_allcheck);
        assertTrue(checked(album, "voice_a_00_1"));
        assertTrue(checked(album, "voice_a_02_2"));
        assertFalse(checked(album, "voice_a_03_1")); // locked lines are not checked
        assertTrue(((android.widget.CheckBox) row(list, 1).findViewById(R.id.check)).isChecked());

        Host.click(album, R.id.album_allcheck);
        assertFalse(checked(album, "voice_a_00_1"));
        assertFalse(checked(album, "voice_a_02_2"));
    }

    @Test
    public void album_myLists_addSelectRenameRemove() throws Exception {
        CollectionView album = Host.open(CollectionView.class);
        ListView list = album.findViewById(R.id.collection_view);
        row(list, 0).findViewById(R.id.check).performClick();

        // A name of only spaces is refused. The count stays at 1, and the default of 1 also covers
        // a count that was never saved.
        addList(album, "   ");
        assertEquals("リスト名を入力してください",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, A_Data.loadIntData(album, "mylist_count", 1));

        addList(album, "朝");
        assertEquals("マイリストを追加しました。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("朝", A_Data.loadStringData(album, "mylist_folder1"));
        // The new list becomes the current one, so its index is 1.
        assertEquals(1, A_Data.loadIntData(album, "g_now_mylist_index", 0));
        assertTrue(checked(album, "voice_a_00_1")); // the new list starts with the current checks

        addList(album, "昼");
        addList(album, "夕");
        // Four added lists plus list 0 make five, the limit, so the next add only shows the limit
        // message and the count stays 5.
        addList(album, "夜"); // five lists with list 0
        Host.click(album, R.id.album_mylist_add);
        assertEquals("マイリストは5つまでです。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(5, A_Data.loadIntData(album, "mylist_count", 1));

        // select list 0
        Host.click(album, R.id.album_mylist_change);
        AlertDialog lists = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, lists.getListView().getAdapter().getCount());
        // Chooses list 0 in the picker, then confirms it with the positive button.
        shadowOf(lists).clickOnItem(0);
        lists.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        assertEquals(0, A_Data.loadIntData(album, "g_now_mylist_index", -1));

        // rename list 1
        Host.click(album, R.id.album_mylist_change);
        lists = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(lists).clickOnItem(1);
        // With list 1 chosen, the neutral button opens the rename dialog for that list.
        lists.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Host.idle(0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.dialog_edittext)).setText("おはよう");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        assertEquals("おはよう", A_Data.loadStringData(album, "mylist_folder1"));
        assertEquals(1, A_Data.loadIntData(album, "g_now_mylist_index", 0));

        // remove list 1 (preselected as the current one)
        Host.click(album, R.id.album_mylist_change);
        // No item is clicked here; the picker starts on the current list (1), so the neutral
        // button opens list 1's edit dialog, whose negative button asks to remove it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Host.idle(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle(0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("このマイリストを削除しますか？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        // Removal marks the slot disabled rather than erasing its name, and the current list falls
        // back to list 0.
        assertFalse(A_Data.loadBooleanData(album, "mylist_enabled1", true));
        assertEquals(0, A_Data.loadIntData(album, "g_now_mylist_index", -1));

        // list 0 can be renamed but has no remove button
        Host.click(album, R.id.album_mylist_change);
        lists = ShadowAlertDialog.getLatestAlertDialog();
        // The disabled list drops out of the picker, leaving four entries.
        assertEquals(4, lists.getListView().getAdapter().getCount());
        // The current list is 0 now, so the edit dialog that opens is list 0's, and its remove
        // button is hidden.
        lists.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Host.idle(0);
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog()
                .getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    // ------------------------------------------------------------------ 16 memories

    @Test
    public void memories_showCountStampsDaysLeftAndShare() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Six wake-ups, with one voice-pack add-on marked as bought.
        A_Data.saveIntData(app, "wakeup_count", 6);
        A_Data.saveBooleanData(app, "addon_purchase_situkarealarm_a_voicepack_2", true);

        OmoideActivity omoide = Host.open(OmoideActivity.class);

        assertEquals("6", Host.text(omoide, R.id.wakeup_count));
        assertFalse(omoide.findViewById(R.id.ib_stamp_0).isEnabled()); // unlocked by the first wake-up
        assertFalse(omoide.findViewById(R.id.ib_stamp_1).isEnabled());
        assertTrue(omoide.findViewById(R.id.ib_stamp_2).isEnabled());
        assertTrue(omoide.findViewById(R.id.ib_stamp_7).isEnabled());
        // Completion is shown as a percent to one decimal: 2 / 18 × 100 = 11.11…, shown as 11.1.
        assertEquals("11.1", Host.text(omoide, R.id.comp_count)); // 2 of the 18 add-ons with a code

        // A stamp that is not yet earned opens a dialog telling how many more nights it needs.
        Host.click(omoide, R.id.ib_stamp_3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Host.shownTexts(dialog.getWindow().getDecorView()).contains("あと4日一緒に寝るとボイスが追加されます。"));
    }

    // ------------------------------------------------------------------ 17 official links

    @Test
    public void official_buttonsOpenTheirUrls_adAreaShowsBanner() {
        OfficialView official = Host.open(OfficialView.class);

        int[] buttons = {R.id.official_twitter, R.id.official_line, R.id.official_blog,
                R.id.official_instagram, R.id.official_youtube, R.id.official_web, R.id.official_tumblr};
        String[] urls = {"https://example.com/twitter", "https://example.com/line",
                "https://example.com/blog", "https://example.com/instagram",
                "https://example.com/youtube", "https://example.com/", "https://example.com/tumblr"};
        // getNextStartedActivity removes intents in order, so each pass sees only the intent
        // started by its own click.
        for (int i = 0; i < buttons.length; i++) {
            Host.click(official, buttons[i]);
            Intent intent = shadowOf(official).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(urls[i]), intent.getData());
        }

        // The ad area is checked by the text its banner view shows.
        ViewGroup ad = official.findViewById(R.id.ad_area);
        assertTrue("a stand-in banner (AdBanner or nend) is shown in the ad area",
                Host.shownTexts(ad).contains("AD"));
    }

    // ------------------------------------------------------------------ 20 talk

    @Test
    public void talk_tapPlaysRandomVoiceWithSubtitle_ecoAndScreensAround() throws Exception {
        voices("voice_a_00_1", "voice_a_00_2", "voice_a_00_3");
        SpeakActivity talk = Host.open(SpeakActivity.class);
        View next = talk.findViewById(R.id.next_button);

        // before starts null, so the first comparison always passes.
        String before = null;
        // Eight taps over three voices. Each tap must log exactly one new voice, never the one
        // just played, with its own subtitle shown, while the next button is disabled until
        // playback ends.
        for (int i = 0; i < 8; i++) {
            Host.click(talk, R.id.back_image);
            assertEquals(i + 1, played.size());
            String voice = played.get(i);
            assertTrue(voice, voice.startsWith("voice_a_00_"));
            assertNotEquals("never the same voice twice in a row", before, voice);
            assertEquals(View.VISIBLE, talk.findViewById(R.id.translation).getVisibility());
            assertEquals(SERIFU.get(voice), Host.text(talk, R.id.transration_text));
            assertFalse(next.isEnabled());
            // SOUND_MS is the media length Host gives each player, so idling just past it lets the
            // completion fire and bring the controls back.
            Host.idle(Host.SOUND_MS + 100);
            assertTrue("controls come back when the voice ends", next.isEnabled());
            before = voice;
        }

        // Eco mode sets the window brightness to 0.01; pressing again restores -1, the value that
        // leaves brightness to the system.
        Host.click(talk, R.id.eco_button);
        assertEquals(0.01f, talk.getWindow().getAttributes().screenBrightness, 0.0001f);
        Host.click(talk, R.id.eco_button);
        assertEquals(-1.0f, talk.getWindow().getAttributes().screenBrightness, 0.0001f);

        Host.click(talk, R.id.sound_button);
        // The move to the next screen is delayed, so the clock is run past it before Host.follow
        // takes the started activity.
        Host.idle(1100);
        Activity settings = Host.follow(talk);
        assertTrue(settings instanceof SystemBGMActivity);
        // The talk screen opens sound settings with mode 1; the sleep screen uses 2 and the home
        // screen 0, and each mode saves its BGM under its own key.
        assertEquals(1, settings.getIntent().getIntExtra("mode", -1));

        // A fresh talk screen is opened because the first has already moved on to sound settings.
        SpeakActivity talk2 = Host.open(SpeakActivity.class);
        Host.click(talk2, R.id.next_button);
        Host.idle(1100);
        assertTrue(Host.follow(talk2) instanceof NeikiActivity);
    }

    @Test
    public void talk_withoutDownloadedFiles_playsNothing() {
        // No voices() call, so no voice file exists under files/alarm/a.
        SpeakActivity talk = Host.open(SpeakActivity.class);

        Host.click(talk, R.id.back_image);
        Host.idle(1000);

        assertTrue(played.isEmpty());
        // Nothing plays, so the subtitle stays empty, yet the tap still restores the buttons.
        assertEquals("", Host.text(talk, R.id.transration_text));
        assertTrue("the buttons come back", talk.findViewById(R.id.next_button).isEnabled());
        assertTrue(talk.findViewById(R.id.back_image).isClickable());
    }

    // ------------------------------------------------------------------ 21 sleep

    @Test
    public void sleep_voicesFollowEachOther_timerClosesScreen() throws Exception {
        voices("voice_a_01_1", "voice_a_01_2");
        NeikiActivity sleep = Host.open(NeikiActivity.class);

        // Three voice lengths plus margin; with only two voices, at least three plays means the
        // screen chains voices by itself and repeats them.
        Host.idle(3 * (Host.SOUND_MS + 50));
        assertTrue("sleep voices play one after another: " + played, played.size() >= 3);
        for (String voice : played) {
            assertTrue(voice, voice.equals("voice_a_01_1") || voice.equals("voice_a_01_2"));
        }

        Host.click(sleep, R.id.sleep_timer_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Host.shownTexts(dialog.getWindow().getDecorView()).contains("スリープタイマー\n\n寝息を流す時間を設定"));
        // The timer dialog offers four durations; item 0 is one minute, and the screen saves it as
        // 1.
        ListView choices = Host.find(dialog.getWindow().getDecorView(), ListView.class);
        assertEquals(4, choices.getCount());
        shadowOf(choices).performItemClick(0); // 1分
        Host.idle(0);

        assertFalse(dialog.isShowing());
        assertEquals("あと1分寝息が流れます", Host.text(sleep, R.id.textfield));
        assertEquals(1, A_Data.loadIntData(sleep, "sleep_timer", 0));
        // Time passes over both waits: 30 s, then 29 s with the dialog reopened and closed, is 59
        // s, so the screen is still open; 2 s more is 61 s, past the one-minute timer.
        Host.idle(30_000);
        // Looking at the time left and closing the dialog keeps the timer running.
        Host.click(sleep, R.id.sleep_timer_button);
        Host.press(ShadowDialog.getLatestDialog(), "閉じる");
        Host.idle(29_000);
        assertFalse(sleep.isFinishing());
        Host.idle(2_000);
        assertTrue("the sleep timer closes the screen", sleep.isFinishing());
    }

    // ------------------------------------------------------------------ 22 sound settings

    @Test
    public void soundSettings_bgmVolumesSubtitles_fromTalkScreen() throws Exception {
        voices("voice_a_00_1", "voice_a_00_2");
        SpeakActivity talk = Host.open(SpeakActivity.class);
        Host.click(talk, R.id.sound_button);
        Host.idle(1100);
        SystemBGMActivity settings = (SystemBGMActivity) Host.follow(talk);
        // Recording starts only after the move to settings, so the source logged last is the
        // preview started from this screen.
        recordSources();

        assertEquals("月を飛び立つアポロ", Host.text(settings, R.id.bgm_select));
        Host.click(settings, R.id.bgm_select);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Item 3 is saved as bgm_04 under use_bgm_1, the key for mode 1.
        shadowOf(Host.find(dialog.getWindow().getDecorView(), ListView.class)).performItemClick(3);
        Host.idle(0);
        assertEquals("bgm_04", A_Data.loadStringData(settings, "use_bgm_1"));
        assertEquals("AM2:00", Host.text(settings, R.id.bgm_select));
        // The newest source must be the bgm_04 raw resource URI, so picking a track also starts
        // playing it.
        assertEquals(DataSource.toDataSource(settings,
                Uri.parse("android.resource://" + settings.getPackageName() + "/" + R.raw.bgm_04)),
                sources.get(sources.size() - 1));

        SeekBar bgm = settings.findViewById(R.id.bgm_volume_seekbar);
        // A drag to 20 % of the track moves the bar off its default of 50. The stored volume is
        // progress × 0.01, for example 20 → 0.2.
        drag(bgm, 0.2f);
        assertNotEquals(50, bgm.getProgress());
        assertEquals(bgm.getProgress() * 0.01f, A_Data.loadFloatData(settings, "bgm_volume"), 0.0001f);

        SeekBar voice = settings.findViewById(R.id.voice_volume_seekbar);
        // Moving the voice bar off its default of 100 stores the volume the same way and plays one
        // sample line.
        drag(voice, 0.3f);
        assertNotEquals(100, voice.getProgress());
        assertEquals(voice.getProgress() * 0.01f, A_Data.loadFloatData(settings, "voice_volume"), 0.0001f);
        assertEquals("the sample line plays", Arrays.asList("voice_a_00_1"), played);

        // Tapping the subtitle toggle saves translation as false.
        Host.click(settings, R.id.transrate);
        assertFalse(A_Data.loadBooleanData(settings, "translation", true));

        Host.click(settings, R.id.bgm_return);
        Host.idle(1100);
        SpeakActivity back = (SpeakActivity) Host.follow(settings);
        assertNotNull(back);
        // Back on the talk screen a tap still plays a voice, the second one logged, but with
        // subtitles off its text stays empty.
        Host.click(back, R.id.back_image);
        assertEquals(2, played.size());
        assertEquals("subtitles off: no subtitle shown", "", Host.text(back, R.id.transration_text));
    }

    @Test
    public void sleep_withEveryVoiceOff_playsNothing() throws Exception {
        voices("voice_a_01_1", "voice_a_01_2");
        // Both sleep voices are switched off through their NEIKI_ENABLE keys before the screen
        // opens, so a tap must play nothing.
        A_Data.saveBooleanData(RuntimeEnvironment.getApplication(), "NEIKI_ENABLE_voice_a_01_1", false);
        A_Data.saveBooleanData(RuntimeEnvironment.getApplication(), "NEIKI_ENABLE_voice_a_01_2", false);
        NeikiActivity sleep = Host.open(NeikiActivity.class);

        Host.click(sleep, R.id.back_image);
        Host.idle(1000);
        assertTrue(played.isEmpty());
    }

    @Test
    public void soundSettings_sleepVoiceToggles_keepOneOn_andEachModeItsBgmKey() {
        NeikiActivity sleep = Host.open(NeikiActivity.class);
        Host.click(sleep, R.id.sound_button);
        Host.idle(1100);
        SystemBGMActivity settings = null;
        try {
            settings = (SystemBGMActivity) Host.follow(sleep);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Opened from the sleep screen, so mode is 2 and the default BGM differs from mode 1's.
        assertEquals(2, settings.getIntent().getIntExtra("mode", -1));
        assertEquals("ゆりかごのうた", Host.text(settings, R.id.bgm_select));
        ListView list = settings.findViewById(R.id.neiki_list);
        assertEquals(2, list.getCount());

        // The first toggle turns off: its key is saved false and the switch is no longer selected.
        row(list, 0).findViewById(R.id.alarm_on).performClick();
        Host.idle(0);
        assertFalse(A_Data.loadBooleanData(settings, "NEIKI_ENABLE_voice_a_01_1", true));
        assertFalse(row(list, 0).findViewById(R.id.alarm_on).isSelected());

        // Turning off the only voice still on is refused, so its key stays true and its switch
        // stays selected.
        row(list, 1).findViewById(R.id.alarm_on).performClick(); // the last one stays on
        Host.idle(0);
        assertTrue(A_Data.loadBooleanData(settings, "NEIKI_ENABLE_voice_a_01_2", false));
        assertTrue(row(list, 1).findViewById(R.id.alarm_on).isSelected());

        Host.click(settings, R.id.bgm_select);
        // Item 0 is saved as bgm_01 only under use_bgm_2; use_bgm_1 stays empty.
        shadowOf(Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)).performItemClick(0);
        Host.idle(0);
        assertEquals("bgm_01", A_Data.loadStringData(settings, "use_bgm_2"));
        assertEquals("", A_Data.loadStringData(settings, "use_bgm_1"));

        // Opens settings directly with mode 0. It shows its own default, and choosing item 4 saves
        // bgm_05 under use_bgm_0 while mode 2's choice is kept.
        Intent home = new Intent(RuntimeEnvironment.getApplication(), SystemBGMActivity.class).putExtra("mode", 0);
        SystemBGMActivity fromHome = Host.open(SystemBGMActivity.class, home);
        assertEquals("Toy", Host.text(fromHome, R.id.bgm_select));
        Host.click(fromHome, R.id.bgm_select);
        shadowOf(Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)).performItemClick(4);
        Host.idle(0);
        assertEquals("bgm_05", A_Data.loadStringData(fromHome, "use_bgm_0"));
        assertEquals("bgm_01", A_Data.loadStringData(fromHome, "use_bgm_2"));
    }


    // ------------------------------------------------------------------ helpers

    /** Writes voice files as the download leaves them; each holds its own name. */
    private void voices(String... names) throws IOException {
        // Files go under files/alarm/a with a .mp3 ending. Each file's bytes are only its name,
        // which the transform in setUp reads back.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "alarm/a");
        dir.mkdirs();
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".mp3"))) {
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** Records every later MediaPlayer source (Host.open and follow put back the plain one). */
    private void recordSources() {
        // The provider is called once for each new source. It logs the source and returns a length
        // of SOUND_MS with no preparation delay, so playback completes after SOUND_MS.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(Host.SOUND_MS, 0);
        });
    }

    private boolean checked(Activity activity, String voice) {
        // Check keys include the current list index. For example, list 1 and voice_a_00_1 give
        // check_list_1_voice_a_00_1, and a missing key reads as unchecked.
        return A_Data.loadBooleanData(activity,
                "check_list_" + A_Data.loadIntData(activity, "g_now_mylist_index", 0) + "_" + voice, false);
    }

    private void addList(CollectionView album, String name) {
        // Opens the add dialog, types the name and confirms, then runs pending tasks so the result
        // dialog is the latest one.
        Host.click(album, R.id.album_mylist_add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edittext)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(0);
    }

    /** The row view shown for a list position, scrolled into view. */
    private View row(ListView list, int position) {
        // setSelection only asks for a scroll. Measuring and laying out at the list's current size
        // makes it build row views for the new first visible position.
        list.setSelection(position);
        Host.idle(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Child views cover only visible rows, so the index is relative to the first one: position
        // 7 with row 5 first visible is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position, row);
        return row;
    }

    /** A tap on a list row, as the ListView passes it to its item-click listener. */
    private void tap(ListView list, int position) {
        row(list, position);
        // Sends the click through the list's own item-click path, as a real tap on the row would,
        // and lets its handlers run.
        shadowOf(list).performItemClick(position);
        Host.idle(0);
    }

    /** A finger put down and lifted on a seek bar at the given share of its track. */
    private void drag(SeekBar bar, float share) {
        // x is measured inside the padding. For example, width 210, padding 10 on each side and
        // share 0.2 give 10 + 190 × 0.2 = 48.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * share;
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // The lift comes 50 ms after the press at the same point, so the bar sees a tap at x
        // rather than a slide.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        bar.dispatchTouchEvent(down);
        bar.dispatchTouchEvent(up);
        Host.idle(0);
        // The events are recycled only after both have been dispatched and handled.
        down.recycle();
        up.recycle();
    }
}
