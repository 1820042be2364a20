/*
 * Screen-size queries, a one-button alert, dialog centring, and server_url, which can redirect
 * every network address to a host named by the situationalarm.server system property.
 */
package jp.welnotec.situationalarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 画面サイズ・簡易ダイアログ・サーバーアドレスの共通処理
 */
public class A_Util {

	/*** 画面の表示サイズ(装飾を除いた領域) ***/
	public static Point getDisplaySize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		// getSize leaves out system decorations such as the navigation bar, unlike getRealMetrics
		// in getHardwareSize.
		wm.getDefaultDisplay().getSize(size);
		return size;
	}

	/*** 画面の実サイズ ***/
	public static Point getHardwareSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getRealMetrics(metrics);
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	/*** ボタン1つのお知らせダイアログ ***/
	public static void tiny_alert(Activity activity, String title, String message) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(activity.getString(R.string.ok), null)
				.create();
		set_dialog_center(activity, dialog);
		dialog.show();
	}

	/*** ダイアログを画面中央に置く ***/
	public static void set_dialog_center(Activity activity, Dialog dialog) {
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.CENTER);
		}
	}

	/*** サーバーアドレスの差し替え(システムプロパティ situationalarm.server があればその scheme://host[:port] に向ける) ***/
	public static String server_url(String url) {
		String server = System.getProperty("situationalarm.server");
		// Without the property, for a null url, or for a url without "://", the address passes
		// through unchanged.
		if (server == null || server.isEmpty() || url == null) {
			return url;
		}
		int scheme_end = url.indexOf("://");
		if (scheme_end < 0) {
			return url;
		}
		int path_start = url.length();
		for (char c : new char[] { '/', '?', '#' }) {
			int i = url.indexOf(c, scheme_end + 3);
			if (i >= 0 && i < path_start) {
				path_start = i;
			}
		}
		String rest = url.substring(path_start);
		// One trailing slash is removed so that a server ending in "/" followed by "/api/x" does
		// not produce a double slash.
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + rest;
	}
}
