/*
 * Holds one alarm's settings, all as strings, with the defaults a new alarm starts from.
 * alarm_onoff uses "1" for on, and alarm_pattern holds one 0/1 flag per weekday in the order
 * AlarmConfigAdapter maps to its weekday icons.
 */
package jp.welnotec.situationalarm;

public class AlarmConfigItem {

	String alarm_index = "0";
	String chara_no    = "";//キャラ番号
	String alarm_name  = "アラーム";//アラーム名
	String alarm_onoff = "0";//アラームON/OFF
	String alarm_time  = "06:00";//アラーム時間
	String alarm_pattern = "0000000";//アラーム繰り返しパターン
	String snooze = "5";//スヌーズ時間
	String alarm_volume = "8";//音量
	String vibration = "1";//バイブレーション利用有無
	String alarm_step = "0";//アラーム発動フェイズ

	String alarm_message_0 = "";
	String alarm_message_1 = "";
	String alarm_message_2 = "";

	String alarm_sound_0 = "";
	String alarm_sound_1 = "";
	String alarm_sound_2 = "";

	String alarm_image_0 = "";
	String alarm_image_1 = "";
	String alarm_image_2 = "";

	String alarm_wakeup_repeat = "1";
	String alarm_wakeup_repeat_minute = "0";
	String alarm_wakeup_repeat_mode = "2";

}
