/*
 * Holds the data for one shop row that PurchaseAdapter reads. enabled picks the bought layout,
 * type 0 marks a price or coin item, and an empty price or a zero coin hides its button. An empty
 * voice_name hides the preview, and the three listeners go to the buy, coin and preview buttons.
 */
package jp.welnotec.situationalarm;

import android.view.View;

// ショップ内のアイテム
public class PurchaseItem {
	public String title;                                 // タイトル
	public String sub_icon;                              // サブ画像
	public String icon;                                  // アイコン画像
	public boolean enabled;                              // 購入済みフラグ
	public View.OnClickListener listener;                // 購入機能
	public String addon_code;                            // アドオンの種類
	public String voice_name;                            // プレビュー再生音声
	public int index;
	public String price;
	public String description;
    public String folder;
    public int type;
    public String app;
    public View.OnClickListener preview_listener;        // 試聴機能
    public View.OnClickListener coin_listener;           // コインを使って購入するリスナー

	// コイン交換する場合のコイン数
	public int coin = 0;
}
