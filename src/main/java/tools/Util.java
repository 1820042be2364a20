/*
 * Gives the display size by handing the context to A_Util.getDisplaySize unchanged.
 */
package tools;

import android.content.Context;
import android.graphics.Point;

import jp.welnotec.situationalarm.A_Util;

/**
 * 画面サイズ(A_Util と同じ処理)
 */
public class Util {

	public static Point getDisplaySize(Context context) {
		return A_Util.getDisplaySize(context);
	}
}
