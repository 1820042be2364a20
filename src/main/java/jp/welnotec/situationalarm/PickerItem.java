package jp.welnotec.situationalarm;

// Pickerの要素
public class PickerItem {
	// 一覧数値
	public String picker_value;
}
