/*
 * Lets the user choose the voice clip for one of the three voice slots ("0" to "2") of an alarm,
 * then writes that choice back to the alarm. onCreate copies the slot's current sound and message
 * into the preferences "tmp_voice_selected" and "tmp_serifu". In onStart, set_up reads header
 * titles and voice rows for the current character code and fills the list through
 * AlarmVoiceAdapter. Tapping a row plays its clip and scrolls its text, and the row's select
 * button rewrites the two preferences. on_click_menu_return copies the preferences into the alarm
 * item, saves it and opens AlarmDetailActivity; the static g_code is shared with the adapter to
 * build clip paths.
 */
package jp.welnotec.situationalarm;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AlarmVoiceActivity extends ActivityController{


	//Views
	private ListView listView = null;
    /**
     * Rebuilt by readListItem on every set_up; list_check_item and on_click_voice_selected use
     * whichever adapter is current.
     */
    private AlarmVoiceAdapter adapter;

	//General Variables
	private ArrayList<String> 						g_header 				= null;
	private A_CustomPlayer 							g_voice_player			= new A_CustomPlayer ();
    /**
     * Character code used as the table suffix, the drawable name suffix and the folder under
     * files/alarm. It is static so AlarmVoiceAdapter reads the same value when it draws rows.
     * onCreate sets it from the slot's sound, and select_chara replaces it.
     */
    public  static String                           g_code;
	private String                                  g_alarm_index;
    private String                                  g_voice_no;

	/**
	 * Set by on_click_menu_return so that onPause does not repeat the stop that already ran.
	 */
	private boolean									is_finish				= false;
	/**
	 * List position of the row now playing, or -1 when nothing plays; a second tap on the same
	 * position stops playback instead of restarting it.
	 */
	private int                                     g_play_position         = -1;

	private Handler handler 												= new Handler();
	/**
	 * Holds the last text scroller started, so init_scroll_view can cancel it; it stays null until
	 * auto_scroll_text first runs.
	 */
	private Runnable runnable 												= null;

	//Collection Data
	private String 						    bak_icon 						= null;
	/**
	 * While true, the scroller keeps rescheduling itself but does not advance; on_click_stop
	 * resets it.
	 */
	private boolean 						g_now_pause 					= false;
	/**
	 * These lists run in parallel, with one entry per list row (header rows included) at the same
	 * index as CollectionItem.position, and button tags are parsed back into that index.
	 */
	private ArrayList<String> 				g_collection_voice 				= null;
	private ArrayList<String> 				g_collection_serifu				= null;
	private ArrayList<Integer>				g_collection_total_index 		= null;
	private ArrayList<Integer>				g_collection_add_index 			= null;
	private ArrayList<String> 				g_collection_add_code 			= null;
	private ArrayList<Integer>				g_collection_add_type 			= null;
    private ArrayList<Integer>              g_already_open                  = null;

	private Dialog                          g_select_dialog;
	/**
	 * Index into the picker's code array; it defaults to the row whose code equals g_code.
	 */
	private int                             g_select_target                 = 0;
	AlarmConfigItem  						g_item;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarmvoice_layout);

		g_header 					= new ArrayList<String> ();
		g_collection_voice 			= new ArrayList<String> ();
		g_collection_serifu 		= new ArrayList<String> ();
		g_collection_total_index 	= new ArrayList<Integer>();
		g_collection_add_index      = new ArrayList<Integer>();
		g_collection_add_code       = new ArrayList<String> ();
		g_collection_add_type       = new ArrayList<Integer>();
        g_already_open              = new ArrayList<Integer> ();

		Bundle extras       = getIntent().getExtras();
        // The starting intent must supply both strings; g_voice_no is compared with equals later,
        // so a missing value throws.
        g_alarm_index       = extras.getString("alarm_index");
        g_voice_no          = extras.getString("voice_no");

        g_item              = A_SituUtil.get_item(this,"",g_alarm_index);
        g_code              = A_Data.get_code(this);

        // Any value other than "0", "1" or "2" leaves the preferences untouched and keeps g_code
        // from A_Data.get_code.
        if(g_voice_no.equals("0")){
                A_Data.saveStringData(AlarmVoiceActivity.this,"tmp_voice_selected",g_item.alarm_sound_0);
                A_Data.saveStringData(AlarmVoiceActivity.this,"tmp_serifu",g_item.alarm_message_0);
                // check_voice_type derives the character code from the stored sound, so the list
                // opens on the character of the slot's current voice.
                g_code              = A_SituUtil.check_voice_type(this, g_item.alarm_sound_0);
        }else if(g_voice_no.equals("1")){
                A_Data.saveStringData(AlarmVoiceActivity.this,"tmp_voice_selected",g_item.alarm_sound_1);
                A_Data.saveStringData(AlarmVoiceActivity.this,"tmp_serifu",g_item.alarm_message_1);
                g_code              = A_SituUtil.check_voice_type(this, g_item.alarm_sound_1);
        }else if(g_voice_no.equals("2")){
                A_Data.saveStringData(AlarmVoiceActivity.this,"tmp_voice_selected",g_item.alarm_sound_2);
                A_Data.saveStringData(AlarmVoiceActivity.this,"tmp_serifu",g_item.alarm_message_2);
                g_code              = A_SituUtil.check_voice_type(this, g_item.alarm_sound_2);
        }
		fade_out(null);
    }

    /**
     * The steps run in this order because get_collection_data reads titles from g_header while it
     * inserts header rows. Running set_up again rebuilds the images, data and adapter from scratch
     * for the current g_code.
     */
    private void set_up(){

        ImageView logo_view = (ImageView)findViewById(R.id.character_select_logo);
        ImageView icon_view = (ImageView)findViewById(R.id.character_select_icon);

        // Drawable names are built from the code, e.g. code "x" gives "charaselect_logo_x" and
        // "alarmvoice_select_x".
        int resid = getResources().getIdentifier("charaselect_logo_" + g_code , "drawable", getPackageName());
        logo_view.setImageResource( resid );
        resid = getResources().getIdentifier("alarmvoice_select_" + g_code , "drawable", getPackageName());
        icon_view.setImageResource( resid );


        get_header_data ();
        get_collection_data();
		makelistView  ();
    }

    @Override
    public void onStart() {
        super.onStart();
    	// Running set_up here rebuilds the list each time the activity becomes visible again.
    	set_up();
    }

    /**
     * Fills g_header with the short titles of addons whose enabled and mode columns are 0, in
     * addon_index order. Entry 0 is the fixed top header, and each later entry titles one inserted
     * header row.
     */
    private void  get_header_data () {

        g_header.clear();

		//HEADERデータを取得する
		A_DB.check_db(this);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

		//CATEGORY
		String select = "enabled = 0 and mode = 0 ";
		Cursor c = db.query(
				"addon_" + g_code
				, new String[] {getString(R.string.tb_short_title )}
				, select, null, null, null, "addon_index"
		);

		// On an empty result, moveToFirst leaves the cursor after the last row, so the loop adds
		// nothing.
		c.moveToFirst();

		while(!c.isAfterLast()){
	        g_header.add(c.getString(0));
			c.moveToNext();
		}

		c.close();
		db.close();
    }

    /**
     * Joins each voice row to its addon on both addon_index and total_index, keeps only addons
     * with enabled and mode equal to 0, and orders the rows by total_index and then
     * category_index. The result is flattened into the parallel lists, with a header row placed
     * before each new total_index.
     */
    private void get_collection_data (){
		g_collection_voice.clear();
    	g_collection_serifu.clear();
		g_collection_total_index.clear();
		g_collection_add_index.clear();
		g_collection_add_code.clear();
		g_collection_add_type.clear();
        g_already_open.clear();

        //VOICEデータの読み込み
		A_DB.check_db(this);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

        //CATEGORY
        String query = "select voice,serifu,category_index,voice_collection_##.total_index as v_total , already_open,voice_collection_##.addon_index , english ,addon_##.addon_code as code, album_icon ,purchase_type"
		+ " from voice_collection_## inner join addon_##"
		+ " on (addon_##.addon_index = voice_collection_##.addon_index and addon_##.total_index = voice_collection_##.total_index )"
		+ " where addon_##.enabled = 0 and addon_##.mode = 0 "
        + " order by voice_collection_##.total_index,category_index;";

        // Every "##" becomes the code, e.g. code "a" queries voice_collection_a joined to addon_a.
        query   = query.replace("##", g_code);
        Log.v("Comment", "SQL  " + query);

        Cursor c = db.rawQuery(
                query, null
        );

		c.moveToFirst();
		int category_index = 1;
		int prev_total_index = 0;
		// c_total_Index is never changed, so header rows record 0 in both add_index and
		// already_open. Because already_open is 0, readListItem treats header rows as enabled.
		Integer c_total_Index = 0;

		while(!c.isAfterLast()){
            if(bak_icon == null){
                String album_icon = c.getString(c.getColumnIndex("album_icon"));
                if(album_icon != null){
                    bak_icon = album_icon.replace(".png","");
                }else{
                    bak_icon = "0";
                }
            }
			int total_index = c.getInt(c.getColumnIndex("v_total"));
			// A change in v_total starts a new group, and a header row is inserted before it.
			// Since prev_total_index starts at 0, a first group with total_index 0 gets no
			// inserted header; its title is the fixed header set in readListItem. The Nth change
			// takes g_header[N], so g_header needs more entries than there are such changes, or
			// get throws.
			if(prev_total_index != total_index){
				// An empty voice string marks a header row; readListItem and the adapter both test
				// for it. Header rows also get purchase type 999.
				g_collection_voice.add("");
		    	g_collection_serifu.add( g_header.get(category_index));
		    	category_index++;
		    	g_collection_total_index.add	(total_index);
				g_collection_add_index.add      (c_total_Index);
				g_collection_add_code.add       ("");
				g_collection_add_type.add       (999);
				g_already_open.add              (c_total_Index);
                c.getString(c.getColumnIndex("album_icon"));
                prev_total_index = total_index;
			}
	    	g_collection_voice.add(c.getString(c.getColumnIndex("voice")));
	    	// The serifu column name comes from a string resource, so the language column can
	    	// differ per resource set.
	    	g_collection_serifu.add(c.getString(c.getColumnIndex(getString(R.string.tb_serifu))));
			g_collection_add_index.add      (c.getInt(c.getColumnIndex("addon_index")));
			g_collection_total_index.add	(total_index);
			g_collection_add_code.add       (c.getString(c.getColumnIndex("code")));
			g_collection_add_type.add       (c.getInt   (c.getColumnIndex("purchase_type")));
            // readListItem treats a value of 0 as already unlocked.
            g_already_open.add              (c.getInt   (c.getColumnIndex("already_open")));

			c.moveToNext();
		}
		c.close();
		db.close();
    }

	/**
	 * Resets all playback state. It stops both g_voice_player and VOICE_ALARM_Controller, unmarks
	 * the playing row, clears the list check and hides the scroller. list_check_item has to run
	 * before g_play_position is set back to -1, because it uses that position to find the row.
	 */
	public void on_click_stop(View v){
		g_now_pause = false;

		g_voice_player.stop();
        g_voice_player.setListener(null);
		VOICE_ALARM_Controller.stop_voice();
		list_check_item(false);
		listView.setSelection(-1);
		listView.setItemChecked(-1, true);
		init_scroll_view ();
		g_play_position = -1;
	}

	private void list_check_item(boolean is_check){
        // Does nothing when no row is playing; otherwise it sets the item's selected flag, which
        // the adapter uses for the play icon.
        if(g_play_position > -1){
            CollectionItem item = adapter.getItem(g_play_position);
            item.selected               = is_check;
            adapter.notifyDataSetChanged();
        }
	}

    /**
     * Stops playback, copies the two preferences into the fields of the chosen slot, picks the
     * slot image, saves the item and then opens the detail screen for the same alarm index.
     */
    public void on_click_menu_return(View v){

		is_finish = true;
		on_click_stop(null);
		stop_voice();

        if(g_voice_no.equals("0")){
            g_item.alarm_sound_0    = A_Data.loadStringData(AlarmVoiceActivity.this,"tmp_voice_selected","");
            g_item.alarm_message_0   = A_Data.loadStringData(AlarmVoiceActivity.this,"tmp_serifu","");
            // An empty selection shows the "no character" image; otherwise the image follows the
            // chosen voice's character.
            if(g_item.alarm_sound_0.equals("")){
                g_item.alarm_image_0    = "alarmdetails_character_no";
            }else{
                // The image name ends with the character code derived from the chosen sound, so it
                // changes when a voice from another character is chosen.
                g_item.alarm_image_0    = "alarmdetails_chara_"+A_SituUtil.check_voice_type(this, g_item.alarm_sound_0);

            }
        }else if(g_voice_no.equals("1")){
            g_item.alarm_sound_1    = A_Data.loadStringData(AlarmVoiceActivity.this,"tmp_voice_selected","");
            g_item.alarm_message_1   = A_Data.loadStringData(AlarmVoiceActivity.this,"tmp_serifu","");
            if(g_item.alarm_sound_1.equals("")){
                g_item.alarm_image_1    = "alarmdetails_character_no";
            }else{
                g_item.alarm_image_1    = "alarmdetails_chara_"+A_SituUtil.check_voice_type(this, g_item.alarm_sound_1);
            }
        }else if(g_voice_no.equals("2")){
            g_item.alarm_sound_2    = A_Data.loadStringData(AlarmVoiceActivity.this,"tmp_voice_selected","");
            g_item. alarm_message_2   = A_Data.loadStringData(AlarmVoiceActivity.this,"tmp_serifu","");
            if(g_item.alarm_sound_2.equals("")){
                g_item.alarm_image_2    = "alarmdetails_character_no";
            }else{
                g_item.alarm_image_2    = "alarmdetails_chara_"+A_SituUtil.check_voice_type(this, g_item.alarm_sound_2);
            }
        }
        A_SituUtil.set_item(this,"",g_alarm_index,g_item);
        Intent intent = new Intent(this, AlarmDetailActivity.class);
        intent.putExtra("alarm_index", g_alarm_index);

        fade_in(intent);
    }

    /**
     * Builds one CollectionItem per entry of the parallel lists and decides whether each row is
     * enabled. It then installs a new adapter and sets the top header to g_header[0].
     */
    private void readListItem(){

    	List<CollectionItem> list = new ArrayList<CollectionItem>();
    	int category_index = 0;
    	// category_index counts the header rows seen so far. Each row's header_index stores it, and
    	// set_header_title uses it as an index into g_header.
    	for (int index = 0; index < g_collection_serifu.size() ; index++){
            CollectionItem item     = new CollectionItem();

              String path = g_collection_voice.get(index);

              if(path == null || path.equals("")){
                category_index++;
                item.title  = g_collection_serifu.get(index);
              }else{
                  item.title  = g_collection_serifu.get(index);
              }
              item.voice_str          = path;
              item.header_index       = category_index;
                   item.total_index        = g_collection_total_index.get(index);
                   item.addon_index        = g_collection_add_index.get(index);
                   item.position           = index;
                   item.addon_code         = g_collection_add_code.get(index);

                   //個別購入しているかチェック
                   boolean is_purchase     = A_Data.loadBooleanData(this, "addon_purchase_" + item.addon_code, false);
                   int purchase_type       = g_collection_add_type .get(index);
                   boolean is_already_open = (g_already_open.get(index) == 0);

                   // Taken together, a row is enabled when it is purchased with a purchase_type of
                   // 0 or more, or when already_open is 0. For example, a purchase_type of 2 that
                   // has not been purchased and has already_open 1 gives a locked row.
                   if( (is_purchase && (purchase_type == 0 || purchase_type == 1))
                       || (is_purchase && purchase_type >  1)
                       || is_already_open
                       ){
                       item.enabled     = true;
                   }else{
                       item.enabled     = false;
                       // Locked rows get "blank" instead of their file, so speak_voice is passed
                       // just "blank" with no folder.
                       item.voice_str   = "blank";
                   }

            list.add(item);
    	}

		adapter = new AlarmVoiceAdapter(this, 0, list);
		listView.setAdapter(adapter);

        TextView title = (TextView)findViewById(R.id.collection_header);
		title.setText(g_header.get(0));
    }

    /**
     * Sets up the list for single choice, attaches the tap handler, fills the rows with
     * readListItem and then attaches the scroll listener that keeps the header title in step with
     * the rows.
     */
    private void makelistView (){
		listView = (ListView)findViewById(R.id.collection_view);

        listView.setScrollingCacheEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        //クリックイベント
        listView.setClickable(true);
        //フォーカス取得
        listView.setFocusable(true);
        //タッチ可能
        listView.setFocusableInTouchMode(true);
        //フォーカスの音
        listView.setSoundEffectsEnabled(false);
        //アイテムもフォーカス可能にする
        //(デフォルトでリストはフォーカスできない)
        listView.setItemsCanFocus(true);

        listView.setSelected(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                  // A tap on the playing row only stops it. A tap on another row stops the current
                  // clip first and then records the new position, so list_check_item(true) marks
                  // the new row.
                  if(g_play_position == position){
                       on_click_stop( null );
                       return;
                  }else{
                       on_click_stop( null );
                       g_play_position         = position;
                  }
                  CollectionItem item = adapter.getItem(position);
                  list_check_item(true);
                  speak_voice(item.voice_str);
                  listView.setItemChecked(position, true);

                       // Shows the tapped row's title in the scrolling text strip.
                       auto_scroll_text(0,item.title);
              }
          });

        readListItem();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

        	@Override
        	public void onScroll(AbsListView scroll, int firstVisibleItem,int visibleItemCount, int totalItemCount)
        	{
				// onScroll fires on every scroll change, so the header follows whichever section
				// is at the top.
				set_header_title(firstVisibleItem);
        	}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
        });
    }

    /**
     * The checkbox tag is the row position. Its state is stored under a key made of the current
     * my-list index and the voice file name, e.g. list 2 and voice "v01" give "check_list_2_v01".
     * Playback is stopped afterwards.
     */
    public void on_check_click(View v){

          int index = Integer.parseInt(v.getTag().toString());
          CheckBox on_check = (CheckBox) v;

        A_Data.saveBooleanData(
                this,
                "check_list_" + A_Data.loadIntData(this,"g_now_mylist_index",0)
                    +"_"+ g_collection_voice.get(index)
                ,on_check.isChecked());

          on_click_stop(null);
    }

    /**
     * Looks at the row above the first visible one; header_index counts the headers up to that
     * row, so it picks the title of the section it belongs to. For example, first visible 5 with
     * row 4 at header_index 1 shows g_header[1], while index 0 leaves the title unchanged.
     */
    private void set_header_title(int index){

        if(index == 0) return;
        CollectionItem item = (CollectionItem)listView.getItemAtPosition(index - 1);

        if(item == null) return;

           if(item.header_index > -1){
           ((TextView)findViewById(R.id.collection_header)).setText(g_header.get(item.header_index));
           }
    }
    @Override
    public void onPause() {
        super.onPause();
        // When leaving through on_click_menu_return, on_click_stop has already run.
        if(!is_finish){
            on_click_stop(null);
        }
        VOICE_ALARM_Controller.stop_voice();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        g_voice_player.release();
        super.onDestroy();
    }

    /**
     * Plays files/alarm/<code>/<voice> through VOICE_ALARM_Controller rather than g_voice_player.
     * The completion callback clears the row mark, the scroller, the list check and
     * g_play_position, like on_click_stop but without stopping any player.
     */
    public void speak_voice(String voice_path){
    	String strPath  = getFilesDir().getPath() + "/alarm/" + g_code + "/";
    	if(voice_path.equals("blank")){
    		strPath = "";
    	}

        VOICE_ALARM_Controller.speak_voice(
                this,
                strPath + voice_path ,
                1.0f,
                new A_OnCompletionListener() {
                    @Override
                    public void onCustomCompletion(int _cnt) {
                        list_check_item(false);
                        init_scroll_view ();
                        listView.setItemChecked(-1, true);
                        g_play_position         = -1;
                    }
                });
    }

    /**
     * Stops only g_voice_player; clips started by speak_voice are stopped by
     * VOICE_ALARM_Controller.stop_voice instead.
     */
    public void stop_voice(){
    	 g_voice_player.stop();
    	 g_voice_player.setListener(null);
    }

    public void pause_voice(){
    	g_voice_player.pause();
    }

    private void init_scroll_view (){
        // Acts only after a scroller has been created; it cancels pending posts, clears and
        // rewinds the text, and hides the strip.
        if(runnable != null){

            handler.removeCallbacks(runnable);

            HorizontalScrollView hsv = (HorizontalScrollView) findViewById( R.id.scroll);
            TextView txtview=(TextView)hsv.findViewById(R.id.scroll_text);
            txtview.setText("");
            hsv.scrollTo(0, 0);
            hsv.setVisibility(HorizontalScrollView.INVISIBLE);
        }
    }

    /**
     * Fades the text in and measures its width in pixels with a Paint of the same text size.
     * max_count is that width minus the strip width, and each tick every 20 ms moves the strip 2
     * px until count exceeds max_count. For example, text of 500 px in a 300 px strip gives
     * max_count 200, so 201 ticks after a 1 s delay; shorter text gives a negative max_count, and
     * the first tick stops at once.
     */
    private void auto_scroll_text(int index,String value){

        final HorizontalScrollView scroll_view = (HorizontalScrollView) findViewById( R.id.scroll);
        scroll_view.setVisibility(HorizontalScrollView.VISIBLE);

        final TextView txtview=(TextView)scroll_view.findViewById(R.id.scroll_text);
        AlphaAnimation alpha = new AlphaAnimation(0.f, 1.f);
        alpha.setDuration(300);//アニメーションの時間をミリ秒単位で設定
        txtview.startAnimation(alpha);
        txtview.setText(value);

        Paint pt = new Paint();
        pt.setTextSize(txtview.getTextSize());

        final int max_count = ((int)pt.measureText(txtview.getText() + "") - scroll_view.getWidth());

        // The field is replaced here; a previous scroller has already been cancelled by
        // on_click_stop, which onItemClick calls before it gets here.
        runnable = new Runnable(){

            private int count = 0;

            @Override
            public void run() {

                    if(count > max_count){
                        handler.removeCallbacks(runnable);
                    }else{
                        if(!g_now_pause){
                            count++;
                            scroll_view.scrollBy(2, 0);
                        }
                        handler.postDelayed(runnable, 20);
                    }
            }
        };

        handler.postDelayed(runnable, 1000);
    }

    /**
     * Toggles the row's select button. Selecting stores that row's voice and text in the
     * preferences, and deselecting stores empty strings. The redraw then marks only the row whose
     * voice equals the stored value.
     */
    public void on_click_voice_selected(View v){

        final ImageButton select_button = (ImageButton) v;
        boolean is_select = !select_button.isSelected();
        select_button.setSelected(is_select);

        int position = Integer.parseInt(v.getTag().toString());

        String voice_path   = g_collection_voice.get(position);
        String text         = g_collection_serifu.get(position);

        if(is_select){
            A_Data.saveStringData(AlarmVoiceActivity.this,"tmp_voice_selected",voice_path);
            A_Data.saveStringData(AlarmVoiceActivity.this,"tmp_serifu",text);
        }else{
            A_Data.saveStringData(AlarmVoiceActivity.this,"tmp_voice_selected","");
            A_Data.saveStringData(AlarmVoiceActivity.this,"tmp_serifu","");
        }

        adapter.notifyDataSetChanged();

    }

    /**
     * Lists the rows of addon_category as names, with their addon_type codes in a parallel array,
     * and preselects the entry for the current g_code. Taps only move g_select_target;
     * remove_button applies the choice through select_chara, and cancel_button closes the dialog
     * without a change.
     */
    public void show_picker(View v){

        A_DB.check_db(this);
        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

        //Listにセットするitemデータ
        Cursor c = db.query(
                "addon_category"
                ,
                new String[] {getString(R.string.tb_cateogry),"addon_type"}
                , null, null, null, null, "category_index"
        );

        c.moveToFirst();

        final String[] res = new String[c.getCount()];
        final String[] code = new String[c.getCount()];
        int index           = 0;

        g_select_target = 0;

        while(!c.isAfterLast()){
            res[index]      = c.getString(0);
            code[index]     = c.getString(1);

            // If no row matches, g_select_target stays 0 and the first entry is preselected.
            if(g_code.equals(c.getString(1))){
                g_select_target = index;
            }
            c.moveToNext();
            index++;
        }

        c.close();
        db.close();

        LayoutInflater inflater = LayoutInflater.from(this);
        final View layout = inflater.inflate(R.layout.voice_picker_view, null);

        g_select_dialog = new Dialog( this );
        g_select_dialog.setContentView( layout );
        g_select_dialog.setCancelable(false);
        g_select_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The divider is recolored only when the dialog has a view with that id; setBackground
        // needs API 16, so older versions use setBackgroundDrawable.
        int titleDividerId = getResources().getIdentifier( "android:id/titleDivider", null, null );
        View divider = g_select_dialog.findViewById( titleDividerId );
        if ( divider != null ) {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                divider.setBackground(new ColorDrawable(Color.TRANSPARENT));
            }else{
                divider.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        ListView list = (ListView)layout.findViewById(R.id.voice_picker_list);
        list.setAdapter(new ArrayAdapter<String>(
                this
                ,android.R.layout.simple_list_item_single_choice, res));

        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setItemChecked(g_select_target, true);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                g_select_target = position;
            }
          });

        Button remove_button = (Button) layout.findViewById(R.id.remove_button);
        remove_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                g_select_dialog.dismiss();
                select_chara(code[g_select_target]);
            }
        });

        Button cancel_button = (Button) layout.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                g_select_dialog.dismiss();
            }
        });

          g_select_dialog.show();
    }

    /**
     * When check_file returns true for the code, a download prompt is shown and the current
     * character stays. Otherwise g_code is switched and set_up rebuilds the screen for it.
     */
    private void select_chara (String code){
        if(check_file(code)){
             //ダウンロードを確認
             download_alert(A_Data.get_title(this));
             return;
         }
        g_code = code;
        set_up();
    }

}
