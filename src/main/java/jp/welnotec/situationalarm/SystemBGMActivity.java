/*
 * Sound settings for one of three BGM slots chosen by the intent's mode extra. Mode 0, 1 or 2
 * selects the key use_bgm_<mode>, its default track and the screen the return button opens. The
 * two seekbars map 0..100 to stored volumes 0.0..1.0, saved when a drag ends: the BGM one is
 * applied to playback at once and the voice one plays a sample. The screen also lists mode = 1
 * addon voices after first setting purchased = '0' on rows whose stored purchase flag is true, and
 * lets each one be switched on or off as long as at least one stays on.
 */
package jp.welnotec.situationalarm;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemBGMActivity extends ActivityController {

    AlarmConfigItem g_item;
    /**
     * 0, 1 or 2. Any other value leaves the BGM key empty and makes the return button do nothing.
     */
    private int g_mode = 0;
    private ListView listView = null;
    private String g_alarm_index;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bgmcontrol_layout);

        Bundle bundle = getIntent().getExtras();
        // SpeakActivity's on_click_system_vol passes 1.
        g_mode = bundle.getInt("mode");

        // 音量のコントロール
        set_layout( 0 );

        fade_out(null);

        getNeiki();
    }

    private void set_layout( int mode ){
        Button bgm_button = (Button) findViewById(R.id.bgm_select);
        SeekBar bgm_volume_seekbar = (SeekBar)findViewById(R.id.bgm_volume_seekbar);
        SeekBar voice_volume_seekbar = (SeekBar)findViewById(R.id.voice_volume_seekbar);
        ImageButton transrate_button = (ImageButton)findViewById(R.id.transrate);

        bgm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_bgm_selector();
            }
        });
        set_bgm_title();

        float volume = A_Data.loadFloatData(this, "bgm_volume", 0.5f);

        bgm_volume_seekbar.setMax(100);
        // The stored 0.0..1.0 becomes 0..100, so the default 0.5 shows as 50; the cast truncates.
        bgm_volume_seekbar.setProgress((int) (volume*100.0f));

        bgm_volume_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress 37 becomes 0.37, applied to the running BGM and stored under
                // bgm_volume, which SpeakActivity.onResume reads.
                BGM_Controller.set_volume((seekBar.getProgress()) * 0.01f);
                A_Data.saveFloatData(getApplicationContext(), "bgm_volume", seekBar.getProgress() * 0.01f);
            }
        });

        volume = A_Data.loadFloatData(this, "voice_volume", 1.0f);
        voice_volume_seekbar.setMax(100);
        voice_volume_seekbar.setProgress((int) (volume*100.0f));

        voice_volume_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // 音量の保存
                A_Data.saveFloatData(getApplicationContext(), "voice_volume", seekBar.getProgress() * 0.01f);

                // The sample plays at the seekbar's own progress, the same value just stored under
                // voice_volume.
                speak_voice(seekBar);
            }
        });

        // 翻訳のボタン
        boolean translate = A_Data.loadBooleanData(this,"translation",true);
        transrate_button.setSelected(translate);
        transrate_button.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton t_button = (ImageButton) v;
                t_button.setSelected( ! t_button.isSelected() );
                // The same translation key SpeakActivity reads, default true, before showing or
                // hiding text.
                A_Data.saveBooleanData(getApplicationContext(), "translation", t_button.isSelected() );
            }
        });
    }

    private void speak_voice( SeekBar seekBar){
        String code = A_Data.get_code(this);
        // The sample voice is the one at addon_index 0 and category_index 0 for the current code.
        String voice = A_DB.get_result_sql(this, "select voice from voice_collection_" + code + " where addon_index = 0 and category_index = 0;","voice");
        String path = getFilesDir().getPath() + "/alarm/" + code + "/";
        float volume = seekBar.getProgress() / 100.0f;
        VOICE_Controller.speak_voice(getApplicationContext(), path + voice, volume, new A_OnCompletionListener() {
            @Override
            public void onCustomCompletion(int return_code) {
            }
        });
    }

    private void set_bgm_title(){
        Button bgm_button = (Button) findViewById(R.id.bgm_select);

        HashMap<String,String> bgm_map = new HashMap<String, String>();
        bgm_map.put("bgm_01","丑三つ時の空に");
        bgm_map.put("bgm_02","Toy");
        bgm_map.put("bgm_03","月を飛び立つアポロ");
        bgm_map.put("bgm_04","AM2:00");
        bgm_map.put("bgm_05","天使の夢");
        bgm_map.put("bgm_06","ゆりかごのうた");

        String bgm_id = "";
        // Default per slot: mode 0 bgm_02, mode 1 bgm_03 (the same default SpeakActivity.onResume
        // uses), mode 2 bgm_06.
        if( g_mode == 0){
            bgm_id = A_Data.loadStringData( this, "use_bgm_0", "bgm_02");
        }else if( g_mode == 1){
            bgm_id = A_Data.loadStringData( this, "use_bgm_1", "bgm_03");
        }else if(g_mode == 2){
            bgm_id = A_Data.loadStringData( this, "use_bgm_2", "bgm_06");
        }

        Log.v("Comment","bgm:" +bgm_id);

        // An id outside the six keys gives null from the map.
        bgm_button.setText(bgm_map.get(bgm_id));
    }

    private void show_bgm_selector(){
        // Entry order must match bgm_code_array in set_bgm, because the clicked position indexes
        // that array.
        final String[] bgm_array = new String[]{
                getString(R.string.bgm_01),
                getString(R.string.bgm_02),
                getString(R.string.bgm_03),
                getString(R.string.bgm_04),
                getString(R.string.bgm_05),
                getString(R.string.bgm_06)
        };

        Map<String, String> option = new HashMap<String, String>();
        option.put("type","0.75");
        option.put("message_text_align","center");

        g_dialog = new A_DialogAlert(this);
        g_dialog.dialog_message(this, "", bgm_array, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                g_dialog.dismiss();

                set_bgm(position);
            }
        }, option);
    }

    private void set_bgm( int point ){
        String[] bgm_code_array = {"bgm_01","bgm_02","bgm_03","bgm_04","bgm_05","bgm_06"};
        // For example, mode 2 and position 4 store bgm_05 under use_bgm_2.
        A_Data.saveStringData(this, "use_bgm_" + g_mode, bgm_code_array[point]);

        // Stops the current track before starting the new one at the stored bgm_volume, then
        // refreshes the button title.
        BGM_Controller.stop_bgm(this);
        float volume = A_Data.loadFloatData(this, "bgm_volume", 0.5f);
        BGM_Controller.start_bgm(this, bgm_code_array[point], volume, true);

        set_bgm_title();
    }

    public void on_click_menu_return(View v) {
        if( g_mode == 0){
            fade_in( new Intent(this, TitleActivity.class) );
        }else if(g_mode == 1){
            fade_in(new Intent(this,SpeakActivity.class));
        }else if(g_mode == 2){
            fade_in( new Intent(this,NeikiActivity.class) );
        }
    }

    /**
     * Backs the adapter; init_voice and on_click_neiki_onoff look rows up by their positions here.
     */
    List<NeikiItem> list = new ArrayList<NeikiItem>();
    private NeikiAdapter adapter;

    private void getNeiki(){
        listView = (ListView) findViewById(R.id.neiki_list);
        list.clear();

        String code = A_Data.get_code(this);
        A_DB.check_db(this);
        SQLiteDatabase mDb = A_DB.mDbHelper.getWritableDatabase();

        // First pass: mode 1 rows with purchased = '1' whose addon_purchase_situkarealarm_<code>
        // flag is true are set to purchased = '0' while this cursor is still open.
        String sql = "select addon_code from addon_" + code + " where mode = 1" + " and purchased = '1';";
        Cursor c = mDb.rawQuery(sql, null, null);

        c.moveToFirst();
        while (!c.isAfterLast()) {
            String addon_code = c.getString(c.getColumnIndex("addon_code"));

            // アドオンコードが存在したらアドオンの追加をする判定
            boolean bl = A_Data.loadBooleanData(this, "addon_purchase_situkarealarm_" + addon_code, false);

            if (bl) {
                String sql2 = "update addon_" + code + " set purchased = '0' where addon_code = '" + addon_code + "'";
                A_DB.execute_sql(this, sql2);

            }

            c.moveToNext();
        }
        c.close();

        // The second pass lists voices whose total_index belongs to a mode 1 addon with purchased
        // = '0', ordered by addon_index then category_index, so it includes rows switched by the
        // first pass.
        String sql2 = "select voice ," + getString(R.string.tb_serifu) + " from voice_collection_" + code + " where total_index in (select total_index from addon_" + code + " where mode = 1 and purchased = '0' ) " + " order by addon_index,category_index;";
        Cursor c2 = mDb.rawQuery(sql2, null, null);

        c2.moveToFirst();
        while (!c2.isAfterLast()) {
            NeikiItem item = new NeikiItem();

            String voice = c2.getString(c2.getColumnIndex("voice"));
            String serifu = c2.getString(c2.getColumnIndex(getString(R.string.tb_serifu)));

            item.voice_str = voice;
            item.title = serifu;

            list.add(item);

            c2.moveToNext();
        }
        c2.close();
        mDb.close();

        adapter = new NeikiAdapter(this, 0, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Plays the tapped row's voice at the current voice seekbar level.
                init_voice(position);
            }
        });
    }

    void init_voice(int position){
        NeikiItem mItem = list.get(position);

        String code = A_Data.get_code(this);
        String path = getFilesDir().getPath() + "/alarm/" + code + "/";

        SeekBar voice_volume_seekbar = (SeekBar)findViewById(R.id.voice_volume_seekbar);
        VOICE_Controller.speak_voice(getApplicationContext(), path + mItem.voice_str, voice_volume_seekbar.getProgress() / 100.0f, new A_OnCompletionListener() {
            @Override
            public void onCustomCompletion(int arg0) {
            }
        });
    }

    //ここで内記を変更
    public void on_click_neiki_onoff(View v){
        // The view's tag is parsed as the row's position in list.
        String tag = v.getTag() +"";
        int position = Integer.parseInt(tag);
        NeikiItem mItem = list.get(position);
        ImageButton onoff_button = (ImageButton) v;
        boolean status = onoff_button.isSelected();

        // Stores the opposite of the button's current state. Keys never written count as enabled,
        // because check_neiki reads them with default true.
        A_Data.saveBooleanData( this, "NEIKI_ENABLE_" + mItem.voice_str, !status );

        boolean has_enabled = check_neiki();

        // 有効なものが一つもなくなる場合は元に戻す
        if(!has_enabled){
            // For example, with three rows of which two are already off, turning off the third
            // leaves a count of 0, so the old true is written back.
            A_Data.saveBooleanData( this, "NEIKI_ENABLE_" +mItem.voice_str, status );
        }
        // Called after either outcome, including a reverted toggle.
        adapter.notifyDataSetChanged();
    }

    /**
     * Counts rows whose NEIKI_ENABLE_<voice> value is true, with unset keys counting as true. An
     * empty list returns false.
     */
    private boolean check_neiki(){
        int total_count = 0;

        for(NeikiItem mNeiki : list ){
            boolean enable = A_Data.loadBooleanData(this,"NEIKI_ENABLE_"  + mNeiki.voice_str, true );
            if(enable){
                total_count++;
            }
        }

        if(total_count > 0){
            return true;
        }else{
            return false;
        }
    }
}
