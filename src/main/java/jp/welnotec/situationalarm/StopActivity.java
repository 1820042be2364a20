/*
 * Shows a summary built from the stored wakeup_count (default 0) and the category name whose
 * addon_type equals the current code, formatted into the all_day_sleep string, plus a rectangle
 * ad. The fade-out runs in onResume, so it repeats each time the screen comes back to the front.
 * The return button opens TitleActivity.
 */
package jp.welnotec.situationalarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class StopActivity extends ActivityController {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        A_Data.saveStringGData(this, "ERROR_ACTIVITY","StopActivity");


        setContentView(R.layout.stop_activity_layout);

        int wake_count = A_Data.loadIntData(this,"wakeup_count",0);
        String code = A_Data.get_code(this);

        // SQLでcategory名をゲット
        String where = "addon_type = '" + code + "'";
        String category = A_DB.return_sql_result(this, "addon_category", getString(R.string.tb_cateogry), where);

        TextView textfield = (TextView) findViewById(R.id.textfield);
        String str = String.format( getString(R.string.all_day_sleep), wake_count, category);
        textfield.setText(str);

        set_rect_ad(findViewById(R.id.ad_area));
    }

    @Override
    protected void onResume(){
        super.onResume();

        fade_out(null);
    }

    public void on_click_menu_return(View v) {
        fade_in(new Intent(StopActivity.this, TitleActivity.class));
    }
}
