/*
 * Builds one row per NeikiItem for the wake-up voice list. Each row shows the title and a switch
 * button whose selected state mirrors the NEIKI_ENABLE_<voice_str> preference, the same preference
 * NeikiActivity reads when it chooses voices.
 */
package jp.welnotec.situationalarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

public class NeikiAdapter extends ArrayAdapter<NeikiItem> {

	private LayoutInflater inflater;
	private Context g_context;
	
	public NeikiAdapter(Context context, int textViewResourceId,
			List<NeikiItem> objects) {
		super(context, textViewResourceId, objects);

		g_context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	
		// 表示用のViewを作成する
		View view = inflater.inflate(R.layout.neiki_item, null);

		// リストの位置に対応したデータを持つオブジェクトを取り込み
		NeikiItem  item = this.getItem(position);
		
		TextView title_view = (TextView) view.findViewById(R.id.title);
		ImageButton  alarm_on   = (ImageButton) view.findViewById(R.id.alarm_on);
		// The button is tagged with its row position as a string so a shared click handler can
		// find the item; a new row is inflated on every call instead of reusing convertView.
		alarm_on.setTag(""+position);

		
		title_view.setText(item.title);
        boolean enable = A_Data.loadBooleanData(g_context, "NEIKI_ENABLE_" + item.voice_str, true);
        alarm_on.setSelected(enable);

		return view;
	}
}
