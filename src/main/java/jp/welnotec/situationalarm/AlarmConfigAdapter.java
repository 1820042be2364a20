/*
 * Binds each AlarmConfigItem to a list row inflated from alarm_cell, reusing convertView when one
 * is passed in. getView fills in name, time and snooze text, shows weekday repeat icons from the
 * seven-character pattern, and tags the next and on/off buttons with alarm_index so their handlers
 * can tell which alarm was touched. Rows whose index equals the string form of
 * Assist_Alarm_Util.SNOOZE_NO are hidden. overrideFonts walks a view tree and rescales text by
 * screen width against a 640-pixel base.
 */
package jp.welnotec.situationalarm;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AlarmConfigAdapter extends ArrayAdapter<AlarmConfigItem>{

	private Context context;
	private LayoutInflater inflater;

	public AlarmConfigAdapter(Context context,int textViewResourceId,List<AlarmConfigItem> objects){
		super(context,textViewResourceId,objects);
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position,View convertView,ViewGroup parent){

		View view = convertView;
		if(view == null) {
			view = inflater.inflate(R.layout.alarm_cell, null);
		}

		final ImageButton next_button;

		ImageButton alarm_on;
		ImageView day_all;
		String alarm_pattern;//mon~sun
		// Entry i pairs character i of alarm_pattern with icon weekday_i.
		int weekdays[] = {
				R.id.weekday_0,
				R.id.weekday_1,
				R.id.weekday_2,
				R.id.weekday_3,
				R.id.weekday_4,
				R.id.weekday_5,
				R.id.weekday_6};

		ImageView weekday;

		AlarmConfigItem item = getItem(position);
		if(item.alarm_index.equals("" + Assist_Alarm_Util.SNOOZE_NO)){
			//比較結果は使用しない
		}

		if(item != null){

			((TextView)view.findViewById(R.id.alarm_name)).setText(item.alarm_name);

			((TextView)view.findViewById(R.id.alarm_time)).setText(item.alarm_time);

			((TextView)view.findViewById(R.id.snooze_time)).setText(context.getString(R.string.snooze)+item.snooze+" "+context.getString(R.string.mintime));

			//曜日リピート
			day_all = (ImageView)view.findViewById(R.id.day_all);
			alarm_pattern = item.alarm_pattern;
			// "1111111" means every day. Then only the all-days icon is shown and the single
			// weekday icons are hidden.
			if(alarm_pattern.equals("1111111")){
				day_all.setVisibility(View.VISIBLE);
			}else{
				day_all.setVisibility(View.GONE);
			}

			// alarm_pattern must have at least seven characters or substring throws; for example
			// "0100100" shows weekday_1 and weekday_4 only.
			for(int i=0;i<7;i++){
				weekday = (ImageView)view.findViewById(weekdays[i]);
				if(!alarm_pattern.equals("1111111") && alarm_pattern.substring(i, i+1).equals("1")){
					weekday.setVisibility(View.VISIBLE);
				}else{
					weekday.setVisibility(View.GONE);
				}
			}

			//次へボタンのタグにアラーム番号を付与
			next_button = (ImageButton)view.findViewById(R.id.next_button);
			next_button.setTag(item.alarm_index);

			//ON/OFFボタンのタグにアラーム番号を付与
			alarm_on = (ImageButton)view.findViewById(R.id.alarm_on);
			alarm_on.setTag(item.alarm_index);

			// Only the exact string "1" counts as on; any other value leaves the button
			// unselected.
			if(item.alarm_onoff.equals("1")){
				alarm_on.setSelected(true);
			}else{
				alarm_on.setSelected(false);
			}
				
			
		}
		
		// Both branches set visibility because a recycled convertView may still be GONE from an
		// earlier hidden row.
		if(item.alarm_index.equals("" + Assist_Alarm_Util.SNOOZE_NO)){
			view.findViewById(R.id.cell_frame).setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.cell_frame).setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
		}

		return view;
	}
	
	public void next_click(View v){
		// Logs the alarm_index placed in the tag by getView.
		Log.v("Comment","alarm_no:"+v.getTag());
	}

	//フォントサイズを調節
	public void overrideFonts(final Context context, final View v) {
			// Every recursive call measures the screen again and recomputes ratio and density.
			Point hard=A_Util.getHardwareSize(context);
			// ratio scales text from a 640-pixel-wide base; a 1080-pixel-wide screen gives 1.6875.
			float ratio=hard.x/640f;
			float density=context.getResources().getDisplayMetrics().density;
			try {
				// ViewGroups are walked recursively so every nested text view is reached; EditText
				// and Button are TextView subclasses, so the cast below holds.
				if (v instanceof ViewGroup) {
					ViewGroup vg = (ViewGroup) v;
					for (int i = 0; i < vg.getChildCount(); i++) {
						View child = vg.getChildAt(i);
						overrideFonts(context, child);
					}
				} else if (v instanceof EditText
						|| v instanceof TextView
						|| v instanceof Button) {
					((TextView) v).setTextSize(((TextView) v).getTextSize()*ratio/density);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

}
