package jp.welnotec.situationalarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
}
