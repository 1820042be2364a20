/*
 * Turns CollectionItem entries into list rows, picking one of two layouts per item. An item with a
 * null or empty voice_str becomes a header showing only its title. Any other item becomes a row
 * with a play icon, title and checkbox. The checkbox's state is read from preferences, keyed by
 * the list index stored under g_now_mylist_index and the item's voice_str. Items that are not
 * enabled hide their title, checkbox and play icon.
 */
package jp.welnotec.situationalarm;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

//-------------------------------------------------------
//
//	親クラス	ArrayAdapter<CollectionItem>()
//
//	説明	CollectionItemをlistviewにセットする
//			Adapterをつくり
//			Adapterで必要な情報をlistviewにセットする
//			getViewをオーバーライドした場合は、
//			Adapterクラス自ら画面表示情報をViewとして出力する
//
//-------------------------------------------------------

public class CollectionItemAdapter extends ArrayAdapter<CollectionItem> {

    //-------------------------------------------------------
    //	保持する変数（定数以外）
    //-------------------------------------------------------
    private LayoutInflater inflater;

    //-------------------------------------------------------
    //	親クラスのコンストラクタの上書き
    //-------------------------------------------------------
    private Context g_context;
    public CollectionItemAdapter(Context context,  int textViewResourceId, List<CollectionItem> objects){
        super(context, textViewResourceId, objects);
        g_context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
    }

    //-------------------------------------------------------
    //	listviewとデータをつなげる
    //-------------------------------------------------------
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CollectionItem item = this.getItem(position);

        View item_view = null;

        if(item.voice_str == null || item.voice_str.equals("")) {
            item_view = inflater.inflate(R.layout.collection_head_layout, null);
            // A clickable header consumes taps itself, so the ListView's item-click listener does
            // not fire for it.
            item_view.setClickable(true);
            item_view.setBackgroundColor(Color.WHITE);

            TextView header = (TextView)item_view.findViewById(R.id.collection_header);
            header.setText(item.title);

            return item_view;
        }

        item_view = inflater.inflate(R.layout.collection_item, null);

        //---------------------
        //再生アイコン
        //---------------------
        ImageView list_play = (ImageView)item_view.findViewById(R.id.list_play);
        list_play.setSelected(item.selected);

        //タイトル
        TextView title = (TextView)item_view.findViewById(R.id.title);

        // The title is tagged with the item's own position field as a String. The checkbox is
        // tagged with the adapter position as an Integer, so listeners must read each accordingly.
        title.setTag("" + item.position);


        //---------------------
        //チェックボックス
        //---------------------
        CheckBox check = (CheckBox)item_view.findViewById(R.id.check);

        //チェック状態設定
        int mylist_index = A_Data.loadIntData(g_context, "g_now_mylist_index", 0);
        // Checked state is stored per list and per voice, e.g. check_list_2_ followed by the
        // voice_str for list 2. A missing key means unchecked.
        boolean is_checked = A_Data.loadBooleanData(g_context, "check_list_"+mylist_index+"_"+item.voice_str, false);
        check.setChecked(is_checked);

        //タグを設定（チェックボックスのリスナーを利用する）
        check.setTag(position);

        // A non-clickable row lets the ListView handle taps as item clicks.
        item_view.setClickable(false);

        //アイテムがプレイリストに選択されたときの背景色
        ListView list = (ListView)parent;
        if( list!=null && list.getCheckedItemPosition()==position )
        {
            item_view.setBackgroundColor(Color.TRANSPARENT);
        }else{
            item_view.setBackgroundColor(Color.TRANSPARENT);
        }

        // Whatever the branch above chose, every item row ends with a white background.
        item_view.setBackgroundColor(Color.WHITE);

        check.setVisibility(View.VISIBLE);

        if(item.enabled) {
            title.setText(item.title);
            title.setTextColor(Color.BLACK);

            list_play.setVisibility(View.VISIBLE);
            check.setVisibility(View.VISIBLE);

            item_view.setClickable(false);
        } else {

            title.setText(item.title);
            // A fixed placeholder replaces the title, so a disabled item's real title is never
            // shown.
            title.setText("\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f");
            title.setTextColor(Color.LTGRAY);

            check.setVisibility(View.GONE);

            // INVISIBLE keeps the icon's space so titles stay aligned, while the GONE checkbox
            // frees its space.
            list_play.setVisibility(View.INVISIBLE);

            // Clickable rows consume taps, so disabled items never reach the ListView's click
            // listener.
            item_view.setClickable(true);
        }

        return item_view;
    }
}
