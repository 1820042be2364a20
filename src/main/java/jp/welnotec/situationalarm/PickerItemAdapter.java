/*
 * Binds PickerItem values into ListView rows and reuses a recycled row when one is given. The
 * ListView's checked row gets a transparent background and every other row gets white.
 */
package jp.welnotec.situationalarm;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class PickerItemAdapter extends ArrayAdapter<PickerItem>{

	private LayoutInflater inflater;
	
	public PickerItemAdapter(Context context, int textViewResourceId,
			List<PickerItem> objects) {
		super(context, textViewResourceId, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// リストに表示する際に呼ばれる
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The parent is cast to ListView, so this adapter only works when attached to a ListView;
		// the checked position is read from it on every bind.
		ListView listView = (ListView) parent;

		View view;

		// convertViewがデータから生成されたviewか判別する
		if( null != convertView ){
			view = convertView;
		}else{
            view = inflater.inflate(R.layout.picker_item, null);
		}
		PickerItem item = this.getItem(position);

		if( item != null ){
			// 数値を設定する
			TextView picker_value = (TextView)view.findViewById(R.id.picker_value);
	        picker_value.setText(item.picker_value);

			// viewの背景色を変える
			if( listView.getCheckedItemPosition() == position ){
				view.setBackgroundColor(Color.TRANSPARENT);
			}else{
				view.setBackgroundColor(Color.WHITE);
			}
		}
		
		return view;
	}
}
