/*
 * Settings screen for the 24-hour display flag, a birthday month and day, and removal of one
 * category's downloaded voice data. set_layout loads the controls from storage, and only save_data
 * writes them back, when the return button is pressed, so leaving by any other path keeps the old
 * values. Removal goes through show_picker, which lists addon_category rows in a modal dialog and
 * passes the chosen row's addon_type code and name to remove_start.
 */
package jp.welnotec.situationalarm;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.io.File;

public class SystemActivity extends ActivityController {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.system_layout);

        set_no_ad(true);

        set_layout();

        fade_out(null);
    }

    private void set_layout(){
        // Defaults on first use: hour24 selected, birthday fields blank.
        boolean hour24 = A_Data.loadBooleanDataGB(this, "hour24", true);
        ImageButton mImage = (ImageButton)findViewById(R.id.hour24);
        mImage.setSelected(hour24);


        EditText month = (EditText)findViewById(R.id.month);
        EditText day = (EditText)findViewById(R.id.day);

        String month_str = A_Data.loadStringGData(this,"birthday_month", "");
        String day_str = A_Data.loadStringGData(this,"birthday_day","");

        month.setText(month_str);
        day.setText(day_str);
    }

    public void on_click_delete(View v){
        show_picker(v);
    }

    public void on_click_menu_return(View v) {
        save_data();

        fade_in(new Intent(this, SelectActivity.class));
    }

    /**
     * Only flips the selected state; save_data stores it later.
     */
    public void on_click_onoff(View v){
        ImageButton mImage = (ImageButton)v;
        boolean status = mImage.isSelected();
        status = status ? false : true;
        mImage.setSelected(status);
    }

    private void save_data(){
        // 24時間表示の保存
        ImageButton mImage = (ImageButton)findViewById(R.id.hour24);
        A_Data.saveBooleanDataGB(this, "hour24", mImage.isSelected() );

        // 誕生日の文字チェック
        EditText month = (EditText)findViewById(R.id.month);
        EditText day = (EditText)findViewById(R.id.day);
        String month_str = month.getText().toString();
        String day_str = day.getText().toString();

        // A blank month or day turns both into "0", which the month check rejects, so a
        // half-filled birthday is saved as two empty strings.
        if(month_str.equals("") || day_str.equals("")){
            month_str = "0";
            day_str = "0";
        }

        // Days per month with February at 29, so 2/29 is always accepted.
        int[] days = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

        int month_idx = Integer.parseInt(month_str);
        int days_idx = Integer.parseInt(day_str);

        // An out-of-range month clears both strings. month_idx is set to 1 only so that
        // days[month_idx - 1] below stays in bounds, so 13/5 saves a blank month and day.
        if(month_idx <= 0 || month_idx > 12){
            month_idx = 1;
            month_str = "";
            day_str = "";
        }
        // The day is checked against the month length. 4/31 fails because days[3] is 30 and both
        // strings are cleared, while 4/30 is kept as typed.
        if(days_idx <= 0 || days_idx > days[ month_idx - 1]){
            month_str = "";
            day_str = "";
        }

        A_Data.saveStringGData(this,"birthday_month", month_str);
        A_Data.saveStringGData(this,"birthday_day",day_str);


    }

    /**
     * Row index of the category chosen in the dialog. It is reset to 0 on each show, so the first
     * row starts checked, and item clicks update it.
     */
    private int g_remove_target ;
    private Dialog g_remove_dialog = null;
    public void show_picker(View v){
        A_DB.check_db(this);
        SQLiteDatabase mDb = A_DB.mDbHelper.getWritableDatabase();
        // Ordered by category_index. Column 0 is the display name and column 1 the addon_type
        // code, copied into two parallel arrays of cursor size so one index gives both.
        Cursor c = mDb.query(
                "addon_category",
                new String[] {  getString(R.string.tb_cateogry),"addon_type" },
                null, null, null, null, "category_index");

        c.moveToFirst();

        final String[] category_names = new String[ c.getCount() ] ;
        final String[] code_array = new String[ c.getCount() ] ;

        int idx = 0;
        while (!c.isAfterLast()) {
            category_names[idx] = c.getString(0);
            code_array[idx] = c.getString(1);
            c.moveToNext();
            idx++;
        }
        c.close();
        mDb.close();

        this.g_remove_target = 0;

        LayoutInflater factory = LayoutInflater.from(this);
        View remove_picker_view = factory.inflate(R.layout.remove_picker_view, null);

        g_remove_dialog = new Dialog(this);
        g_remove_dialog.setContentView(remove_picker_view);
        // Not cancelable, so the back key and outside touches do not close it; only the remove and
        // cancel buttons dismiss it.
        g_remove_dialog.setCancelable(false);

        g_remove_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Looks up the platform title divider by name. When found it is made transparent, using
        // setBackground on API 16 and later and setBackgroundDrawable before that.
        int dividerId = getResources().getIdentifier( "android:id/titleDivider", null, null);
        View divider = g_remove_dialog.findViewById(dividerId);
        if(divider != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                divider.setBackground( new ColorDrawable(Color.TRANSPARENT));
            } else {
                divider.setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
            }
        }

        ListView remove_list = (ListView) remove_picker_view.findViewById(R.id.remove_list);
        ArrayAdapter<String> category_adapter = new ArrayAdapter<String> (this, android.R.layout.simple_list_item_single_choice, category_names);
        remove_list.setAdapter(category_adapter);
        remove_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        remove_list.setItemChecked(this.g_remove_target, true);
        remove_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                g_remove_target = position;
            }
        });

        ImageButton remove_button = (ImageButton)remove_picker_view.findViewById(R.id.remove_button);
        remove_button.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                g_remove_dialog.dismiss();

                // Uses the index at click time, so the last tapped row wins. With no tap it
                // removes the first row's code.
                remove_start( code_array[g_remove_target],category_names[g_remove_target] );
            }
        });

        ImageButton cancel_button = (ImageButton)remove_picker_view.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                g_remove_dialog.dismiss();
            }
        });

        g_remove_dialog.show();
    }

    private void remove_start(String code, String item_name){
        // 指定したcodeに対して、音声データの削除
        // directory指定で削除
        String path = getFilesDir().getPath() + "/alarm/" + code;

        A_File.deleteFile(new File(path) );

        // ストレージの再初期化
        A_Data.init_data(this,code);

        A_Data.saveBooleanData(this, "first_voice_download",true);

        // 終了のダイアログ表示
        A_Util.tiny_alert(this,item_name , getString(R.string.remove_complete) );
    }

    public void on_click_transfer(View v){
        fade_in( new Intent(this,WebViewController.class) );
    }

    public void on_click_code_transfer(View v){
        fade_in( new Intent(this,KZBackupActivity.class) );
    }
}
