package jp.welnotec.situationalarm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/**
 * The Android host's part for tests and the start: the stub server on this machine, media info
 * for every sound MediaPlayer is given, and screens driven as a user drives them.
 */
public class Host {
    /** Length every sound plays for under Robolectric. */
    public static final int SOUND_MS = 500;

    private static StubServer server;

    /** Starts the stub server once and points the app's server setting at it. */
    public static StubServer server() throws Exception {
        if (server == null) {
            server = new StubServer(0, new File("target/stub-data"));
            server.start();
            System.setProperty("situationalarm.server", "http://127.0.0.1:" + server.port());
        }
        return server;
    }

    /** An address on this machine where no server listens. */
    public static String unreachable() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /**
     * Every sound plays for SOUND_MS, but the looping BGM gets ten minutes: Robolectric's
     * MediaPlayer piles up its playback events at each loop, which slows a test without bound.
     */
    public static void media() {
        Context app = RuntimeEnvironment.getApplication();
        Set<DataSource> bgm = new HashSet<>();
        for (int i = 1; i <= 6; i++) {
            int id = app.getResources().getIdentifier("bgm_0" + i, "raw", app.getPackageName());
            bgm.add(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + id)));
        }
        ShadowMediaPlayer.setMediaInfoProvider(
                source -> new ShadowMediaPlayer.MediaInfo(bgm.contains(source) ? 600000 : SOUND_MS, 0));
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, null);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        media();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(0);
        return activity;
    }

    /** Opens the screen that the given one started last, as Android would. */
    public static Activity follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(from.getApplication()).getNextStartedActivity();
        if (intent == null) return null;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Lets the main looper run for the given time (animations, delayed posts, sounds). */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs what other threads (downloads, AsyncTasks) post to the main looper until done holds,
     * bounded by 30 s of real time. The looper's clock is not moved on, since every 500 ms of it
     * doubles the work of the home screen's looping BGM under ShadowMediaPlayer.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(0);
        }
    }

    /** The text of the TextView with the given id on a screen. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with the given id under a view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts of every TextView under a view (buttons included), in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out, null);
        return out;
    }

    /** The texts of every shown TextView under a view: a view not VISIBLE is left out with all under it. */
    public static List<String> shownTexts(View view) {
        List<String> out = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The texts of every TextView in a dialog's window. */
    public static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** The texts of the latest dialog while it is showing; none when no dialog is showing. */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return texts(dialog);
        return new ArrayList<String>();
    }

    /** Clicks the dialog's Button with the given text, as a user would, and lets the looper run. */
    public static void press(Dialog dialog, String label) {
        List<View> buttons = new ArrayList<View>();
        collect(dialog.getWindow().getDecorView(), new ArrayList<String>(), buttons);
        for (View b : buttons) {
            if (((Button) b).getText().toString().equals(label)) {
                b.performClick();
                idle(0);
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Adds the texts of every TextView under a view to texts, and every Button to buttons (if given). */
    public static void collect(View view, List<String> texts, List<View> buttons) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof Button && buttons != null) buttons.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, buttons);
            }
        }
    }

    /** The first view of the given type under a view (the view itself included), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /** Saves a picture of the screen as it is drawn now. */
    public static void shot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        settle(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();

        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A direct draw runs at time 0, so finished fades are put in their end state first. */
    private static void settle(View view) {
        Animation animation = view.getAnimation();
        if (animation != null && animation.hasEnded()) {
            Transformation end = new Transformation();
            animation.getTransformation(Long.MAX_VALUE, end);
            view.clearAnimation();
            view.setAlpha(view.getAlpha() * end.getAlpha());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                settle(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The alarm the alarm manager holds for a slot (its request code), or null. */
    public static ScheduledAlarm alarm(int slot) {
        AlarmManager manager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            if (alarm.operation != null && shadowOf(alarm.operation).getRequestCode() == slot) return alarm;
        }
        return null;
    }

    public static ScheduledAlarm scheduled(int slot) {
        ScheduledAlarm alarm = alarm(slot);
        assertNotNull("no alarm scheduled for slot " + slot, alarm);
        return alarm;
    }

    /** The next time the clock shows hour:min, today or tomorrow. */
    public static long nextOccurrence(int hour, int min) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() < System.currentTimeMillis()) c.add(Calendar.DATE, 1);
        return c.getTimeInMillis();
    }
}
