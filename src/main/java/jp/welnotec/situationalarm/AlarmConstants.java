/*
 * Groups intent action strings and the foreground notification id in nested interfaces, plus a
 * helper that decodes a drawable resource into a Bitmap.
 */
package jp.welnotec.situationalarm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class AlarmConstants {
    public interface ACTION {
        public static String MAIN_ACTION = ".action.main";
        public static String SNOOZE_ACTION = ".action.snooze";
        public static String STOP_ACTION = ".action.stop";
        public static String STARTFOREGROUND_ACTION = ".action.startforeground";
        public static String STOPFOREGROUND_ACTION = ".action.stopforeground";
        public static String START_ACTION = ".action.start";
    }


    public interface NOTIFICATION_ID {
        /**
         * Android requires a nonzero id when a service calls startForeground.
         */
        public static int FOREGROUND_SERVICE = 101;
    }

    /**
     * Returns null when decoding fails, because both Errors such as OutOfMemoryError and
     * Exceptions are swallowed, so callers must handle a null bitmap.
     */
    public static Bitmap getDefaultAlbumArt(Context context, int res) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            bm = BitmapFactory.decodeResource(context.getResources(), res, options);
        } catch (Error ee) {
        } catch (Exception e) {
        }
        return bm;
    }
}
