/*
 * ListView whose setItemChecked, setSelection and setSelected overrides do nothing, so calls
 * through them never change checked or selected state. The position field records
 * getSelectedItemPosition at construction.
 */
package jp.welnotec.situationalarm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomListView extends ListView{

	int position = -1;

	public CustomListView(Context context) {
		super(context);
		this.position = this.getSelectedItemPosition();
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.position = this.getSelectedItemPosition();
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.position = this.getSelectedItemPosition();
	}

	//チェック・選択状態を変更させないため何もしない
	@Override
	public void setItemChecked(int position, boolean checked) {
	}
	@Override
	public void setSelection(int position) {
	}
	@Override
	public void setSelected(boolean selected) {
	}
}
