/*
 * Drives the home screen's voice download against the local stub server, which is started before
 * each test. A tap on a home button that needs voices opens a confirmation dialog, and agreeing
 * starts a download whose progress texts are recorded by a TextWatcher. The tests check those
 * recorded counts, the mp3 files written under files/alarm/<code>, the fade of the progress panel,
 * and that a later tap goes straight to the next screen. They also check the alerts for no network
 * and for a server that refuses connections. The server property is restored in a finally so later
 * downloads reach the stub again.
 */
package jp.welnotec.situationalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: voice download from home (TitleActivity -> ActivityController -> A_DownloadAssist). */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /** Character a's owned voices on a fresh start (add-ons 0-3) and the six shop previews. */
    private static final List<String> OWNED = Arrays.asList(
            "voice_a_00_1", "voice_a_00_2", "voice_a_00_3", "voice_a_01_1", "voice_a_01_2",
            "voice_a_02_1", "voice_a_02_2", "voice_a_03_1",
            "sample_a_04", "sample_a_05", "sample_a_06", "sample_a_07", "sample_a_08", "sample_a_09");

    /**
     * Host.server starts the stub server only on its first call and points the
     * situationalarm.server property at it, so every test here downloads from the same server.
     */
    @Before
    public void server() throws Exception {
        Host.server();
    }

    @Test
    public void homeAsksThenDownloadsOwnedVoicesAndGoesStraightThrough() {
        TitleActivity home = Host.open(TitleActivity.class);
        // Attached before any click so the very first "0/n" text is recorded too.
        List<String> counts = watch(home.findViewById(R.id.progress_text));

        // With no voice files on disk, the album button asks before opening anything.
        Host.click(home, R.id.album_button);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("アオイ", shadowOf(ask).getTitle().toString());
        assertEquals(home.getString(R.string.download_description), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted so the progress panel is shown before it is checked.
        Host.idle(0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.progress).getVisibility());

        int n = OWNED.size();
        // The download runs on another thread; await keeps running its posts to the main looper
        // until all n + 2 texts have arrived.
        Host.await(() -> counts.size() == n + 2);
        List<String> expected = new ArrayList<String>();
        // With the 14 owned voices this gives "0/14" through "14/14", 15 entries, before the extra
        // one below.
        for (int i = 0; i <= n; i++) expected.add(i + "/" + n);
        expected.add(n + "/" + n); // the -100 call
        assertEquals(expected, counts);

        File dir = new File(home.getFilesDir(), "alarm/a");
        for (String voice : OWNED) assertTrue(voice, new File(dir, voice + ".mp3").isFile());
        // unowned add-on 4's voices were not asked for
        assertFalse(new File(dir, "voice_a_04_1.mp3").exists());

        // 1500 ms here plus 4000 ms below cover the 2 s delay and the whole fade.
        Host.idle(1500); // the fade waits 2 s before it starts
        assertEquals(View.VISIBLE, home.findViewById(R.id.progress).getVisibility());
        Host.idle(4000);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.progress).getVisibility());

        Host.click(home, R.id.album_button);
        Host.idle(1500);
        // The same dialog object is still the latest, so no new question was asked.
        assertEquals(ask, ShadowAlertDialog.getLatestAlertDialog());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CollectionView.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void boughtAddOnIsAskedForAgainWithTheYesNoDialog() throws Exception {
        TitleActivity home = Host.open(TitleActivity.class);
        File dir = new File(home.getFilesDir(), "alarm/a");
        dir.mkdirs();
        // Empty files are enough: the next button then goes through with no dialog at all.
        for (String voice : OWNED) new File(dir, voice + ".mp3").createNewFile();

        // everything owned is there: straight through, and first_voice_download is set
        Host.click(home, R.id.next_button);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // Owning pack_1 makes add-on 4's two voices needed, so the next tap asks for just those.
        A_Data.saveBooleanData(home, "addon_purchase_situkarealarm_a_pack_1", true);
        List<String> counts = watch(home.findViewById(R.id.progress_text));
        Host.click(home, R.id.shop_button);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(ask).contains(home.getString(R.string.download_description)));
        // press finds the dialog button by its label text and runs the looper afterwards.
        Host.press(ask, home.getString(R.string.yes));
        Host.await(() -> counts.size() == 4);
        // Two files give "0/2", "1/2" and "2/2", then a final repeat of "2/2".
        assertEquals(Arrays.asList("0/2", "1/2", "2/2", "2/2"), counts);
        assertTrue(new File(dir, "voice_a_04_1.mp3").isFile());
        assertTrue(new File(dir, "voice_a_04_2.mp3").isFile());
    }

    @Test
    public void noNetworkAndUnreachableServerShowTheirAlerts() throws Exception {
        TitleActivity home = Host.open(TitleActivity.class);
        ConnectivityManager cm = home.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();

        // A null active network means no connection, so the alert appears at once, without the
        // download question.
        shadowOf(cm).setActiveNetworkInfo(null);
        Host.click(home, R.id.alarm_config);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.dl_network_error_title), shadowOf(alert).getTitle().toString());
        assertEquals(home.getString(R.string.dl_network_error), shadowOf(alert).getMessage().toString());
        shadowOf(cm).setActiveNetworkInfo(network);

        String server = System.getProperty("situationalarm.server");
        // unreachable returns a port that was bound and then closed, so connecting to it is
        // refused.
        System.setProperty("situationalarm.server", Host.unreachable());
        try {
            Host.click(home, R.id.alarm_config);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.idle(0);
            Host.await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                    .equals(home.getString(R.string.dl_connection_error)));
        } finally {
            // Restored even if await times out, so the remaining tests use the stub server.
            System.setProperty("situationalarm.server", server);
        }
        assertEquals(home.getString(R.string.dl_connection_error_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // A failed connection writes no voice file.
        assertFalse(new File(home.getFilesDir(), "alarm/a/voice_a_00_1.mp3").exists());
        Host.idle(4000);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.progress).getVisibility());
    }

    /** Every text the view is given, in order. */
    private static List<String> watch(TextView view) {
        // afterTextChanged runs once for each change, so the list holds every progress text in
        // order as the test lets the looper run.
        final List<String> seen = new ArrayList<String>();
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                seen.add(s.toString());
            }
        });
        return seen;
    }
}
