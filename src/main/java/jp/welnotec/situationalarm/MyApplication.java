/*
 * Application class that installs MultiDex, keeps the application context in a static field and
 * preloads a nend interstitial ad. Registered lifecycle callbacks count started activities to
 * track whether the app is in the foreground. When the last activity stops, they stop background
 * music and voice playback.
 */
package jp.welnotec.situationalarm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import net.nend.android.NendAdInterstitial;

public class MyApplication extends Application {
    private AppStatus mAppStatus = AppStatus.FOREGROUND;
    public static Context context;
    MyActivityLifecycleCallbacks lifecycle = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate, so classes in secondary dex files can
        // be loaded from then on.
        MultiDex.install(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();
        set_lifecycleCallbacks();
        NendAdInterstitial.loadAd(
                getApplicationContext(),
                "YOUR_NEND_API_KEY", 0);


    }
    public void set_lifecycleCallbacks() {
        lifecycle = new MyActivityLifecycleCallbacks();
        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
    }

    public static MyApplication get(Context context) {
        return (MyApplication) context.getApplicationContext();
    }

    public AppStatus getAppStatus() { return mAppStatus; }

    public boolean isForeground() {
        // Relies on declaration order: both RETURNED_TO_FOREGROUND and FOREGROUND rank above
        // BACKGROUND. Reordering the enum would change the result.
        return (mAppStatus.ordinal() > AppStatus.BACKGROUND.ordinal());
    }

    public enum AppStatus {
        BACKGROUND,
        RETURNED_TO_FOREGROUND,
        FOREGROUND;
    }

    public class MyActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {

        /**
         * Number of activities between onStart and onStop.
         */
        private int running = 0;
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {

            // A count of 1 means the first activity became visible after none were, which includes
            // app launch. Higher counts mean one activity started while another was already
            // visible.
            if (++running == 1) {
                mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
            } else if (running > 1) {
                mAppStatus = AppStatus.FOREGROUND;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Zero started activities means the app went to the background, so audio is stopped.
            if (--running == 0) {
                mAppStatus = AppStatus.BACKGROUND;
                BGM_Controller.stop_bgm(getApplicationContext());
                VOICE_Controller.stop_voice();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

        @Override
        public void onActivityDestroyed(Activity activity) { }
    }
}
