package jp.welnotec.situationalarm;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Character select screen. Lists the characters of addon_category with their charaselect_logo_CODE
 * pictures; a pick makes that character current and opens the home screen (the tutorial first
 * while tutrial_onoff is set). Its buttons open the settings and the help screens.
 */
public class SelectActivity extends ActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        A_Data.saveStringGData(this, "ERROR_ACTIVITY", "SelectActivity");

        setContentView(R.layout.select_layout);

        set_chara_list();

        fade_out(null);
    }

    /****************************
     ** キャラクター一覧
     ****************************/
    private void set_chara_list() {
        LinearLayout list = (LinearLayout) findViewById(R.id.chara_list);

        A_DB.check_db(this);
        SQLiteDatabase db = A_DB.mDbHelper.getReadableDatabase();
        Cursor c = db.query("addon_category",
                new String[]{getString(R.string.tb_cateogry), "addon_type"},
                null, null, null, null, "category_index");

        c.moveToFirst();
        while (!c.isAfterLast()) {
            final String name = c.getString(0);
            final String code = c.getString(1);

            View.OnClickListener listener = new View.OnClickListener() {
                public void onClick(View v) {
                    select_chara(code);
                }
            };

            ImageButton logo = new ImageButton(this);
            logo.setBackground(null);
            logo.setAdjustViewBounds(true);
            logo.setImageResource(getResources().getIdentifier("charaselect_logo_" + code, "drawable", getPackageName()));
            logo.setContentDescription(name);
            logo.setTag(code);
            logo.setOnClickListener(listener);
            list.addView(logo);

            TextView label = new TextView(this);
            label.setText(name);
            label.setTextSize(18);
            label.setTextColor(Color.DKGRAY);
            label.setPadding(0, 0, 0, 24);
            label.setOnClickListener(listener);
            list.addView(label);

            c.moveToNext();
        }
        c.close();
        db.close();
    }

    /**
     * Makes code the current character, marks the return from select for TitleActivity's voice,
     * and opens the tutorial while it has not been closed, else the home screen.
     */
    private void select_chara(String code) {
        A_Data.init_data(this, code);
        A_Data.saveBooleanDataGB(this, "from_select", true);

        Intent intent;
        if (A_Data.loadBooleanDataGB(this, "tutrial_onoff", true)) {
            intent = new Intent(this, TutlialActivity.class);
        } else {
            intent = new Intent(this, TitleActivity.class);
        }
        fade_in(intent);
    }

    //設定画面へ
    public void on_click_system(View v) {
        fade_in(new Intent(this, SystemActivity.class));
    }

    //ヘルプ画面へ
    public void on_click_help(View v) {
        fade_in(new Intent(this, WebActivity.class));
    }
}
