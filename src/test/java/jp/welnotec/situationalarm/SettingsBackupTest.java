/*
 * Robolectric tests for the settings screen, the help page, backup and restore through the
 * portal's callback URL, and transfer by a two-part code. Most tests change or seed stored data
 * through A_Data and the alarm helpers, and some also create voice files. They then leave the
 * screen or run the backup, clear everything with clearData, and bring it back by restore or
 * receive. Each check reads A_Data again and inspects the scheduled alarms. Host opens and clicks
 * screens, idles the looper and waits for dialogs, and Host.server() runs before each test.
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
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Jobs 23-26: settings, help, web backup and restore, transfer by code. */
@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {

    /**
     * callback() appends the mode and the login pair, e.g. mode 1 gives
     * "...api-callback?mode=1&user_login=...&user_token=...". In these tests mode 0 leads to
     * KZBackupController and mode 1 to KZRestoreController.
     */
    private static final String CALLBACK = "https://portal.example/api-callback?mode=";

    @Before
    public void server() throws Exception {
        // Runs before each test, ahead of any screen being opened.
        Host.server();
    }

    // ---------------------------------------------------------------- 23 settings

    @Test
    public void hour24ToggleIsStoredHomeFollowsAndReturnGoesToSelect() throws Exception {
        SystemActivity settings = Host.open(SystemActivity.class);
        assertTrue(settings.findViewById(R.id.hour24).isSelected()); // 24 h by default
        Host.click(settings, R.id.hour24);
        Host.click(settings, R.id.return_button);
        // Waits out the return transition so the next activity has been started before next()
        // reads it.
        Host.idle(1500);
        // The default passed is true, so this only passes if false was actually written.
        assertFalse(A_Data.loadBooleanDataGB(settings, "hour24", true));
        assertEquals(SelectActivity.class.getName(), next(settings));

        // A fresh home screen reads the stored setting, so with 24 h off it shows the AM/PM view.
        TitleActivity home = Host.open(TitleActivity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ampm).getVisibility());
    }

    @Test
    public void birthdayKeepsOnlyRealDates() {
        // Rejected input must be stored as empty strings, not left missing, because the lookups
        // below default to null. The 2/29 row is last, so it is the birthday the final visit
        // should show.
        String[][] cases = {
                // month, day typed -> month, day stored
                {"4", "30", "4", "30"},
                {"4", "31", "", ""},
                {"13", "5", "", ""},
                {"0", "5", "", ""},
                {"", "5", "", ""},
                {"6", "", "", ""},
                {"2", "29", "2", "29"},
        };
        // Each row gets a new settings screen, so no earlier row's text carries over.
        for (String[] c : cases) {
            SystemActivity settings = Host.open(SystemActivity.class);
            ((EditText) settings.findViewById(R.id.month)).setText(c[0]);
            ((EditText) settings.findViewById(R.id.day)).setText(c[1]);
            Host.click(settings, R.id.return_button);
            // Used as the assertion message, e.g. "4/31", so a failure names the typed date.
            String typed = c[0] + "/" + c[1];
            assertEquals(typed, c[2], A_Data.loadStringGData(settings, "birthday_month", null));
            assertEquals(typed, c[3], A_Data.loadStringGData(settings, "birthday_day", null));
        }
        // the kept birthday is shown on the next visit
        SystemActivity again = Host.open(SystemActivity.class);
        assertEquals("2", ((EditText) again.findViewById(R.id.month)).getText().toString());
        assertEquals("29", ((EditText) again.findViewById(R.id.day)).getText().toString());
    }

    @Test
    public void deleteRemovesOnlyThePickedCharactersVoices() throws Exception {
        SystemActivity settings = Host.open(SystemActivity.class);
        // Voice files live under files/alarm/<code>/<name>.mp3, one folder per code.
        File a = voice(settings, "a", "voice_a_00_1");
        File b = voice(settings, "b", "voice_b_00_1");

        Host.click(settings, R.id.delete_button);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.remove_list);
        // Row 1 of the removal list is the one whose removal deletes the "b" folder below.
        assertEquals("ヒカル", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        picker.findViewById(R.id.remove_button).performClick();
        // Lets the removal work and its result dialog finish before the files are checked.
        Host.idle(0);

        assertFalse(b.exists());
        // The character's whole folder goes, not just its file, while "a" is untouched.
        assertFalse(b.getParentFile().exists());
        assertTrue(a.exists());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ヒカル", shadowOf(done).getTitle().toString());
        assertEquals(settings.getString(R.string.remove_complete), shadowOf(done).getMessage().toString());
        // Removing voices sets this flag, read with a false default so only a real write passes.
        assertTrue(A_Data.loadBooleanData(settings, "first_voice_download", false));
    }

    @Test
    public void transferButtonsOpenThePortalAndTheCodeTransfer() throws Exception {
        SystemActivity settings = Host.open(SystemActivity.class);
        Host.click(settings, R.id.transfer_button);
        Host.idle(1500);
        // The transfer button opens the portal page, which loads its login URL.
        Activity portal = Host.follow(settings);
        assertTrue(portal instanceof WebViewController);
        WebView web = portal.findViewById(R.id.web_view);
        assertEquals("https://portal.example/login", shadowOf(web).getLastLoadedUrl());
        Host.click(portal, R.id.return_button);
        assertEquals(SystemActivity.class.getName(), next(portal));

        settings = Host.open(SystemActivity.class);
        Host.click(settings, R.id.code_transfer_button);
        Host.idle(1500);
        Activity transfer = Host.follow(settings);
        assertTrue(transfer instanceof KZBackupActivity);
        Host.click(transfer, R.id.return_button);
        assertEquals(SystemActivity.class.getName(), next(transfer));
    }

    // ---------------------------------------------------------------- 24 help

    @Test
    public void helpLoadsHelpUrlAndReturnsToSelect() throws Exception {
        WebActivity help = Host.open(WebActivity.class);
        WebView web = help.findViewById(R.id.web_view);
        assertEquals(help.getString(R.string.help_url), shadowOf(web).getLastLoadedUrl());
        // the white fade layer does not cover the page until the return fades out
        assertEquals(View.INVISIBLE, help.findViewById(R.id.front).getVisibility());
        Host.click(help, R.id.return_button);
        Host.idle(1500);
        assertEquals(SelectActivity.class.getName(), next(help));
    }

    // ---------------------------------------------------------------- 25 web backup and restore

    @Test
    public void portalCallbackBacksUpAndRestoresSettings() throws Exception {
        // A random suffix gives each run its own login, so an upload left by another run is never
        // found.
        String login = "tnet" + token().substring(0, 6);
        // Keeps the token 32 characters long: 8 fixed characters plus the last 24 of a
        // 32-character token.
        String token = "Ab12Cd34" + token().substring(8); // capitals: the archive password is lower-cased
        SystemActivity settings = Host.open(SystemActivity.class);
        Host.click(settings, R.id.hour24); // 24 h off
        ((EditText) settings.findViewById(R.id.month)).setText("2");
        ((EditText) settings.findViewById(R.id.day)).setText("29");
        Host.click(settings, R.id.return_button);
        A_Data.init_data(settings, "a");
        A_Data.saveFloatData(settings, "voice_volume", 0.25f);
        threeAlarms(settings);

        Activity backup = callback(0, login, token);
        assertTrue(backup instanceof KZBackupController);
        Host.await(() -> dialogHas(backup.getString(R.string.data_backup_success)));
        // The upload is stored under the stub data folder as <login>_<token>.
        assertTrue(new File("target/stub-data/user_data/alarm/" + login + "_" + token).isFile());

        // Wipes every store and alarm, so each value checked after the restore must come from the
        // archive.
        clearData(backup);

        Activity restore = callback(1, login, token);
        assertTrue(restore instanceof KZRestoreController);
        Host.await(() -> dialogHas(restore.getString(R.string.data_restore_success)));
        assertFalse(A_Data.loadBooleanDataGB(restore, "hour24", true));
        assertEquals("2", A_Data.loadStringGData(restore, "birthday_month", ""));
        assertEquals("29", A_Data.loadStringGData(restore, "birthday_day", ""));
        A_Data.init_data(restore, "a");
        assertEquals(0.25f, A_Data.loadFloatData(restore, "voice_volume", 1.0f), 0.001f);
        assertRestoredAlarmsRing(restore);
    }

    @Test
    public void portalPageGetsThePhotoTheCameraTook() throws Exception {
        WebViewController portal = Host.open(WebViewController.class);
        // Registers an activity for the image-capture intent so the page's chooser finds a camera.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(portal.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Creates the public pictures folder that the photo file is expected to go in.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        WebView web = portal.findViewById(R.id.web_view);
        // One-element holder so the lambda can record the Uris that the page receives.
        Uri[][] chosen = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, null);

        Intent chooser = shadowOf(portal).getNextStartedActivity();
        // With no data in the answer, the Uri handed to the page must be a file the chooser set up
        // before launching. The test requires a file: Uri.
        shadowOf(portal).receiveResult(chooser, Activity.RESULT_OK, new Intent()); // the camera's answer has no data
        assertNotNull(chosen[0]);
        assertTrue(chosen[0][0].toString(), chosen[0][0].toString().startsWith("file:"));
    }

    @Test
    public void restoreWithNoUploadShowsTheDownloadFailure() throws Exception {
        // A login that never uploaded anything, so the restore has no archive to fetch.
        Activity restore = callback(1, "nobody" + token().substring(0, 6), token());
        assertTrue(restore instanceof KZRestoreController);
        Host.await(() -> dialogHas(restore.getString(R.string.data_transfer_not_download)));
    }

    // ---------------------------------------------------------------- 26 transfer by code

    @Test
    public void sendShowsTheCodeAndReceiveWithItRestoresSettings() throws Exception {
        KZBackupActivity transfer = Host.open(KZBackupActivity.class);
        A_Data.saveStringGData(transfer, "birthday_month", "7");
        A_Data.saveStringGData(transfer, "birthday_day", "7");
        A_Data.saveIntGData(transfer, "coins", 12);
        threeAlarms(transfer);

        Host.click(transfer, R.id.send_button);
        String[] code = sentCode(transfer);
        // The two parts are read from the dialog text using the capital letters A to Z and the
        // digits 2 to 7.
        assertEquals(18, code[0].length());
        assertEquals(8, code[1].length());
        Host.press(ShadowDialog.getLatestDialog(), transfer.getString(R.string.data_transfer_complete));
        // A finished send records a backup_time. Read with "0" as default, any stored time passes.
        assertFalse(A_Data.loadStringGData(transfer, "backup_time", "0").equals("0"));

        clearData(transfer);

        KZBackupActivity receiver = receive(code);
        Host.await(() -> dialogHas(receiver.getString(R.string.data_transfer_success)));
        assertEquals(12, A_Data.loadIntGData(receiver, "coins", 0));
        assertEquals("7", A_Data.loadStringGData(receiver, "birthday_month", ""));
        // Confirming the success dialog returns to the settings screen.
        Host.press(ShadowDialog.getLatestDialog(), receiver.getString(R.string.ok));
        assertEquals(SystemActivity.class.getName(), next(receiver));
        assertRestoredAlarmsRing(receiver);
    }

    @Test
    public void receiveWhoseDownloadOrCompletionFailsSaysSo() throws Exception {
        KZBackupActivity sender = Host.open(KZBackupActivity.class);
        Host.click(sender, R.id.send_button);
        String[] code = sentCode(sender);
        Host.press(ShadowDialog.getLatestDialog(), sender.getString(R.string.data_transfer_complete));

        // the download cannot be written: a folder stands at its path
        File blocked = new File(sender.getFilesDir(), "situkare.dat/keep");
        // Removes the archive the send left at that path, so the folder can be made in its place.
        blocked.getParentFile().delete(); // the sent archive
        blocked.getParentFile().mkdirs();
        assertTrue(blocked.createNewFile());
        KZBackupActivity receiver = receive(code);
        Host.await(() -> dialogHas(receiver.getString(R.string.data_transfer_not_download)));
        // Answering yes keeps the same receive screen open for the second attempt below.
        Host.press(ShadowDialog.getLatestDialog(), receiver.getString(R.string.yes));
        // Clears the block so the next download can be written.
        assertTrue(blocked.delete() && blocked.getParentFile().delete());

        // the upload is still there and comes down, but the server is gone when it is completed
        List<Runnable> tasks = new ArrayList<>();
        // Queues the async tasks instead of running them, so the download and the completion step
        // can each be run by hand.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Host.click(receiver, R.id.input_button);
        // The first queued task is the download, which now succeeds.
        tasks.remove(0).run();
        Host.idle(0);
        String server = System.getProperty("situationalarm.server");
        // Only the completion step sees an unreachable server. The finally block puts the real
        // address back for the tests after this one.
        System.setProperty("situationalarm.server", Host.unreachable());
        try {
            tasks.remove(0).run();
        } finally {
            System.setProperty("situationalarm.server", server);
        }
        Host.idle(0);
        assertTrue(dialogHas(receiver.getString(R.string.data_transfer_first_data)));
        // After the failure the fade layer is hidden again, leaving the screen usable.
        assertEquals(View.GONE, receiver.findViewById(R.id.front).getVisibility());
    }

    @Test
    public void shortCodeAndSecondSendWithin48hAreRefused() throws Exception {
        KZBackupActivity transfer = Host.open(KZBackupActivity.class);
        Host.click(transfer, R.id.receive_button);
        ((EditText) transfer.findViewById(R.id.secret_id)).setText("ABCDEFGHIJKLMNOPQ"); // 17
        ((EditText) transfer.findViewById(R.id.password)).setText("abcdefgh");
        Host.click(transfer, R.id.input_button);
        assertTrue(dialogHas(transfer.getString(R.string.data_transfer_expired)));

        KZBackupActivity sender = Host.open(KZBackupActivity.class);
        Host.click(sender, R.id.send_button);
        // Waits for the code dialog so the first send is known to have gone through before the
        // second is tried.
        sentCode(sender);
        Host.press(ShadowDialog.getLatestDialog(), sender.getString(R.string.data_transfer_complete));
        Host.click(sender, R.id.send_button);
        // The second send comes straight after the first, well within 48 hours.
        Host.await(() -> dialogHas(sender.getString(R.string.data_transfer_limit48)));
    }

    // ---------------------------------------------------------------- helpers

    /** Slot 0 on once at 07:30, slot 1 on every day at 21:05, slot 2 off. */
    private static void threeAlarms(Activity activity) {
        String[][] alarms = {{"07:30", "1", "0000000"}, {"21:05", "1", "1111111"}, {"06:00", "0", "0000000"}};
        for (int i = 0; i < alarms.length; i++) {
            // Reads slot i of the store named by "", changes it and writes it back with add_item.
            // All three slots use the same "a" voice.
            AlarmConfigItem item = A_SituUtil.get_item(activity, "", "" + i);
            item.alarm_time = alarms[i][0];
            item.alarm_onoff = alarms[i][1];
            item.alarm_pattern = alarms[i][2];
            item.alarm_sound_0 = "voice_a_00_1";
            A_SituUtil.add_item(activity, "", item);
        }
    }

    /** A cleared install: no settings of any store, no alarms. */
    private static void clearData(Activity activity) {
        for (String store : new String[] {"global", "a", "b"}) {
            // commit() writes synchronously, so the stores are empty before the next step runs.
            activity.getSharedPreferences(store, Activity.MODE_PRIVATE).edit().clear().commit();
        }
        Assist_Alarm_Util.cancel_all_alarms();
        // Slot 0 was on, so no alarm there shows the cancel took effect.
        assertNull(Host.alarm(0));
    }

    /** The restored alarms that are on are scheduled at their times and ring; the one off is not. */
    private static void assertRestoredAlarmsRing(Activity activity) throws Exception {
        // Slot 0 is once-only and slot 1 daily, yet both must be set for the next 07:30 and 21:05.
        assertEquals(Host.nextOccurrence(7, 30), Host.scheduled(0).triggerAtTime);
        assertEquals(Host.nextOccurrence(21, 5), Host.scheduled(1).triggerAtTime);
        assertNull(Host.alarm(2));
        // Drains earlier started activities so the next one read can only come from the alarm.
        while (shadowOf(activity.getApplication()).getNextStartedActivity() != null) { }
        // Fires slot 1's pending intent as the alarm manager would at its time.
        Host.scheduled(1).operation.send();
        Host.idle(0);
        Intent wake = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertNotNull("the restored alarm opens the wake-up screen", wake);
        assertEquals(WakeUpActivity.class.getName(), wake.getComponent().getClassName());
    }

    /** The portal page reaches its callback URL; returns the screen WebViewController opened. */
    private static Activity callback(int mode, String login, String token) throws Exception {
        WebViewController portal = Host.open(WebViewController.class);
        WebView web = portal.findViewById(R.id.web_view);
        // Completes a page load first, so the callback URL arrives on a page that has finished
        // loading.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                CALLBACK + mode + "&user_login=" + login + "&user_token=" + token);
        Host.idle(0);
        // The screen the callback started is created and returned in place of the portal.
        return Host.follow(portal);
    }

    /** A new transfer screen, its receive form filled with the two-part code and sent. */
    private static KZBackupActivity receive(String[] code) {
        KZBackupActivity receiver = Host.open(KZBackupActivity.class);
        Host.click(receiver, R.id.receive_button);
        ((EditText) receiver.findViewById(R.id.secret_id)).setText(code[0]);
        ((EditText) receiver.findViewById(R.id.password)).setText(code[1]);
        Host.click(receiver, R.id.input_button);
        return receiver;
    }

    /** Waits for the two-part code dialog and reads the code from it. */
    private static String[] sentCode(Activity transfer) {
        String template = transfer.getString(R.string.data_transfer_transfer);
        // The template's text outside its placeholders is quoted, and each placeholder becomes a
        // capture group. "####1" is 5 characters, hence the +5. For a template like "ID ####1 / PW
        // ####2", the pattern is \QID \E([A-Z2-7]+)\Q / PW \E([A-Z2-7]+), and any text after ####2
        // is ignored.
        Pattern code = Pattern.compile(Pattern.quote(template.substring(0, template.indexOf("####1")))
                + "([A-Z2-7]+)" + Pattern.quote(template.substring(template.indexOf("####1") + 5, template.indexOf("####2")))
                + "([A-Z2-7]+)");
        final String[] found = new String[2];
        // Polls the open dialogs until one contains text matching the pattern, then stores both
        // parts.
        Host.await(() -> {
            for (String text : Host.dialogTexts()) {
                Matcher m = code.matcher(text);
                if (m.find()) {
                    found[0] = m.group(1);
                    found[1] = m.group(2);
                    return true;
                }
            }
            return false;
        });
        return found;
    }

    private static File voice(Activity activity, String code, String name) throws Exception {
        File file = new File(activity.getFilesDir(), "alarm/" + code + "/" + name + ".mp3");
        file.getParentFile().mkdirs();
        // Fails if the file already existed, so each test starts from new voice files.
        assertTrue(file.createNewFile());
        return file;
    }

    private static String token() {
        // 32 lower-case hex characters from a random UUID with its dashes removed.
        return UUID.randomUUID().toString().replace("-", "").toLowerCase();
    }

    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails the test here if no activity was started, rather than at getComponent().
        assertNotNull(intent);
        return intent.getComponent().getClassName();
    }

    private static boolean dialogHas(String text) {
        // Matches a dialog's whole text, not a part of it.
        return Host.dialogTexts().contains(text);
    }
}
