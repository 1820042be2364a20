package jp.welnotec.situationalarm;

/**
 * Database file name, and the same name without the .db suffix.
 */
public class DB_DEFINE {
	//Database Name / DB Name
	public static final String DATABASE_NAME = "alarm.db";
	public static final String DB_NAME = "alarm";
}
