/*
 * Plays a random voice line when the background is tapped and, if translation is on, fades in its
 * text until the voice ends. On create it first sets purchased = 0 on addon rows whose stored
 * purchase flag is true, which is the value the tap query selects, then shows a background image
 * chosen by the current code. Each tap disables the controls, builds parallel lists of rows whose
 * mp3 file exists, and picks an index that differs from before_point when it can. The controls
 * come back from the playback completion callback. onResume restarts the BGM stored in slot
 * use_bgm_1, the slot SystemBGMActivity edits when opened with mode 1.
 */
package jp.welnotec.situationalarm;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class SpeakActivity extends ActivityController {
    /**
     * Index into the previous tap's candidate list, starting at 0, so a first pick of 0 is also
     * moved when there is more than one candidate. It is compared only by position, so it points
     * to the same voice only while the candidate list stays unchanged.
     */
    int before_point = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        A_Data.saveStringGData(this, "ERROR_ACTIVITY", "SpeakActivity");

        A_DB.setDatabase(this);

        // Runs before any tap can query voices, so addons flagged as bought are already at
        // purchased = 0 when on_click_screen selects candidates.
        update_addon();

        setContentView(R.layout.speak_layout);

        String code = A_Data.get_code(this);

        ImageView back_image = (ImageView) findViewById(R.id.back_image);
        // The resource name is built from the current code: code X looks up drawable
        // speakmode_X_talk.
        int image_id = getResources().getIdentifier("speakmode_" + code + "_talk", "drawable", getPackageName());
        back_image.setImageResource(image_id);

        set_layout();

        fade_out(null);
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Slot 1 with default bgm_03 matches the mode 1 branch of SystemBGMActivity.set_bgm_title,
        // so the title shown there is the track played here.
        String bgm_id = A_Data.loadStringData( getApplicationContext(), "use_bgm_1", "bgm_03");
        float volume = A_Data.loadFloatData(this, "bgm_volume", 0.5f);
        BGM_Controller.start_bgm(this,bgm_id,volume,true);
    }

    public void on_click_menu_return(View v) {
        fade_in(new Intent(this, TitleActivity.class));
    }

    public void on_click_screen(View v){
        // タップしたらボイスの再生
        String code = A_Data.get_code(this);

        //画面操作の無効化
        disable_button();

        A_DB.check_db(this);
        SQLiteDatabase mDb = A_DB.mDbHelper.getWritableDatabase();

        // Candidates are voices of addons with enabled = 0, purchased = 0 and mode = 0. purchased
        // = 0 is what update_addon writes for addons whose purchase flag is stored.
        String sql = "" +
                "select serifu,english,voice from voice_collection_" + code +
                " where addon_index in ( select addon_index from addon_" + code + " where enabled = 0 and purchased = 0 and mode = 0) ";

        Cursor c = mDb.rawQuery(sql ,null, null);
        c.moveToFirst();

        ArrayList<String> voice_array = new ArrayList<String>();
        ArrayList<String> serifu_array = new ArrayList<String>();

        String path = getFilesDir().getPath() + "/alarm/" + code + "/";

        // Only rows whose mp3 exists under files/alarm/<code>/ become candidates. voice_array and
        // serifu_array grow together, so the same index picks a voice and its text.
        while (!c.isAfterLast()) {
            String voice_name = c.getString(c.getColumnIndex("voice"));

            boolean file_exists = A_File.returnFile(path + voice_name + ".mp3");
            if(file_exists){
                String serifu = c.getString(c.getColumnIndex(getString(R.string.tb_serifu)));
                voice_array.add(voice_name);
                serifu_array.add(serifu);
            }

            c.moveToNext();
        }
        c.close();
        mDb.close();

        // With no playable file, nothing is spoken or shown and the buttons come back.
        if(voice_array.size() <= 0){
            enable_button();
            return;
        }

        Random rnd = new Random();
        int point = rnd.nextInt(voice_array.size());

        // 前回と同じボイスを避ける（候補が1件しかない場合はそのまま）
        if(point == before_point && voice_array.size() > 1){
            float divide_percent = 0.5f;
            // Shifts forward by 1 up to half the list size, wrapping, so the pick never lands on
            // the same index. With 5 candidates (int)(5*0.5) = 2 and nextInt(2)+1 is 1 or 2, so
            // point 4 becomes 0 or 1. With 2 candidates the shift is always 1. The size > 1 check
            // keeps the nextInt bound at 1 or more.
            point = (point + (rnd.nextInt( (int)(voice_array.size()*divide_percent) ) + 1)) % voice_array.size();
        }
        before_point = point;

        String voice_name = voice_array.get(point);
        String serifu = serifu_array.get(point);

        // The buttons stay disabled until speak_voice's completion callback. The text appears now
        // and fades out when playback ends.
        speak_voice(voice_name);
        transration_appear( serifu );
    }

    /**
     * Collects matching addon codes first and runs the updates only after the cursor and
     * connection are closed. Each code whose addon_purchase_<code> flag is true has its purchased
     * = 1 row set to purchased = 0. Codes without the flag keep purchased = 1.
     */
    private void update_addon(){
        A_DB.check_db(this);

        ArrayList<String> addon_index_array = new ArrayList<String>();

        String code = A_Data.get_code(this);

        SQLiteDatabase mDb = A_DB.mDbHelper.getWritableDatabase();

        String sql = "select addon_code from addon_" + code + " where " +
                " addon_code is not null and enabled = 0 and purchased = 1 ;";

        Cursor c = mDb.rawQuery(sql ,null, null);
        c.moveToFirst();

        while (!c.isAfterLast()) {
            String code_str = c.getString(c.getColumnIndex("addon_code"));

            boolean fl = A_Data.loadBooleanData(this, "addon_purchase_" + code_str, false);

            if(fl){
                addon_index_array.add(code_str);
            }

            c.moveToNext();
        }

        c.close();
        mDb.close();

        for(String code_str: addon_index_array){
            String sql2 = "update addon_" + code + " set purchased = 0 where addon_code = '" + code_str + "';";
            A_DB.execute_sql(this, sql2);
        }
    }

    /**
     * Plays files/alarm/<code>/<voice_name> at the stored voice_volume (default 1.0), from the
     * same directory where on_click_screen checks for <voice_name>.mp3. After a voice starts, the
     * completion callback is where the controls are re-enabled.
     */
    private void speak_voice(final String voice_name){
        float volume = A_Data.loadFloatData(this,"voice_volume",1.0f);

        String code = A_Data.get_code(this);
        String path = getFilesDir().getPath() + "/alarm/" + code + "/";

        VOICE_Controller.speak_voice(this, path + voice_name, volume, new A_OnCompletionListener() {
            @Override
            public void onCustomCompletion(int arg0) {
                init_transration();
                enable_button();
            }
        });
    }

    private void enable_button(){
        ImageView back_image = (ImageView) findViewById(R.id.back_image);
        ImageButton next_button = (ImageButton) findViewById(R.id.next_button);
        back_image.setClickable(true);
        next_button.setEnabled(true);
    }

    private void disable_button(){
        ImageView back_image = (ImageView) findViewById(R.id.back_image);
        ImageButton next_button = (ImageButton) findViewById(R.id.next_button);
        back_image.setClickable(false);
        next_button.setEnabled(false);
    }

    public void on_click_next(View v){
        fade_in(new Intent(this, NeikiActivity.class));
    }

    /**
     * Fades the translation panel from opaque to transparent over 300 ms. setFillAfter keeps it
     * transparent until the end listener clears the text and hides the panel. With translation off
     * it returns early, as transration_appear does, so there is no panel to hide.
     */
    private void init_transration(){
        boolean translation = A_Data.loadBooleanData(this, "translation", true);
        if(!translation){
            return;
        }

        final View translation_view = findViewById(R.id.translation);

        final TextView transration_text = (TextView)translation_view.findViewById(R.id.transration_text);

        AlphaAnimation anim = new AlphaAnimation(1.0f,0.0f);
        anim.setDuration(300);
        anim.setFillAfter(true);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                transration_text.setText("");
                translation_view.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        translation_view.startAnimation(anim);
    }

    public void transration_appear(String str){
        boolean translation = A_Data.loadBooleanData(this, "translation", true);
        if(!translation){
            return;
        }

        View translation_view = findViewById(R.id.translation);
        // Made visible before the fade-in because init_transration leaves the panel INVISIBLE.
        translation_view.setVisibility(View.VISIBLE);

        TextView transration_text = (TextView)translation_view.findViewById(R.id.transration_text);

        AlphaAnimation anim = new AlphaAnimation(0.0f,1.0f);
        anim.setDuration(300);
        translation_view.startAnimation(anim);

        transration_text.setText(str);
    }

    private void set_layout(){
    }

    public void on_click_system_vol(View v){
        Intent intent = new Intent(this,SystemBGMActivity.class);
        // Mode 1 makes SystemBGMActivity edit the use_bgm_1 slot played here and return to this
        // screen.
        intent.putExtra("mode",1);
        fade_in( intent );
    }

    public void on_click_eco(View v){
        ImageButton mImageButton = (ImageButton)v;
        boolean status = mImageButton.isSelected();
        // Flips the selected state. Selected passes "0.01" to set_light and unselected passes
        // "-1.0".
        status = status ? false : true;
        mImageButton.setSelected(status);

        if(status){
            Assist_Alarm_Util.set_light(this, "0.01" );
        }else{
            Assist_Alarm_Util.set_light(this, "-1.0");
        }
    }
}
