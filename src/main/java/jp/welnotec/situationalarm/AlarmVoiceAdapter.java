/*
 * Draws AlarmVoiceActivity's CollectionItem rows, inflating a new view on each call. A row with an
 * empty voice_str shows its title in the header layout. Other rows show a play icon and a select
 * button, drawn in black only when the row is enabled and its mp3 exists under
 * files/alarm/<g_code>/. Otherwise the row is drawn in gray without a select button, which is
 * tagged with the row position.
 */
package jp.welnotec.situationalarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class AlarmVoiceAdapter extends ArrayAdapter<CollectionItem> {

	private Context g_context;
    private LayoutInflater inflater;

    public AlarmVoiceAdapter(Context context, int textViewResourceId, List<CollectionItem> objects) {
          super(context, textViewResourceId, objects);
          g_context = context;
          inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	CollectionItem item = getItem(position);
    	View view;
			// An empty voice string is how get_collection_data marks header rows.
			if(item.voice_str == null || item.voice_str.equals("")){
				view = inflater.inflate(R.layout.collection_head_layout, null);
				view.setClickable(true);
		          //ヘッダーのとき
		          TextView title = (TextView)view.findViewById(R.id.collection_header);
		          title.setText(item.title);
			}else{
				view = inflater.inflate(R.layout.alarmvoice_item, null);

				ImageView bt_play = (ImageView)view.findViewById(R.id.list_play);

				bt_play.setSelected(item.selected);

                TextView title = (TextView)view.findViewById(R.id.title);
                // The row position is kept as a string tag, which is how the activity's click
                // handlers find the matching entries in its lists.
                title.setTag("" + item.position);
				view.setClickable(false);

				ListView listView = (ListView)parent;
				if(listView != null && listView.getCheckedItemPosition() == position){
				    view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				}else{
				    view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				}
                view.setBackgroundColor(android.graphics.Color.WHITE);

				ImageButton bt_check = (ImageButton)view.findViewById(R.id.alarm_on);
				bt_check.setVisibility(ImageView.VISIBLE);

                if(item.enabled){
                    // The activity's static code is read at draw time, so after a character switch
                    // the file paths follow the new code.
                    String g_code = AlarmVoiceActivity.g_code;

                    boolean has_file = A_File.returnFile(g_context.getFilesDir().getPath() + "/alarm/"+ g_code +"/"+item.voice_str + ".mp3");
                    if(has_file){
                        title.setTextColor(android.graphics.Color.BLACK);
                        title.setText(item.title);
                       bt_play.setVisibility(ImageView.VISIBLE);
                        bt_check.setVisibility(ImageView.VISIBLE);

                    }else{
                        title.setTextColor(android.graphics.Color.LTGRAY);
                        title.setText(item.title);
                        bt_check.setVisibility(ImageView.GONE);
                        bt_play.setVisibility(ImageView.VISIBLE);
                    }

                }else{
                    title.setTextColor(android.graphics.Color.LTGRAY);
                    title.setText(item.title);
                    bt_check.setVisibility(ImageView.GONE);
                    bt_play.setVisibility(ImageView.VISIBLE);
                }

                // The button shows as selected when this row's voice equals the one currently
                // stored in "tmp_voice_selected".
                boolean is_checked = A_Data.loadStringData(getContext(),"tmp_voice_selected","").equals(item.voice_str);
                bt_check.setSelected(is_checked);


                // on_click_voice_selected parses this tag back into the index of the activity's
                // parallel lists.
                bt_check.setTag(item.position+"");
		    }
			return view;
    }
}
