/*
 * Plays a splash sequence on the "front" text view that lies over the background image, and then
 * opens SelectActivity. Each animation names this activity as its listener, so every
 * onAnimationEnd advances g_animation_no and starts the next step. The steps are: fade out over
 * 1s; play an intro voice and hold 1s; fade in over 2s; swap the background, play a second voice
 * and fade out over 2s; hold 4s; fade in over 2s; then launch. onCreate also sets volume control,
 * hides the title, keeps the screen on and calls A_DB.setDatabase.
 */
package jp.welnotec.situationalarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

public class LogoActivity extends Activity implements Animation.AnimationListener {

    public float r_width = 640.0f;
    public float r_height = 960.0f;
    public float g_disp_w;
    public float g_disp_h;

    int g_item_no = 0;
    /**
     * Step counter for the sequence; read and incremented only in onAnimationEnd, which launches
     * SelectActivity once it reaches 5.
     */
    int g_animation_no = 0;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // !!!通常異常音量コントロール
        Assist_Alarm_Util.setVolumeControlStream(this);

        // ロゴアクティビティ
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.logo);

        A_DB.setDatabase(this);
        System.gc();

        //●フェードインアニメーションの追加
        TextView front = findViewById(R.id.front);
        // First step: the front view fades from opaque to transparent over 1s; setFillAfter keeps
        // the final alpha between steps.
        AlphaAnimation l_animation = new AlphaAnimation(1.0f, 0.0f);
        l_animation.setDuration(1000);
        l_animation.setFillAfter(true);
        l_animation.setAnimationListener(this);
        front.startAnimation(l_animation);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void on_click_logo(View v) {

    }

    private void wait_animation(int wait_time) {
        TextView front = findViewById(R.id.front);
        // Keeps alpha at 0 throughout, so it only acts as a timer whose end starts the next step
        // while the front stays transparent.
        AlphaAnimation animation = new AlphaAnimation(0.0f, 0.0f);
        animation.setDuration(wait_time);
        animation.setFillAfter(true);
        animation.setAnimationListener(this);
        front.startAnimation(animation);
    }


    /**
     * Fades the front view to opaque over 2s, hiding the background image.
     */
    private void cover_animation() {
        TextView front = findViewById(R.id.front);
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(2000);
        animation.setFillAfter(true);
        animation.setAnimationListener(this);
        front.startAnimation(animation);
    }

    private void reveal_animation() {
        TextView front = findViewById(R.id.front);
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(2000);
        animation.setFillAfter(true);
        animation.setAnimationListener(this);
        front.startAnimation(animation);
    }

    @Override
    public void onAnimationEnd(Animation a) {

        // One key is picked uniformly at random from each array, at steps 0 and 2.
        String[] keys_intro1 = {
                "system_a_1",
                "system_b_1",
                "system_c_1",
                "system_d_1",
                "system_e_1"
        };
        String[] keys_intro2 = {
                "system_a_2",
                "system_b_2",
                "system_c_2",
                "system_d_2",
                "system_e_2"
        };

        // Trace: the first fade ends at 0 (voice, hold 1s), then 1 (cover), 2 (second voice, new
        // background, reveal), 3 (hold 4s), 4 (cover), 5 (launch).
        if (g_animation_no == 0) {

            Random rand = new Random();
            int index = rand.nextInt(keys_intro1.length);
            speak_voice(keys_intro1[index]);

            wait_animation(1000);
            g_animation_no++;
        } else if (g_animation_no == 1) {
            cover_animation();
            g_animation_no++;
        } else if (g_animation_no == 2) {
            Random rand = new Random();
            int index = rand.nextInt(keys_intro2.length);
            speak_voice(keys_intro2[index]);
            ImageView l_image = findViewById(R.id.background);
            // The background is swapped while the front is fully opaque from the previous cover,
            // and the reveal then shows the new image.
            l_image.setImageResource(R.drawable.logo_1);

            reveal_animation();
            g_animation_no++;
        } else if (g_animation_no == 3) {
            wait_animation(4000);
            g_animation_no++;
        } else if (g_animation_no == 4) {
            cover_animation();
            g_animation_no++;
        } else {
            Intent intent = new Intent(this, SelectActivity.class);
            startActivity(intent);
            // No transition animation is shown, and finish() removes the splash from the back
            // stack.
            overridePendingTransition(R.anim.none, R.anim.none);
            finish();
        }
    }

    /**
     * 音声を再生
     */
    private void speak_voice(String key) {
        // Uses the saved "voice_volume", or 1.0 when none is stored.
        float volume = A_Data.loadFloatData(this, "voice_volume", 1.0f);
        VOICE_Controller.speak_voice(this, key, volume);
    }


    @Override
    public void onAnimationRepeat(Animation a) {
    }

    @Override
    public void onAnimationStart(Animation a) {
    }
}
