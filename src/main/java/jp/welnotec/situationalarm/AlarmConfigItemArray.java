/*
 * Wraps a list of AlarmConfigItem, keeping the passed reference.
 */
package jp.welnotec.situationalarm;

import java.util.List;

public class AlarmConfigItemArray {
	List<AlarmConfigItem> array;

	public AlarmConfigItemArray(List<AlarmConfigItem> data){
		this.array = data;
	}
}
