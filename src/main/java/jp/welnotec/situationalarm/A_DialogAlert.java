/*
 * Builds dialogs in code instead of from layouts. make_root makes a white vertical panel whose
 * minimum height follows options, the text, list and button views go into it, and show wraps the
 * panel in a Dialog 85% of the screen wide. One A_DialogAlert holds at most one open dialog,
 * because show closes the previous one before opening the next. The list variants share make_list,
 * which aligns its title with the message_text_align option.
 */
package jp.welnotec.situationalarm;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

/**
 * ボタン付き・リスト付きの共通ダイアログ。
 * options: "type" 大きさの倍率(画面の高さの半分に掛ける), "title_text_align" / "message_text_align"
 * ("center", "center_vertical", "left", "right")
 */
public class A_DialogAlert {

	/**
	 * Set by the constructor, though each dialog_message call builds its views with the activity
	 * it receives.
	 */
	private final Activity g_activity;
	private Dialog g_dialog = null;

	public A_DialogAlert(Activity activity) {
		g_activity = activity;
	}

	public void dismiss() {
		// Does nothing when no dialog has been shown yet or the current one is already closed.
		if (g_dialog != null && g_dialog.isShowing()) {
			g_dialog.dismiss();
		}
	}

	/*** タイトル・メッセージとボタン(yes / no、null のボタンは出さない) ***/
	public void dialog_message(Activity activity, String title, String message, String yes, String no,
			View.OnClickListener yes_listener, View.OnClickListener no_listener, Map<String, String> options) {
		LinearLayout root = make_root(activity, options);
		if (title != null && !title.equals("")) {
			root.addView(make_text(activity, title, true, align(options, "title_text_align", Gravity.CENTER)));
		}
		// The message gets height 0 and weight 1, so it fills whatever space the panel's minimum
		// height leaves between the title and the buttons.
		TextView message_text = make_text(activity, message, false,
				align(options, "message_text_align", Gravity.START | Gravity.CENTER_VERTICAL));
		root.addView(message_text, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		// A null label leaves that button out; with both null the button row is empty.
		if (yes != null) {
			buttons.addView(make_button(activity, yes, yes_listener), button_params());
		}
		if (no != null) {
			buttons.addView(make_button(activity, no, no_listener), button_params());
		}
		root.addView(buttons);
		show(activity, root);
	}

	/*** メッセージと項目リスト、閉じるボタン ***/
	public void dialog_message(Activity activity, String title, String close, String[] items,
			AdapterView.OnItemClickListener item_listener, Map<String, String> options) {
		LinearLayout root = make_list(activity, title, items, item_listener, options);
		if (close != null) {
			// The close button only dismisses the dialog; item_listener is not called.
			root.addView(make_button(activity, close, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			}));
		}
		show(activity, root);
	}

	/*** メッセージと項目リストだけ ***/
	public void dialog_message(Activity activity, String title, String[] items,
			AdapterView.OnItemClickListener item_listener, Map<String, String> options) {
		show(activity, make_list(activity, title, items, item_listener, options));
	}

	private LinearLayout make_list(Activity activity, String title, String[] items,
			AdapterView.OnItemClickListener item_listener, Map<String, String> options) {
		LinearLayout root = make_root(activity, options);
		if (title != null && !title.equals("")) {
			root.addView(make_text(activity, title, false, align(options, "message_text_align", Gravity.CENTER)));
		}
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(item_listener);
		root.addView(list, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		return root;
	}

	private LinearLayout make_root(Activity activity, Map<String, String> options) {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// 16 dp of padding converted to pixels, for example 32 px at density 2.0.
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		float factor = 0.5f;
		if (options != null && options.get("type") != null) {
			try {
				// "type" scales half the screen height; a value that does not parse is logged and
				// the default 0.5 stays.
				factor = Float.parseFloat(options.get("type"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		Point size = A_Util.getDisplaySize(activity);
		// Capped at 90% of the screen height: on a 2000 px screen the default gives 2000*0.5*0.5 =
		// 500, while a "type" of "2" would give 2000 and is held to 1800.
		root.setMinimumHeight((int) (Math.min(size.y * 0.5f * factor, size.y * 0.9f)));
		return root;
	}

	private TextView make_text(Activity activity, String text, boolean bold, int gravity) {
		TextView view = new TextView(activity);
		view.setText(text);
		view.setTextColor(Color.BLACK);
		view.setTextSize(bold ? 18 : 16);
		if (bold) {
			view.setTypeface(Typeface.DEFAULT_BOLD);
		}
		view.setGravity(gravity);
		return view;
	}

	private Button make_button(Activity activity, String text, View.OnClickListener listener) {
		Button button = new Button(activity);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}

	private LinearLayout.LayoutParams button_params() {
		return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
	}

	/**
	 * Only a missing key returns def; "left" and any unknown value give start-aligned, vertically
	 * centred text.
	 */
	private int align(Map<String, String> options, String key, int def) {
		String value = options == null ? null : options.get(key);
		if (value == null) {
			return def;
		}
		if (value.equals("center")) {
			return Gravity.CENTER;
		} else if (value.equals("center_vertical")) {
			return Gravity.START | Gravity.CENTER_VERTICAL;
		} else if (value.equals("right")) {
			return Gravity.END | Gravity.CENTER_VERTICAL;
		}
		return Gravity.START | Gravity.CENTER_VERTICAL;
	}

	private void show(Activity activity, View content) {
		// Closes any dialog this object still shows, so g_dialog always refers to the newest one.
		dismiss();
		g_dialog = new Dialog(activity);
		g_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		g_dialog.setContentView(content);
		Window window = g_dialog.getWindow();
		if (window != null) {
			Point size = A_Util.getDisplaySize(activity);
			// Width is 85% of the display width and height wraps the content, which make_root's
			// minimum height keeps from getting too short.
			window.setLayout((int) (size.x * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		A_Util.set_dialog_center(activity, g_dialog);
		g_dialog.show();
	}
}
