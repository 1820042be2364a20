/*
 * Lists the alarm configurations. On create it records itself under ERROR_ACTIVITY, stops the BGM,
 * loads the used slots 0–4 through A_SituUtil into list, binds them to AlarmConfigAdapter and
 * fades the overlay out. Adding takes the first free slot, saves a default item and fades into
 * AlarmDetailActivity with that index; tapping a row opens the same screen for its tag. The ON/OFF
 * toggle writes weekday, time and on/off keys, reschedules all alarms and refreshes the row.
 */
package jp.welnotec.situationalarm;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class AlarmConfigActivity extends ActivityController {

    /**
     * Shared with the adapter; changes to it show after notifyDataSetChanged.
     */
    List<AlarmConfigItem> list = null;
    private AlarmConfigAdapter adapter;

    ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        A_Data.saveStringGData(this, "ERROR_ACTIVITY", "AlarmConfigActivity");

        A_DB.setDatabase(this);
        setContentView(R.layout.alarmconfig_layout);

        BGM_Controller.stop_bgm(AlarmConfigActivity.this);

        list = new ArrayList<AlarmConfigItem>();

        // Slots are checked as the strings "0" to "4", and only used slots are listed.
        for (int i = 0; i < 5; i++) {
            Log.v("Comment", "index:" + i + "  " + A_SituUtil.is_alarmconfig_used(this, "" + i));
            if (A_SituUtil.is_alarmconfig_used(this, "" + i)) {
                AlarmConfigItem item = A_SituUtil.get_item(this, "", "" + i);
                list.add(item);
            }
        }

        set_layout();

        // A null intent only reveals this screen without navigating.
        fade_out(null);
    }

    private void set_layout() {
        /****************************
         ** ヘッダーメニューの処理
         ****************************/
        ImageButton button = (ImageButton) findViewById(R.id.add_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                add_alarm();
            }
        });

        /****************************
         ** アラーム一覧を表示する
         ****************************/
        listview = (ListView) findViewById(R.id.alarm_config_list);
        listview.setScrollingCacheEnabled(false);
        listview.setCacheColorHint(Color.TRANSPARENT);
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listview.setClickable(true);
        listview.setFocusable(true);
        listview.setFocusableInTouchMode(true);
        listview.setSoundEffectsEnabled(false);
        listview.setItemsCanFocus(true);
        listview.setSelected(true);

        adapter = new AlarmConfigAdapter(this, 0, list);
        listview.setAdapter(adapter);
    }


    /****************************
     ** メニューボタンを押した時
     ****************************/
    public void on_click_menu_return(View v) {
        Intent intent = new Intent(this, TitleActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void add_alarm() {

        int index = A_SituUtil.get_free_alarm_index(this);
        // A negative index means no free slot, so nothing is added.
        if (index < 0) return;

        AlarmConfigItem item = new AlarmConfigItem();
        item.alarm_name = getString(R.string.alarmname);
        item.alarm_volume = "" + Assist_Alarm_Util.get_alarm_volume(this);
        item.alarm_index = "" + index;
        item.chara_no = A_Data.get_code(this);

        // The item is appended and saved before leaving, so AlarmDetailActivity can load it by
        // index.
        list.add(item);
        A_SituUtil.add_item(this, "", item);

        Intent intent = new Intent(this, AlarmDetailActivity.class);
        intent.putExtra("alarm_index", item.alarm_index);
        fade_in(intent);
    }

    public void goto_alarm_detail(View v) {
        // Each row view's tag carries its alarm_index string.
        String tag = v.getTag().toString();
        Intent intent = new Intent(this, AlarmDetailActivity.class);
        intent.putExtra("alarm_index", tag);
        fade_in(intent);
    }


    /****************************
     ** ON/OFF
     ****************************/
    public void on_off_click(View v) {

        String alarm_index = v.getTag().toString();
        AlarmConfigItem item = A_SituUtil.get_item(this, "", alarm_index);

        // アラーム音を設定していない場合はアラームを設定しない
        if (item.alarm_sound_0.equals("") &&
                item.alarm_sound_1.equals("") &&
                item.alarm_sound_2.equals("")) {

            A_Util.tiny_alert(this, getString(R.string.attention), "アラームボイスが選択されていません。");
            return;
        }

        // ON/OFF切替
        if (item.alarm_onoff.equals("0")) {
            item.alarm_onoff = "1";

            for (int i = 0; i < 7; i++) {
                // Reads alarm_pattern as one digit per weekday index 0–6. For example, "1000001"
                // stores 1 under weekday0_<index> and weekday6_<index> and 0 under the others.
                String name = "weekday" + i + "_" + alarm_index;
                A_Data.saveIntGData(this, name,
                        Integer.parseInt(item.alarm_pattern.substring(i, i + 1)));
            }

            A_Data.saveStringGData(this, "alarm_time_" + alarm_index, item.alarm_time);
            A_Data.saveStringGData(this, "alarm_onoff_" + alarm_index, "1");
        } else {
            // Switching off updates only the on/off key; the weekday and time keys keep their last
            // values.
            item.alarm_onoff = "0";
            A_Data.saveStringGData(this, "alarm_onoff_" + alarm_index, "0");
        }

        A_SituUtil.set_item(this, "", alarm_index, item);

        // Cancels and re-sets every alarm so the schedule matches the stored flags.
        Assist_Alarm_Util.cancel_all_alarms();
        Assist_Alarm_Util.set_all_alarms(this);

        int i = 0;
        // Replaces the entry with the same alarm_index so the adapter shows the new state.
        for (AlarmConfigItem obj : list) {
            if (obj.alarm_index.equals(item.alarm_index)) {
                list.set(i, item);
            }
            i++;
        }

        adapter.notifyDataSetChanged();
    }
}
