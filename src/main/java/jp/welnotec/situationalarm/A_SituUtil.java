/*
 * Keeps up to five alarm slots, numbered 0 to 4, as flat string settings whose keys start with
 * "alarm_index_<n>_". It also tracks daily wake-ups that unlock voice packs, lists the voices for
 * an add-on from the database, and measures the time since the last access. Adding a slot sets its
 * "alarm_index_used_<n>" flag and then writes its fields, and removing one clears the fields and
 * saves the flag as false. set_alarm_keys copies the on/off, time and weekday fields of each slot
 * to separate per-slot keys. Every method is static, with no shared fields, so all state lives in
 * A_Data and A_DB.
 */
package jp.welnotec.situationalarm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class A_SituUtil {

    
    
    /**
     * Builds an AlarmConfigItem for one slot from its stored fields, using a fixed default for
     * each field that is absent, so it never returns null, even for a slot that was never written.
     */
    public static AlarmConfigItem get_item(Context context, String code, String alarm_index) {
        AlarmConfigItem item = new AlarmConfigItem();

        
        // alarm_index comes from the argument, not from the "_alarm_index" key that set_item also
        // writes.
        item.alarm_index = alarm_index;
        item.chara_no = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_chara_no", "a");
        item.alarm_name = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_name", "アラーム");
        item.alarm_onoff = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_onoff", "0");
        item.alarm_time = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_time", "06:00");
        // The pattern holds one character per weekday, indexes 0 to 6, and set_alarm_keys parses
        // each one as a digit. The default of seven zeros gives no selected days.
        item.alarm_pattern = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_pattern", "0000000");
        item.snooze = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_snooze", "5");
        item.alarm_volume = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_volume", "8");
        item.vibration = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_vibration", "1");

        
        item.alarm_step = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_step", "0");
        item.alarm_message_0 = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_message_0", "");
        item.alarm_message_1 = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_message_1", "");
        item.alarm_message_2 = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_message_2", "");
        item.alarm_sound_0 = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_sound_0", "");
        item.alarm_sound_1 = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_sound_1", "");
        item.alarm_sound_2 = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_sound_2", "");
        item.alarm_image_0 = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_image_0", "");
        item.alarm_image_1 = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_image_1", "");
        item.alarm_image_2 = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_image_2", "");

        return item;
    }

    /**
     * Writes every field of item under the slot given by alarm_index, so it is the inverse of
     * get_item. It does not touch the used flag; add_item sets that.
     */
    public static void set_item(Context context, String code, String alarm_index, AlarmConfigItem item) {
        
        A_Data.saveStringGData(context, "alarm_index_" + alarm_index + "_alarm_index", item.alarm_index);
        A_Data.saveStringGData(context, "alarm_index_" + alarm_index + "_chara_no", item.chara_no);
        A_Data.saveStringGData(context, "alarm_index_" + alarm_index + "_alarm_name", item.alarm_name);
        A_Data.saveStringGData(context, "alarm_index_" + alarm_index + "_alarm_onoff", item.alarm_onoff);
        A_Data.saveStringGData(context, "alarm_index_" + alarm_index + "_alarm_time", item.alarm_time);
        A_Data.saveStringGData(context, "alarm_index_" + alarm_index + "_alarm_pattern", item.alarm_pattern);
        A_Data.saveStringGData(context, "alarm_index_" + alarm_index + "_snooze", item.snooze);
        A_Data.saveStringGData(context, "alarm_index_" + alarm_index + "_alarm_volume", item.alarm_volume);
        A_Data.saveStringGData(context, "alarm_index_" + alarm_index + "_vibration", item.vibration);

        
        A_Data.saveStringGData(context, "alarm_index_" + alarm_index + "_alarm_step", item.alarm_step);
        A_Data.saveStringGData(context, "alarm_index_" + alarm_index + "_alarm_message_0", item.alarm_message_0);
        A_Data.saveStringGData(context, "alarm_index_" + alarm_index + "_alarm_message_1", item.alarm_message_1);
        A_Data.saveStringGData(context, "alarm_index_" + alarm_index + "_alarm_message_2", item.alarm_message_2);
        A_Data.saveStringGData(context, "alarm_index_" + alarm_index + "_alarm_sound_0", item.alarm_sound_0);
        A_Data.saveStringGData(context, "alarm_index_" + alarm_index + "_alarm_sound_1", item.alarm_sound_1);
        A_Data.saveStringGData(context, "alarm_index_" + alarm_index + "_alarm_sound_2", item.alarm_sound_2);
        A_Data.saveStringGData(context, "alarm_index_" + alarm_index + "_alarm_image_0", item.alarm_image_0);
        A_Data.saveStringGData(context, "alarm_index_" + alarm_index + "_alarm_image_1", item.alarm_image_1);
        A_Data.saveStringGData(context, "alarm_index_" + alarm_index + "_alarm_image_2", item.alarm_image_2);
    }

    
    /**
     * Same reads as get_item, except that a slot whose chara_no key yields null with a null
     * default counts as never written, and null is returned instead of a defaulted item.
     */
    public static AlarmConfigItem get_enable_item(Context context, String alarm_index) {
        if (A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_chara_no", null) == null) {
            
            return null;
        }

        AlarmConfigItem item = new AlarmConfigItem();

        
        item.alarm_index = alarm_index;
        item.chara_no = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_chara_no", "a");
        item.alarm_name = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_name", "アラーム");
        item.alarm_onoff = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_onoff", "0");
        item.alarm_time = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_time", "06:00");
        item.alarm_pattern = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_pattern", "0000000");
        item.snooze = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_snooze", "5");
        item.alarm_volume = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_volume", "8");
        item.vibration = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_vibration", "1");

        item.alarm_step = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_step", "0");
        item.alarm_message_0 = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_message_0", "");
        item.alarm_message_1 = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_message_1", "");
        item.alarm_message_2 = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_message_2", "");
        item.alarm_sound_0 = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_sound_0", "");
        item.alarm_sound_1 = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_sound_1", "");
        item.alarm_sound_2 = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_sound_2", "");
        item.alarm_image_0 = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_image_0", "");
        item.alarm_image_1 = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_image_1", "");
        item.alarm_image_2 = A_Data.loadStringGData(context, "alarm_index_" + alarm_index + "_alarm_image_2", "");


        return item;
    }

    
    /**
     * A restore writes only the "alarm_index_<n>_" rows of slots 0 to 4. This copies each row's
     * on/off, time and weekdays to the keys that Assist_Alarm_Util and AlarmReceiver read.
     */
    public static void set_alarm_keys(Context context) {
        // Covers the same five slots that get_free_alarm_index hands out.
        for (int i = 0; i < 5; i++) {
            AlarmConfigItem item = get_enable_item(context, "" + i);
            // Slots without a chara_no key are skipped, so their earlier copied keys stay as they
            // were.
            if (item == null) continue;
            A_Data.saveStringGData(context, "alarm_onoff_" + i, item.alarm_onoff);
            A_Data.saveStringGData(context, "alarm_time_" + i, item.alarm_time);
            for (int d = 0; d < 7; d++) {
                // Each pattern character becomes an int per day. For example, "0111110" in slot 2
                // saves weekday0_2=0, weekday1_2 to weekday5_2=1 and weekday6_2=0. A pattern
                // shorter than seven characters or with a non-digit throws here.
                A_Data.saveIntGData(context, "weekday" + d + "_" + i, Integer.parseInt(item.alarm_pattern.substring(d, d + 1)));
            }
        }
    }

    /**
     * The flag defaults to false, so a slot that was never added reads as unused.
     */
    public static boolean is_alarmconfig_used(Context context, String alarm_index) {
        return A_Data.loadBooleanDataGB(context, "alarm_index_used_" + alarm_index, false);
    }

    
    /**
     * Returns the lowest slot whose used flag is false. For example, with slots 0 and 1 used and 2
     * free, it returns 2.
     */
    public static int get_free_alarm_index(Context context) {
        if(!A_Data.loadBooleanDataGB(context, "alarm_index_used_0",false))
        {
            return 0;
        }
        else if(!A_Data.loadBooleanDataGB(context, "alarm_index_used_1",false))
        {
            return 1;
        }
        else if(!A_Data.loadBooleanDataGB(context, "alarm_index_used_2",false))
        {
            return 2;
        }
        else if(!A_Data.loadBooleanDataGB(context, "alarm_index_used_3",false))
        {
            return 3;
        }
        else if(!A_Data.loadBooleanDataGB(context, "alarm_index_used_4",false))
        {
            return 4;
        }
        else
        {
            // All five slots are in use.
            return -1;
        }
    }

    
    /**
     * The slot comes from item.alarm_index, so the caller must fill that field first, usually from
     * get_free_alarm_index.
     */
    public static void add_item(Context context, String code, AlarmConfigItem item) {
        // The slot is marked used before its fields are written, so get_free_alarm_index no longer
        // offers it even while set_item is running.
        A_Data.saveBooleanDataGB(context, "alarm_index_used_" + item.alarm_index, true);
        set_item(context, code, item.alarm_index, item);
    }

    
    /**
     * Clears every per-slot field plus the separate "alarm_onoff_<index>" key. The used flag is
     * then saved as false rather than removed, which get_free_alarm_index reads as free.
     */
    public static void remove_item(Context context, String code, String alarm_index) {
        
        A_Data.removeStringGData(context, "alarm_index_" + alarm_index + "_alarm_index");
        // Once chara_no is gone, get_enable_item returns null for this slot, and set_alarm_keys
        // skips it.
        A_Data.removeStringGData(context, "alarm_index_" + alarm_index + "_chara_no");
        A_Data.removeStringGData(context, "alarm_index_" + alarm_index + "_alarm_name");
        A_Data.removeStringGData(context, "alarm_index_" + alarm_index + "_alarm_onoff");
        A_Data.removeStringGData(context, "alarm_index_" + alarm_index + "_alarm_time");
        A_Data.removeStringGData(context, "alarm_index_" + alarm_index + "_alarm_pattern");
        A_Data.removeStringGData(context, "alarm_index_" + alarm_index + "_snooze");
        A_Data.removeStringGData(context, "alarm_index_" + alarm_index + "_alarm_volume");
        A_Data.removeStringGData(context, "alarm_index_" + alarm_index + "_vibration");

        
        A_Data.removeStringGData(context, "alarm_index_" + alarm_index + "_alarm_step");
        A_Data.removeStringGData(context, "alarm_index_" + alarm_index + "_alarm_message_0");
        A_Data.removeStringGData(context, "alarm_index_" + alarm_index + "_alarm_message_1");
        A_Data.removeStringGData(context, "alarm_index_" + alarm_index + "_alarm_message_2");
        A_Data.removeStringGData(context, "alarm_index_" + alarm_index + "_alarm_sound_0");
        A_Data.removeStringGData(context, "alarm_index_" + alarm_index + "_alarm_sound_1");
        A_Data.removeStringGData(context, "alarm_index_" + alarm_index + "_alarm_sound_2");
        A_Data.removeStringGData(context, "alarm_index_" + alarm_index + "_alarm_image_0");
        A_Data.removeStringGData(context, "alarm_index_" + alarm_index + "_alarm_image_1");
        A_Data.removeStringGData(context, "alarm_index_" + alarm_index + "_alarm_image_2");

        A_Data.removeStringGData(context, "alarm_onoff_" + alarm_index);

        A_Data.saveBooleanDataGB(context, "alarm_index_used_" + alarm_index, false);
    }

    
    public static void set_stamp(Context context, String code) {
        // Maps an exact wake-up count to the voice pack key recorded as an add-on purchase on the
        // day that count is reached.
        HashMap<String, String> count_list = new HashMap<String, String>();
        count_list.put("1", "situkarealarm_" + code + "_voicepack_1");
        count_list.put("3", "situkarealarm_" + code + "_voicepack_2");
        count_list.put("7", "situkarealarm_" + code + "_voicepack_3");
        count_list.put("10", "situkarealarm_" + code + "_voicepack_4");
        count_list.put("15", "situkarealarm_" + code + "_voicepack_5");
        count_list.put("20", "situkarealarm_" + code + "_voicepack_6");
        count_list.put("25", "situkarealarm_" + code + "_voicepack_7");
        count_list.put("30", "situkarealarm_" + code + "_voicepack_8");

        

        
        // The day key has the form yyyy/MM/dd. Locale.ENGLISH keeps its digits ASCII whatever the
        // device language, so the same day always maps to the same key.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        String today_str = df.format(c.getTime());

        
        // Runs before any of the per-code loads and saves below.
        A_Data.init_data(context, code);

        int count = A_Data.loadIntData(context, "wakeup_count", 0);
        // The count goes up at most once per calendar day. A second call on the same date finds
        // "wakeup_<date>" already true and leaves the count as it is.
        if (!A_Data.loadBooleanData(context, "wakeup_" + today_str, false)) 
        {
            count++;
            // Only exact matches hit. Because the count goes up by one at a time, each milestone
            // is passed on exactly one day. For example, going from 6 to 7 records
            // "addon_purchase_situkarealarm_<code>_voicepack_3".
            String addon_key = count_list.get("" + count);//加算された回数のアドオンキーを取得
            if (addon_key != null) {
                A_Data.saveBooleanData(context, "addon_purchase_" + addon_key, true);
            }

            A_Data.saveBooleanData(context, "wakeup_" + today_str, true);
            A_Data.saveIntData(context, "wakeup_count", count);
        }

        
        
        // The threshold flags are saved on every call, not just when the count grows, so each pack
        // at or below the current count is set again each time. For example, count 12 sets packs 1
        // to 4, and with a count of 0 pack 1 is still set.
        if (count >= 0) {
            A_Data.saveBooleanData(context, "situkarealarm_" + code + "_voicepack_1", true);
        }
        if (count >= 3) {
            A_Data.saveBooleanData(context, "situkarealarm_" + code + "_voicepack_2", true);
        }
        if (count >= 7) {
            A_Data.saveBooleanData(context, "situkarealarm_" + code + "_voicepack_3", true);
        }
        if (count >= 10) {
            A_Data.saveBooleanData(context, "situkarealarm_" + code + "_voicepack_4", true);
        }
        if (count >= 15) {
            A_Data.saveBooleanData(context, "situkarealarm_" + code + "_voicepack_5", true);
        }
        if (count >= 20) {
            A_Data.saveBooleanData(context, "situkarealarm_" + code + "_voicepack_6", true);
        }
        if (count >= 25) {
            A_Data.saveBooleanData(context, "situkarealarm_" + code + "_voicepack_7", true);
        }
        if (count >= 30) {
            A_Data.saveBooleanData(context, "situkarealarm_" + code + "_voicepack_8", true);
        }
    }

    
    /**
     * Returns the voice names for one add-on, ordered by category_index. An empty array is
     * returned when no rows match.
     */
    public static String[] get_check_voice(Context context, String code) {
        ArrayList<String> arrayList = new ArrayList<String>();

        
        A_DB.check_db(context);
        // Takes the addon_index value that A_DB.return_sql_result yields from table "addon_<code>"
        // under the condition "mode = 3". That value is then pasted into the next query's
        // selection.
        String addon_index = A_DB.return_sql_result(context, "addon_" + code, "addon_index", "mode = 3");

        SQLiteDatabase mDb = A_DB.mDbHelper.getWritableDatabase();
		Cursor c = mDb.query("voice_collection_" + code, new String[]{"voice"}, "addon_index = " + addon_index, null, null, null, "category_index");

        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        c.moveToFirst();

        while (!c.isAfterLast()) {
            
            arrayList.add(c.getString(0));
            c.moveToNext();
        }
        c.close();

        // The cursor is closed before its database, and both are closed before returning, so the
        // caller gets only the copied strings.
        mDb.close();

        // Copies the list into an array in query order.
        String[] voices = new String[arrayList.size()];
        int i = 0;
        for (String s : arrayList) {
            voices[i] = s;
            i++;
        }
        return voices;
    }

    /**
     * Saves the current time in epoch milliseconds. past_last_min measures against this value.
     */
    public static void set_last_time(Context context) {
        Calendar calendarA = Calendar.getInstance();
        A_Data.saveLongData(context, "last_access_time", calendarA.getTimeInMillis());
    }

    public static int past_last_min(Context context) {
        Calendar calendarA = Calendar.getInstance();
        // Whole minutes elapsed, with integer division dropping any remainder. For example, 150000
        // ms gives 2. If no time was ever saved, the default of 0 makes this the minutes since the
        // epoch.
        int time = (int)((calendarA.getTimeInMillis() - A_Data.loadLongData(context, "last_access_time", 0)) / (1000 * 60));//分

        return time;
    }

    /**
     * Reduces a voice tag to the single character left after removing "voice_". It falls back to
     * A_Data.get_code when the tag is null, empty, or nothing remains.
     */
    public static String check_voice_type(Context context, String tag) {
        
        if(tag!=null && !tag.equals(""))
        {
            Log.v("Comment", "file:" + tag+" "+tag.length());

            // replace removes every occurrence, not just a leading one. For example, "voice_a012"
            // becomes "a012", and the method returns "a".
            tag = tag.replace("voice_","");

            // A tag that was exactly "voice_" is empty here and takes the fallback.
            if(tag.length()>0) {
                return tag.substring(0, 1);
            }
            else
            {
                return A_Data.get_code(context);
            }
        }
        else {
            return A_Data.get_code(context);
        }
    }
}
