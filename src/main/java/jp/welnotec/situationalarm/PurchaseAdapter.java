/*
 * Renders shop rows from PurchaseItem objects. Each row's buttons are tagged with the row position
 * and given the item's own listeners. The item's enabled, type, price, coin and voice_name fields
 * decide which of the buy, coin-exchange and preview buttons and the bought mark are visible. Rows
 * are recycled, so every branch sets the visibility of each button it depends on.
 */
package jp.welnotec.situationalarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tools.Util;

// ショップのアイテムを表示するアダプター
public class PurchaseAdapter extends ArrayAdapter<PurchaseItem> {

	private LayoutInflater inflater;
	private AbsListView.LayoutParams params;
	private float g_width = 640f;
	private Context g_context = null;
	
	public PurchaseAdapter(Context context, int textViewResourceId,
			List<PurchaseItem> objects) {
		super(context, textViewResourceId, objects);

		g_context = context;
		// Row height is 53% of the display width, so 1080 pixels wide gives (int)572.4 = 572; the
		// shared params are applied only when a row is first inflated.
		g_width = Util.getDisplaySize(g_context).x;
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,(int)(g_width*0.53f));
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;

		if (convertView == null) {
			// 表示用のViewを作成する
			view = inflater.inflate(R.layout.purchase_item, null);
			view.setLayoutParams(params);
		}else{
			view = convertView;
		}

		// リストの位置に対応したデータを持つオブジェクトを取り込み
		PurchaseItem item = this.getItem(position);

		if( item != null ){
			// ショップのアイテムnameを設定する
			TextView title = (TextView)view.findViewById(R.id.title);
			title.setText(item.title);
			title.setTextSize(18f);

			TextView description = (TextView)view.findViewById(R.id.description);
            description.setText(item.description);

			Button preview_button = (Button)view.findViewById(R.id.preview_button);
			// The position is stored as an Integer tag so each listener can look up the row that
			// was pressed.
			preview_button.setTag(position);
			preview_button.setOnClickListener(item.preview_listener);  // ボタンのリスナーをインストール
		
			// ショップボタンを設定する
			Button buy_button = (Button)view.findViewById(R.id.buy_button);
			buy_button.setOnClickListener(item.listener);  // ボタンのリスナーをインストール
			buy_button.setTag(position);
			buy_button.setBackgroundResource(R.drawable.shop_buy);
			
			// coinを使って購入するボタンを設定する
			Button coin_buy_button = (Button)view.findViewById(R.id.coin_buy_button);
			coin_buy_button.setTag(position);
			coin_buy_button.setOnClickListener(item.coin_listener);  // ボタンのリスナーをインストール

			// ショップアイコンを設定する
			ImageView icon_image = (ImageView)view.findViewById(R.id.icon);
			
			// アイコンを設定する
			icon_image.setImageResource(
					g_context.getResources().getIdentifier(
							item.icon.replace(".png", ""), "drawable", g_context.getPackageName()));

			// ショップ購入済み画像を設定する
			View bought_check = (View)view.findViewById(R.id.shop_bought);

			// 購入状態に合わせた表示を行う
			if( item.enabled ){
                // Bought items show the check mark and the preview button and hide both purchase
                // buttons; the buy text is cleared so a recycled row does not keep an old price.
                bought_check.setVisibility(View.VISIBLE);
                preview_button.setVisibility(View.VISIBLE);
                
				// 購入ボタンだけ非表示にする
                buy_button.setVisibility(View.INVISIBLE);
                coin_buy_button.setVisibility(View.INVISIBLE);
				buy_button.setText("");
			}else{
                bought_check.setVisibility(View.INVISIBLE);
                preview_button.setVisibility(View.VISIBLE);

				// 購入ボタンを設定する
				if( item.type == 0 ){
					// A type 0 row shows the buy button only with a non-empty price and the coin
					// button only when coin is above 0; the coin text is set in both branches.
					if( item.price!=null && ! item.price.isEmpty() ){

						// 購入ボタンを表示する
						buy_button.setText(item.price);
						buy_button.setClickable(true);
						buy_button.setVisibility(View.VISIBLE);
					}else{

						// 購入ボタンを非表示にする
						buy_button.setClickable(false);
						buy_button.setVisibility(View.INVISIBLE);
					}
					
					// コイン交換ボタンを設定する
					if( item.coin > 0 ){
						coin_buy_button.setVisibility(View.VISIBLE);
						coin_buy_button.setText(String.format(g_context.getString(R.string.shop_coin_exchange), item.coin));
					}else{
						coin_buy_button.setVisibility(View.INVISIBLE);
						coin_buy_button.setText(String.format(g_context.getString(R.string.shop_coin_exchange), item.coin));
					}
				}else{
					// ツイート・レビュー・チェック・アプリの行は「入手する」だけを表示する
					buy_button.setText(R.string.shop_get);
					// Any other type shows only the buy button, with the shop_get text.
					buy_button.setClickable(true);
					buy_button.setVisibility(View.VISIBLE);
					coin_buy_button.setVisibility(View.INVISIBLE);
				}
			}
			
			// voiceが存在しない場合は試聴ボタンを無効化する
			if( item.voice_name == null || item.voice_name.equals("") ){
				// Runs after the purchase-state branches, so a missing voice_name hides the
				// preview even where it was just made visible.
				preview_button.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}
}
