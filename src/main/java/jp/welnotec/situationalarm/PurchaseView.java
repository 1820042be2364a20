/*
 * Shop screen that lists the add-ons of the current theme and unlocks them by in-app purchase,
 * coins, a shared message, a store review or an opened link. onCreate migrates legacy purchase
 * flags and sizes the movie banner, and onStart rebuilds the list from the addon_<code> table. Row
 * buttons reach on_item_click, on_click_coin or on_preview_click, which find their PurchaseItem by
 * reading the view's tag as a list position. Each unlock path writes an
 * addon_purchase_<addon_code> flag through A_Data, then refresh() rereads flags and prices into
 * the items already in the list.
 */
package jp.welnotec.situationalarm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tools.Util;

/**
 * Receives refresh() and onCustomCompletion as overrides; this class's own onCustomCompletion is
 * empty.
 */
public class PurchaseView extends A_PurchaseActivity implements A_OnCompletionListener {

	private ListView listView = null;
	private PurchaseAdapter adapter;
	/**
	 * Set by menu return and by any row button so that the next onPause leaves the voice player
	 * running; onPause clears it.
	 */
	private boolean is_finish = false;
	private A_CustomPlayer g_voice_player = new A_CustomPlayer();
	/**
	 * Banner view sized in onCreate, forwarded pause, resume and destroy events, and updated with
	 * the coin balance after a coin exchange.
	 */
	MovieView movie = null;

	/**
	 * Handed to each PurchaseItem in get_collection_data so that taps on a row's buttons come back
	 * to this activity.
	 */
	View.OnClickListener buy_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			on_item_click(v);
		}
	};

	View.OnClickListener coin_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			on_click_coin(v);
		}
	};

	View.OnClickListener preview_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			on_preview_click(v);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_layout);

		// 旧データを変換
		convert();
		List<PurchaseItem> all_data = new ArrayList<PurchaseItem>();
		// 現在のテーマCODE
		String code = A_Data.get_code(this);

		// 履歴の作成
		create_purchase(code);

		movie = (MovieView) findViewById(R.id.movie_view);
		// The banner spans the full display width at a 6.4:1 ratio, so a 1080 px wide display
		// gives 1080 / 6.4 = 168.75, truncated to a height of 168 px.
		RelativeLayout.LayoutParams rLayoutParam = (RelativeLayout.LayoutParams) movie
				.getLayoutParams();
		rLayoutParam.width = Util.getDisplaySize(this).x;
		rLayoutParam.height = (int) (Util.getDisplaySize(this).x / 6.4f);
		movie.setLayoutParams(rLayoutParam);
		Log.v("Comment", "purchaseview");
		// init runs after the layout params are set.
		movie.init(this);

	}

	@Override
	public void onStart() {
		super.onStart();
		// The list is rebuilt on every start, so flags changed while another activity was in front
		// show up on return.
		makelistView();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * If any of the three legacy flags of a series is set, one check_convert call is made with
	 * that series' first code, "_1"; if none is set, nothing is called.
	 */
	private void convert() {
		boolean a_paid1 = A_Data.loadBooleanData(this,
				"addon_purchase_situkarealarm_a_free_1", false);
		boolean a_paid2 = A_Data.loadBooleanData(this,
				"addon_purchase_situkarealarm_a_free_2", false);
		boolean a_paid3 = A_Data.loadBooleanData(this,
				"addon_purchase_situkarealarm_a_free_3", false);
		boolean b_paid1 = A_Data.loadBooleanData(this,
				"addon_purchase_situkarealarm_b_free_1", false);
		boolean b_paid2 = A_Data.loadBooleanData(this,
				"addon_purchase_situkarealarm_b_free_2", false);
		boolean b_paid3 = A_Data.loadBooleanData(this,
				"addon_purchase_situkarealarm_b_free_3", false);
		if (a_paid1 || a_paid2 || a_paid3) {
			check_convert("situkarealarm_a_free_1");
		}
		if (b_paid1 || b_paid2 || b_paid3) {
			check_convert("situkarealarm_b_free_1");
		}
	}

	/**
	 * Builds one PurchaseItem per row of addon_<code> (for code "j", table addon_j) where enabled
	 * and shop_visible are 0 and addon_code is set, in addon_index order. Both the cursor and the
	 * database are closed before the adapter is attached.
	 */
	private void get_collection_data() {
		PurchaseItem item;
		String code = A_Data.get_code(this);
		JSONObject json = null;
		// Map of addon_code to coin cost; a stored coin_price wins over the shipped one. If the
		// string does not parse, json stays null and every item's coin cost is 0.
		String coin_price = A_Data.loadStringGData(this, "coin_price", getString(R.string.coin_price_default));
		try {
			json = new JSONObject(coin_price);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		A_DB.check_db(this);
		SQLiteDatabase mDb = A_DB.mDbHelper.getWritableDatabase();
		String sql = "select * from addon_" + code
				+ " where enabled = 0 and shop_visible = 0 and addon_code is not null order by addon_index"
				+ ";";
		Cursor c = mDb.rawQuery(sql, null); // カーソルを取得
		// On an empty result the cursor is already after the last row, so the loop is skipped and
		// the adapter gets an empty list.
		c.moveToFirst();
		List<PurchaseItem> all_data = new ArrayList<PurchaseItem>();
		// loop cursor sequence
		while (!c.isAfterLast()) {
			item = new PurchaseItem();
			item.title = c.getString(c
					.getColumnIndex(getString(R.string.tb_title)));
			item.description = c.getString(c
					.getColumnIndex(getString(R.string.tb_description)));
			item.voice_name = c.getString(c.getColumnIndex("voice_name"));
			item.addon_code = c.getString(c.getColumnIndex("addon_code"));
			// A stored icon name loses its ".png" suffix, so "icon_a.png" becomes "icon_a". A null
			// icon falls back to the theme's shop icon, "shop_icon_" + code.
			if (c.getString(c.getColumnIndex("icon")) != null) {
				item.icon = c.getString(c.getColumnIndex("icon")).replace(
						".png", "");
			} else {
				item.icon = "shop_icon_" + code;
			}
			item.type = c.getInt(c.getColumnIndex("purchase_type"));
			item.listener = buy_click_listener;
			item.preview_listener = preview_click_listener;
			item.coin_listener = coin_click_listener;
			// When the key is present but its value is not an int, the exception is printed and
			// coin is not assigned here. A missing key gives a cost of 0.
			if (json != null && json.has(item.addon_code)) {
				try {
					item.coin = json.getInt(item.addon_code);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				item.coin = 0;
			}
			item.index = c.getInt(c.getColumnIndex("addon_index"));
			item.sub_icon = null;
			// These are the same preference keys that refresh() and the unlock paths read and
			// write.
			item.price = A_Data.loadStringData(this, "addon_price_"
					+ item.addon_code);
			item.enabled = A_Data.loadBooleanData(this, "addon_purchase_"
					+ item.addon_code, false);
			item.app = c.getString(c.getColumnIndex(getString(R.string.tb_app_url)));
			all_data.add(item);
			c.moveToNext();
		}

		c.close();
		mDb.close();
		// ListView要のadapter作成
		adapter = new PurchaseAdapter(this, 0, all_data);
		// listView is assigned by makelistView before this call.
		listView.setAdapter(adapter);

	}

	private void makelistView() {
		// Runs on every onStart and reapplies the list settings each time before reloading the
		// data.
		listView = (ListView) findViewById(R.id.purchase_view);
		listView.setScrollingCacheEnabled(false);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setClickable(true);
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		listView.setSoundEffectsEnabled(false);
		listView.setItemsCanFocus(true);
		listView.setSelected(true);
		// DBからコレクションのデータを全取得
		get_collection_data();
	}

	@Override
	public void onPause() {
		super.onPause();
		// ムービーの停止
		movie.onPause();
		// 音声停止
		if (!is_finish) {
			g_voice_player.stop();
		}
		// A pause with is_finish true skips the stop; every pause clears it.
		is_finish = false;
		// BGM停止
		BGM_Controller.stop_bgm(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		movie.onResume();
		// With nothing stored, "bgm_02" plays at half volume; BGM is stopped again in onPause.
		String bgm = A_Data.loadStringData(getApplicationContext(),
				"use_bgm_0", "bgm_02");
		float volume = A_Data.loadFloatData(this, "bgm_volume", 0.5f);
		// BGM再生
		BGM_Controller.start_bgm(this, bgm, volume, true);
	}

	public void on_click_menu_return(View v) {
		// The voice is stopped here, so onPause does not need to stop it again.
		is_finish = true;
		// 音声停止
		g_voice_player.stop();
		Intent intent = new Intent(this, TitleActivity.class);
		fade_in(intent);
	}

	@Override
	public void refresh() {
		// Updates the PurchaseItem objects the adapter already holds, then invalidateViews redraws
		// the rows without building a new adapter.
		for (int i = 0; i < listView.getCount(); i++) {
			PurchaseItem item = (PurchaseItem) listView.getItemAtPosition(i);
			item.enabled = A_Data.loadBooleanData(this, "addon_purchase_"
					+ item.addon_code, false);
			item.price = A_Data.loadStringData(this, "addon_price_"
					+ item.addon_code);
		}
		listView.invalidateViews();
	}

	/**
	 * リストのプレビューｂボタンを押した場合
	 * 
	 * @param v
	 */
	public void on_preview_click(View v) {
		// The button tag must be the row position as an integer string; anything else makes
		// parseInt throw NumberFormatException.
		int tag = Integer.parseInt(v.getTag().toString());
		PurchaseItem item = (PurchaseItem) listView.getItemAtPosition(tag);
		speak_voice(item.voice_name);
	}

	@Override
	public void onCustomCompletion(int id) {
	}

	/**
	 * Plays through VOICE_Controller rather than g_voice_player, from
	 * files/alarm/<code>/<file_name>, at the stored voice volume (default 1.0). The completion
	 * callback does nothing.
	 */
	private void speak_voice(String file_name) {
		float volume = A_Data.loadFloatData(this, "voice_volume", 1.0f);
		String code = A_Data.get_code(this);
		String path = getFilesDir().getPath() + "/alarm/" + code + "/";
		VOICE_Controller.speak_voice(this, path + file_name, volume, new A_OnCompletionListener() {

			@Override
			public void onCustomCompletion(int id) {
			}
		});
	}

	/**
	 * リストのボタンを押した場合
	 * 
	 * @param v
	 */
	public void on_item_click(View v) {
		is_finish = true;
		int tag = Integer.parseInt(v.getTag().toString());
		PurchaseItem item = (PurchaseItem) listView.getItemAtPosition(tag);
		// Type 0 starts an in-app purchase, 1 or 4 a share, 2 a review, 3 a link check, and 100,
		// 110 or 120 opens item.app. Any other type does nothing, but is_finish is still set.
		if (item.type == 0) {
			on_app_purchase(item.addon_code);
		} else if (item.type == 1
				|| item.type == 4) {
			tweet_alert(item.addon_code);
		} else if (item.type == 2) {
			review_alert(item.addon_code);
		}else if (item.type == 3) {
			check_alert(item.addon_code,item.app);
		} else if (item.type == 100
				|| item.type == 110
				|| item.type == 120) {
			app_colabo(item.index, item.app);
		}
	}

	private void tweet_alert(final String addon_code) {
		String code = A_Data.get_code(this);
		int title_id;
		int description_id;
		// Theme "j" has a fixed title, and its description is chosen by addon code, with two
		// spellings accepted for packs 5 and 6. Every other theme looks both strings up by name.
		if (code.equals("j")) {
			title_id = R.string.twitter_mini_drama_title_j;
			if(addon_code.equals("j5")||addon_code.equals("situationkareshi.j.voicepack5")){
				description_id = R.string.twitter_mini_drama_description_j_0;
			}else if(addon_code.equals("j6")||addon_code.equals("situationkareshi.j.voicepack6")){
				description_id = R.string.twitter_mini_drama_description_j_1;
			}else{
				description_id = R.string.twitter_mini_drama_description_a;
			}
		} else {
			title_id = getResources().getIdentifier(
					"twitter_mini_drama_title_" + code, "string",
					getPackageName());
			description_id = getResources().getIdentifier(
					"twitter_mini_drama_description_" + code, "string",
					getPackageName());
		}
		// The dialog cannot be cancelled by back or an outside touch. Only the send button goes on
		// to goto_tweet; cancel just closes the dialog.
		AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false)
				.setTitle(title_id).setMessage(description_id).setPositiveButton(
						getString(R.string.send), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								goto_tweet(addon_code);
							}
						}).setNegativeButton(getString(R.string.cancel), null)
				.create();
		A_Util.set_dialog_center(this, dialog);
		dialog.show();
	}

	public void goto_tweet(String addon_code) {

		int message_id;
		String message = "";
		// アドオン毎に文言変更
		String code = A_Data.get_code(this);
		// Starts from the theme's named message. Theme "j" always overrides it: "j5" gets _j_0 and
		// every other addon gets _j_1. Theme "o" overrides it only for "o8" and "o9".
		message_id = getResources().getIdentifier(
				"twitter_mini_drama_message_" + code, "string", getPackageName());
		if (code.equals("j")) {
			if (addon_code.equals("j5")) {
				message_id = R.string.twitter_mini_drama_message_j_0;
			} else {
				message_id = R.string.twitter_mini_drama_message_j_1;
			}
		} else if (code.equals("o")) {
			if (addon_code.equals("o8")) {
				message_id = R.string.twitter_mini_drama_message_o_0;
			} else if (addon_code.equals("o9")) {
				message_id = R.string.twitter_mini_drama_message_o_1;
			}
		}
		message = getString(message_id) + " " + getString(R.string.google_japan_url);
		// 送信完了
		A_Data.saveBooleanData(this, "addon_purchase_" + addon_code, true);
		Intent in = new Intent();
		in.setAction(Intent.ACTION_SEND);
		in.putExtra(Intent.EXTRA_TEXT, message);
		in.setType("text/plain");
		startActivity(in);
		// refresh() redraws the row at once with its new flag.
		refresh();
	}

	/**
	 * アプリコラボ
	 * 
	 * @param tag
	 */
	public void app_colabo(int tag, String link) {
		goto_app(link);
	}

	/**
	 * アプリを開く
	 * 
	 * @param link
	 */
	private void goto_app(String link) {
		// Request code 999 gets no special handling, because onActivityResult only calls super.
		Uri uri = Uri.parse(link);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivityForResult(intent, 999);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void review_alert(final String addon_code) {
		String code = A_Data.get_code(this);
		// The message string is found by name from the theme code, for example "review_j".
		int message_id = getResources().getIdentifier("review_" + code,
				"string", getPackageName());
		Log.v("Comment", "review_" + code);
		AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false)
				.setTitle(R.string.please_review_title).setMessage(message_id)
				.setPositiveButton(getString(R.string.review_send),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								goto_review(addon_code);
							}
						}).setNegativeButton(getString(R.string.cancel), null)
				.create();
		A_Util.set_dialog_center(this, dialog);
		dialog.show();
	}

	public void goto_review(String addon_code) {
		// As with sharing, the flag is saved before the store page opens.
		A_Data.saveBooleanData(this, "addon_purchase_" + addon_code, true);
		String mUrl = "market://details?id=jp.welnotec.situationkareshi";
		Uri uri = Uri.parse(mUrl);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
		refresh();
	}
	private void check_alert(final String addon_code,final String uri) {
		String code = A_Data.get_code(this);
		// Shows the same review_<code> message as review_alert, under the check title. Confirming
		// opens the row's app URL.
		int message_id = getResources().getIdentifier("review_" + code,
				"string", getPackageName());
		Log.v("Comment", "review_" + code);
		AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false)
				.setTitle(R.string.check_title).setMessage(message_id)
				.setPositiveButton(getString(R.string.check),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								goto_check(addon_code,uri);
							}
						}).setNegativeButton(getString(R.string.cancel), null)
				.create();
		A_Util.set_dialog_center(this, dialog);
		dialog.show();
	}

	public void goto_check(String addon_code,String uri) {
		// The flag is saved before the link is opened; a malformed URL still parses, and only
		// startActivity can fail.
		A_Data.saveBooleanData(this, "addon_purchase_" + addon_code, true);
		Uri check = Uri.parse(uri);
		startActivity(new Intent(Intent.ACTION_VIEW, check));
		refresh();
	}
	

	/*
	 * アクティビティ終了
	 */
	@Override
	public void onDestroy() {
		Log.v("Comment", "PurchaseViewDestroy");
		// Releases the banner and the voice player before the activity is destroyed; System.gc is
		// only a hint to the runtime.
		movie.onDestroy();
		g_voice_player.release();

		System.gc();
		super.onDestroy();
	}
	
	/**
	 * コインボタンが押された時
	 * @param v
	 */
	private void on_click_coin(View v){
		// A cost above the balance adds a full-screen NoCoinView. Otherwise a confirm dialog
		// appears; for example, a balance of 80 and a cost of 50 leaves 30 after confirming.
		int tag = Integer.parseInt(v.getTag().toString());
		final PurchaseItem item = (PurchaseItem) listView.getItemAtPosition(tag);
		final int coin = item.coin;
		final int all_pt = A_Data.loadIntGData(this, "coins", 0);
		if(coin > all_pt){
			NoCoinView ncv = new NoCoinView(this);
			ncv.init(this, coin);
			addContentView(ncv, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
		}else{
			AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false)
				.setTitle(R.string.shop_coin_info).setMessage(String.format(getString(R.string.shop_coin_message),coin))
				.setPositiveButton(getString(R.string.shop_exchange),new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						//コイン減算
						int pt = all_pt - coin;
						if(pt < 0){
							pt = 0;
						}
						A_Data.saveIntGData(PurchaseView.this, "coins", pt);
						//購入履歴を更新
						A_Data.saveBooleanData(PurchaseView.this, "addon_purchase_" + item.addon_code, true);
						//リスト更新
						refresh();
						//お礼画面
						coin_purchased();
					}
				}).setNegativeButton(getString(R.string.shop_close), null).create();
				A_Util.set_dialog_center(this, dialog);
				dialog.show();
		}
	}
	
	/**
	 * コイン購入後
	 */
	private void coin_purchased(){
		// Reads the balance back from storage so the banner shows the saved value.
		int coins = A_Data.loadIntGData(this, "coins", 0);
		movie.setCoin("" + coins);
		AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false)
		.setTitle(R.string.info_head).setMessage(R.string.coin_purchased)
		.setNegativeButton(getString(R.string.shop_close), null).create();
		A_Util.set_dialog_center(this, dialog);
		dialog.show();
	}
}
