/*
 * Typed get/put wrappers over two kinds of SharedPreferences: one file named "global" and one file
 * per character, named by the code stored in the global file under chara_code. Every per-character
 * call reads that code first, so after init_data switches it, the same key reads and writes the
 * new character's file. Writes use commit, which stores the change synchronously before returning.
 */
package jp.welnotec.situationalarm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings in SharedPreferences. The *GData / *DataGB calls use one global store; the others use
 * the store of the current character, a preferences file named by its code ("a", "b", ...).
 */
public class A_Data {

    private static final String GLOBAL = "global";
    private static final String CODE_KEY = "chara_code";

    /**
     * MODE_PRIVATE limits the file to this app.
     */
    private static SharedPreferences global(Context context) {
        return context.getSharedPreferences(GLOBAL, Activity.MODE_PRIVATE);
    }

    private static SharedPreferences chara(Context context) {
        // The file name is resolved on every call; values never move when the code changes and
        // stay in the earlier character's file.
        return context.getSharedPreferences(get_code(context), Activity.MODE_PRIVATE);
    }

    /****************************
     ** キャラクターの切り替え
     ****************************/
    public static void init_data(Context context, String code) {
        // Because commit finishes before returning, saves made right after init_data already go to
        // the new character's file.
        global(context).edit().putString(CODE_KEY, code).commit();
    }

    public static String get_code(Context context) {
        // When nothing is stored yet, the current character is "a".
        return global(context).getString(CODE_KEY, "a");
    }

    /** The current character's name from addon_category, or "" when it has none. */
    public static String get_title(Context context) {
        // The current code fills the ? argument, and the value returned is the column named by the
        // tb_cateogry string resource, taken from the first matching row.
        String title = A_DB.get_result_sql(context,
                "select * from addon_category where addon_type = ?",
                context.getString(R.string.tb_cateogry), get_code(context));
        return title == null ? "" : title;
    }

    /****************************
     ** キャラクター毎のデータ
     ****************************/
    public static void saveStringData(Context context, String key, String value) {
        chara(context).edit().putString(key, value).commit();
    }

    public static String loadStringData(Context context, String key) {
        // A missing key reads as "".
        return loadStringData(context, key, "");
    }

    public static String loadStringData(Context context, String key, String def) {
        return chara(context).getString(key, def);
    }

    public static void saveIntData(Context context, String key, int value) {
        chara(context).edit().putInt(key, value).commit();
    }

    public static int loadIntData(Context context, String key, int def) {
        return chara(context).getInt(key, def);
    }

    public static void saveFloatData(Context context, String key, float value) {
        chara(context).edit().putFloat(key, value).commit();
    }

    public static float loadFloatData(Context context, String key) {
        // A missing key reads as 0.
        return loadFloatData(context, key, 0);
    }

    public static float loadFloatData(Context context, String key, float def) {
        return chara(context).getFloat(key, def);
    }

    public static void saveLongData(Context context, String key, long value) {
        chara(context).edit().putLong(key, value).commit();
    }

    public static long loadLongData(Context context, String key, long def) {
        return chara(context).getLong(key, def);
    }

    public static void saveBooleanData(Context context, String key, boolean value) {
        chara(context).edit().putBoolean(key, value).commit();
    }

    public static boolean loadBooleanData(Context context, String key, boolean def) {
        return chara(context).getBoolean(key, def);
    }

    /****************************
     ** 全キャラクター共通のデータ
     ****************************/
    public static void saveStringGData(Context context, String key, String value) {
        global(context).edit().putString(key, value).commit();
    }

    public static String loadStringGData(Context context, String key, String def) {
        return global(context).getString(key, def);
    }

    /**
     * Only the global file loses the key; keys of the same name in character files stay.
     */
    public static void removeStringGData(Context context, String key) {
        global(context).edit().remove(key).commit();
    }

    public static void saveIntGData(Context context, String key, int value) {
        global(context).edit().putInt(key, value).commit();
    }

    public static int loadIntGData(Context context, String key, int def) {
        return global(context).getInt(key, def);
    }

    public static void saveFloatGData(Context context, String key, float value) {
        global(context).edit().putFloat(key, value).commit();
    }

    public static float loadFloatGData(Context context, String key, float def) {
        return global(context).getFloat(key, def);
    }

    public static void saveBooleanDataGB(Context context, String key, boolean value) {
        global(context).edit().putBoolean(key, value).commit();
    }

    public static boolean loadBooleanDataGB(Context context, String key, boolean def) {
        return global(context).getBoolean(key, def);
    }
}
