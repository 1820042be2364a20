/*
 * Plain holder for one row of NeikiAdapter's wake-up voice list.
 */
package jp.welnotec.situationalarm;

// 寝起きアイテム
public class NeikiItem {
	// 音声の種類
	public String title;
	public String  voice_str;
	public int position;
}
