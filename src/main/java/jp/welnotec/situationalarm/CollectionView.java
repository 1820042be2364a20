/*
 * An activity that lists voice lines from SQLite tables whose names end in the current code,
 * grouped under one header row per group, and plays them one at a time or as a looping playlist.
 * onStart must run get_header_data, then get_collection_data, then makelistView: the collection
 * pass reads the header titles, and the list is built from the parallel row lists. Check marks are
 * stored per "my list" in A_Data under keys "check_list_<list index>_<voice>", and the my-list
 * dialogs create, rename, switch and disable those lists. Playback goes through speak_voice, and
 * onCustomCompletion moves to the next checked row when the finished track carries tag 100.
 */
package jp.welnotec.situationalarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CollectionView extends ActivityController implements A_OnCompletionListener {

	/**
	 * Kept so the my-list dialogs can pass this activity to A_Data and A_Util.
	 */
	private Activity g_activity;
	private String g_code;
	/**
	 * g_collection_voice, g_collection_serifu and the six lists below are parallel: index a in
	 * each describes list row a. A header row has voice "", add_type 999 and the album icon, and a
	 * voice row has icon "".
	 */
	private ArrayList<String> g_collection_voice;
	private ArrayList<String> g_collection_serifu; 
	/**
	 * total_index of the group that each row belongs to, copied onto both header and voice rows.
	 */
	private ArrayList<Integer> g_collection_total_index; 
	private ArrayList<Integer> g_collection_add_index; 
	private ArrayList<String> g_collection_add_code; 
	private ArrayList<Integer> g_collection_add_type; 
	private ArrayList<String> g_icon;
	/**
	 * Per-row already_open flag; 0 unlocks the row in readListItem whatever its purchase state.
	 */
	private ArrayList<Integer> g_already_open;
	private CollectionItemAdapter adapter;
	private ListView listView = null; 
	/**
	 * Short add-on titles in addon_index order. Entry 0 is the initial sticky caption and entry k
	 * titles the k-th group.
	 */
	private ArrayList<String> g_header = null;
	private A_CustomPlayer g_voice_player=new A_CustomPlayer();
	/**
	 * Position inside g_check_list (not a list row) of the track playing in playlist mode.
	 */
	private int g_voice_index = 0;
	/**
	 * List rows checked in the current my list, rebuilt by check_voice_checked just before a
	 * playlist starts.
	 */
	private ArrayList<Integer> g_check_list = new ArrayList<Integer>();
	private boolean is_finish = false;
	/**
	 * Row highlighted as playing, or -1 for none; list_check_item reads it, so it must be reset
	 * only after the highlight is cleared.
	 */
	private int g_play_position = -1;
	private Handler handler = new Handler();
	private Runnable runnable = null;
	/**
	 * Full passes finished through the playlist, compared with the stored repeat_count in
	 * onCustomCompletion.
	 */
	private int g_repeat_count = 0;
	/**
	 * album_icon of the first loaded row without ".png", or "0" when that column is null; only the
	 * first row it meets sets it.
	 */
	private String bak_icon=null;
	/**
	 * True while a playlist runs; the play button then toggles pause and the repeat button acts as
	 * stop.
	 */
	private boolean g_is_pause_ok = false;
	private boolean g_now_pause = false;
	/**
	 * Row last tapped directly; a new playlist starts there if it is checked.
	 */
	private int g_push_index = -1;
	private int g_selected_index = -1;
	/**
	 * True means the next all-check press checks every row; false means it clears them.
	 */
	private boolean g_now_allcheck = true;
	/**
	 * Dialog position chosen in the my-list chooser, written by the single-choice listener and
	 * read by its buttons.
	 */
	private int g_change_target_list = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// save current activity for error reports
		A_Data.saveStringGData(this, "ERROR_ACTIVITY", "CollectionView");
		
		// receive activity
		g_activity=this;
		// g_code is the suffix used for table names, drawable names and the custom audio folder.
		g_code = A_Data.get_code(this);
		
		setContentView(R.layout.collection_layout);
		
		g_repeat_count = 0;
		
		set_up();
		
	}
	private void set_up()
	{
		ImageView img_left 	= (ImageView) findViewById( R.id.character_select_logo );
		ImageView img_right = (ImageView) findViewById( R.id.character_select_icon );

		// Images are found by name at runtime; getIdentifier returns 0 when no drawable has that
		// name.
		String logo_name 		= "charaselect_logo_" + g_code ;
        int resId 			= getResources().getIdentifier( logo_name, "drawable", getPackageName());
        img_left.setImageResource(resId);
		img_right.setImageResource(getResources().getIdentifier("alarmvoice_select_"+g_code,"drawable",getPackageName()) );
	}
	public void on_click_repeat( View v)
	{
		// During playlist playback the repeat button behaves as stop instead of changing the
		// count.
		if( g_is_pause_ok && v != null )
		{
			this.on_click_stop(null);
			return;
		}
		int repeat_count = A_Data.loadIntData(this, "repeat_count", 0);
		if( v != null )
		{
			// Cycles the stored count 0→1→2→3→0, e.g. 3 becomes 4 % 4 = 0; with a null view the
			// value is only read.
			repeat_count = (++repeat_count) % 4;
			A_Data.saveIntData(this, "repeat_count", repeat_count);
		}
	}
	
	public void onStart() {
		super.onStart();
		// The order matters because get_collection_data indexes g_header and makelistView reads
		// the lists it fills.
		get_header_data();
		get_collection_data();
		makelistView();
	}
	private void get_header_data()
	{
		g_header = new ArrayList<String>();
		A_DB.check_db(this);
		SQLiteDatabase mDb = A_DB.mDbHelper.getWritableDatabase();
		// Uses the same enabled/mode filter as the join in get_collection_data; the title column
		// name comes from a string resource.
		Cursor c = mDb.query("addon_"+g_code,new String[]{getString(R.string.tb_short_title)},
								"enabled = 0 and mode <> 1 ",
								null,
								null, 
								null,
								"addon_index");
		
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop adds
		// nothing.
		c.moveToFirst();
		while(!c.isAfterLast()){
			g_header.add(c.getString(0));
			Log.v("Comment","header"+c.getString(0));
			c.moveToNext();
		}
		c.close();
		mDb.close();
	}
	private void get_collection_data()
	{
		g_collection_voice = new ArrayList<String>();
		g_collection_serifu = new ArrayList<String>(); 
		g_collection_total_index = new ArrayList<Integer>();
		g_collection_add_index = new ArrayList<Integer>(); 
		g_collection_add_code = new ArrayList<String>(); 
		g_collection_add_type = new ArrayList<Integer>(); 
		g_already_open = new ArrayList<Integer>();
		g_icon = new ArrayList<String>();
		
		//read db
		A_DB.check_db(this);								//open database access
		SQLiteDatabase mDb = A_DB.mDbHelper.getWritableDatabase();		//open database 
		// Rows are sorted by total_index, then category_index, so each group is contiguous and a
		// header can be inserted whenever total_index changes. Every "##" is replaced with g_code
		// below.
		String sql = "select voice,serifu,category_index,voice_collection_##.total_index as v_total " +
				",already_open," +
				"voice_collection_##.addon_index , english ,addon_##.addon_code as code, album_icon,purchase_type" +
				" from voice_collection_## inner join addon_## on (addon_##.addon_index = voice_collection_##.addon_index" +
				" and addon_##.total_index = voice_collection_##.total_index ) where addon_##.enabled = 0 and addon_##.mode <> 1 " +
				"  order by voice_collection_##.total_index,category_index;";
		sql = sql.replace("##", g_code);
		Log.v("Comment","SQL  "+ sql );
		Cursor c = mDb.rawQuery( sql , null);
		c.moveToFirst();
		// id starts at 1 so the k-th header uses g_header entry k, matching header_index k from
		// readListItem; g_header must therefore hold one more title than there are groups.
		int id=1;
		// pre starts at 0, so the first row opens a group unless its total_index is 0. For
		// example, totals 3,3,5 give rows: header, voice, voice, header, voice.
		int pre = 0;
		// val stays 0, so every header row gets addon_index 0 and already_open 0, which makes
		// readListItem always enable it.
		Integer val = 0;
		while(!c.isAfterLast()){
			if( bak_icon == null )
			{
				String album_icon = c.getString(c.getColumnIndex("album_icon"));
				if( album_icon != null )
				{
					bak_icon = album_icon.replace(".png", "");
				}
				else
				{
					bak_icon = "0";
				}
			}
			
			int cur = c.getInt(c.getColumnIndex("v_total"));
			// A change in total_index starts a group: a header row is appended first to all eight
			// lists so they stay the same length.
			if( pre != cur )
			{
				// header row for a new group
				g_collection_voice.add("");
				g_collection_serifu.add(g_header.get(id));
				id++;
				
				g_collection_total_index.add(cur);
				
				g_collection_add_index.add(val);
				g_collection_add_code.add("");
				g_collection_add_type.add(999);
				g_already_open.add(val);

				String album_icon = c.getString(c.getColumnIndex("album_icon"));
				if( album_icon != null )
				{
					g_icon.add(album_icon.replace(".png", ""));
				}
				else
				{
					g_icon.add("0");
				}
				pre = cur;
			}
			
			g_collection_voice.add(c.getString(c.getColumnIndex("voice")));
			// The text column name is read from a string resource, so the column used can differ
			// per resource set.
			g_collection_serifu.add(c.getString(c.getColumnIndex(getString(R.string.tb_serifu))));
			
			g_collection_add_index.add(c.getInt(c.getColumnIndex("addon_index")));
			g_collection_total_index.add(cur);
			
			g_collection_add_code.add(c.getString(c.getColumnIndex("code")));
			g_collection_add_type.add(c.getInt(c.getColumnIndex("purchase_type")));
			
			g_already_open.add(c.getInt(c.getColumnIndex("already_open")));
			g_icon.add("");
			c.moveToNext();
		}
		c.close();
		mDb.close();
	}
	/**
	 * While a playlist is active this toggles pause and resume; otherwise it builds the checked
	 * list and starts a playlist.
	 */
	public void on_click_play( View v )
	{
		if( g_is_pause_ok )
		{
			if( !g_now_pause )
			{
				g_now_pause = true;
				is_pause_image(false);
				g_voice_player.pause();
			}
			else
			{
				g_now_pause = false;
				is_pause_image(true);
				g_voice_player.start();
			}
			return;
		}
		check_voice_checked();
		if( g_check_list.size() > 0 )
		{
			g_voice_index = -1;
			int counter = 0;
			// Picks the first checked row that is the last tapped row or lies at or after the last
			// selected row. Example: checked [2,5,9] with selected 6 and push -1 gives 9, index 2.
			// With both indices at -1 the first checked row wins, because any row is >= -1.
			for(Integer c: g_check_list)
			{
				Log.v("Comment", "push_index" + c + "   " + g_push_index+ "   " + g_selected_index );
				if(c == g_push_index)
				{
					g_voice_index = counter;
					break;
				}
				else if(c >= g_selected_index)
				{
					g_voice_index = counter;
					break;
				}
				counter++;
				
			}
			// Reached only when every checked row lies before the selected row, so playback wraps
			// to the first one.
			if(g_voice_index == -1)
			{
				g_voice_index = 0;//最初
			}
			g_is_pause_ok = true;
			is_pause_image(true);
			play_list();
			// Each playback start counts toward the share prompt.
			check_tweet();
		}else{
			g_voice_index = 0;
			
			A_Util.tiny_alert(this, "音声が未選択です", "台詞を1つ以上チェックしてください");
		}
	}
	private void play_list()
	{
		// g_voice_index must be a valid index into g_check_list; both callers ensure the list is
		// not empty.
		int pos = g_check_list.get(g_voice_index);
		
		// g_selected_index follows the playing row so the next playlist start resumes from it.
		g_play_position = g_selected_index = pos;
		
		list_check_item(true);
		listView.setItemChecked(pos, true);
		listView.setSelection(pos);
		CollectionItem ci = (CollectionItem) listView.getItemAtPosition(pos);
		// 100 is passed as the tag with a 500 ms delay. onCustomCompletion treats tag 100
		// as a playlist track and moves on to the next one.
		speak_voice(ci.voice_str,ci.total_index,true,500,100, true);
		auto_scroll_text(g_voice_player.getDuration(),ci.title);
	}
	private void is_pause_image(boolean is_playing)
	{

		ImageButton button = (ImageButton) findViewById(R.id.album_play);
	}
	/**
	 * Resets all playback state. The listener is removed so that no completion callback carries on
	 * the playlist after a stop.
	 */
	public void on_click_stop(View v)
	{
		is_pause_image(false);
		g_is_pause_ok = false;
		g_now_pause  = false;
		g_voice_index = 0;
		g_voice_player.stop();
		g_voice_player.setListener(null);
		// The highlight must be cleared before g_play_position is set to -1, because
		// list_check_item finds the row through it.
		list_check_item(false);
		listView.setSelection(-1);
		listView.setItemChecked(-1, true);
		init_scroll_view();
		g_play_position = -1;
		g_repeat_count = 0;
	}
	/**
	 * Does nothing when no row is playing.
	 */
	private void list_check_item(boolean on_off)
	{
		if( g_play_position > -1 )
		{
			CollectionItem ci = adapter.getItem(g_play_position);
	        ci.selected = on_off;
	        adapter.notifyDataSetChanged();		//refresh listView        
		}
	}
	/**
	 * Stops playback first so a running playlist never uses a check list that has just changed.
	 */
	public void on_click_allcheck(View v)
	{
		this.on_click_stop(null);
		
		if( !g_now_allcheck )
		{
			g_now_allcheck = true;
			
			enable_voice_checked(false);

			is_allcheck_image(false);
		}
		else
		{
			enable_voice_checked(true);
			g_now_allcheck = false;
			
			is_allcheck_image(true);
		}
	}	
	private void is_allcheck_image(boolean is_clear)
	{
		ImageButton button = (ImageButton) findViewById(R.id.album_allcheck);
		if( is_clear )
		{
			button.setImageResource(R.drawable.album_clear_style);
		}
		else
		{
			button.setImageResource(R.drawable.album_allcheck_style);			
		}
	}
	/**
	 * Writes the check state only for enabled voice rows, skipping headers and locked rows. The
	 * key uses the real voice name from g_collection_voice, not the row's voice_str.
	 */
	private void enable_voice_checked(boolean on_off)
	{
		
		int count = 0;
		for( int a =0; a< g_collection_voice.size();a++)
		{

			CollectionItem ci = (CollectionItem) listView.getItemAtPosition(a);
			if( ci.enabled && ci.voice_str != null && !ci.voice_str.equals("") )
			{
				count++;
				A_Data.saveBooleanData(this,"check_list_"+ A_Data.loadIntData(this, "g_now_mylist_index", 0) +"_"+ g_collection_voice.get(a), on_off);
			}
		}
		// When asked to check all and no row qualifies, the button still shows the clear image.
		if( on_off && count == 0 )
		{
			is_allcheck_image(true);
		}
		listView.invalidateViews();
	}
	/**
	 * Reads the stored flag for every row position under the current my list. Rows sharing a voice
	 * name share one key and so one check state.
	 */
	private void check_voice_checked()
	{
		g_check_list.clear();
		for( int a =0; a< g_collection_voice.size();a++)
		{
			if(A_Data.loadBooleanData(this,"check_list_"+ A_Data.loadIntData(this, "g_now_mylist_index", 0) +"_"+ g_collection_voice.get(a), false))
			{
				g_check_list.add(a);
			}
		}
	}
	public void on_click_menu_return( View v)
	{
		// Set before stopping so that the onPause caused by leaving does not stop playback a
		// second time.
		is_finish = true;
		on_click_stop(null);
		stop_voice();
		fade_in(new Intent(this, TitleActivity.class));
	}
    
	private void readListItem()
	{
		List<CollectionItem> arr = new ArrayList<CollectionItem>();
		// mode counts the headers seen so far; each row gets that count as header_index, and rows
		// before the first header get 0.
		int mode = 0;
		
		for( int a = 0; a < g_collection_serifu.size() ; a++ )
		{
			CollectionItem ci = new CollectionItem();
			String t = g_collection_voice.get(a);
			if( t == null || t.equals("")  )
			{
				// add header
				mode++;
				ci.title = g_collection_serifu.get(a);
			}
			else
			{
				ci.title = g_collection_serifu.get(a);
			}
			ci.voice_str = t;
			ci.header_index = mode;
			ci.total_index = g_collection_total_index.get(a);
			ci.addon_index = g_collection_add_index.get(a);
			ci.position = a;
			ci.addon_code = g_collection_add_code.get(a);
			ci.icon = g_icon.get(a);
			
			// Together, the first two conditions accept any purchase_type of 0 or more once the
			// add-on's addon_purchase_ flag is set. Otherwise only already_open == 0 unlocks the
			// row.
			boolean is_purchase = A_Data.loadBooleanData(this, "addon_purchase_"+ci.addon_code, false);
			int type = g_collection_add_type.get(a);
			if( ( is_purchase && (type == 0 || type == 1)) ||
				( is_purchase && type > 1 ) ||
				( g_already_open.get(a) == 0)
				)
			{
				ci.enabled = true;
			}
			else
			{
				ci.enabled = false;
				// A locked row plays the sound named "blank" instead of its voice when tapped.
				ci.voice_str = "blank";
			}
			arr.add(ci);
		}
		adapter = new CollectionItemAdapter(this, 0, arr);
		listView.setAdapter(adapter);
		((TextView) findViewById(R.id.collection_header)).setText(g_header.get(0));        

	}
    private void makelistView()
    {
        listView = (ListView) findViewById(R.id.collection_view);
        
		listView.setScrollingCacheEnabled(false);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setClickable(true);
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		listView.setSoundEffectsEnabled(false);
		listView.setItemsCanFocus(true);
		listView.setSelected(true);
        
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,int position, long id)
            {
            	// Tapping the playing row stops it. Tapping another row stops any playback and
            	// plays that row once with tag 0, so onCustomCompletion only clears the highlight
            	// and does not advance.
            	if( g_play_position == position )
            	{
                	on_click_stop(null);
            	}
            	else
            	{
                	on_click_stop(null);
                	// Set before list_check_item(true), which highlights the row at
                	// g_play_position.
                	g_play_position = position;
                	g_push_index = position;
                	CollectionItem ci = adapter.getItem(position);
                	list_check_item(true);
                	g_selected_index = ci.position;
                	speak_voice(ci.voice_str,ci.total_index,true,0,0, true);
                	check_tweet();
                	listView.setItemChecked(position, true);
                	auto_scroll_text(0,ci.title);
            	}
            }

        });
        readListItem();
        listView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				set_header_title(firstVisibleItem);
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
        });
    }
    
    /**
     * The checkbox tag holds its row position as text. Saving stops playback so a running playlist
     * does not keep a stale check list.
     */
    public void on_check_click(View v)
    {
    	int a = Integer.parseInt(v.getTag().toString());
    	
		final CheckBox cb = (CheckBox)v;
		A_Data.saveBooleanData(this, "check_list_"+ A_Data.loadIntData(this, "g_now_mylist_index", 0) +"_"+ g_collection_voice.get(a), cb.isChecked());
		on_click_stop(null);
    }
    private void set_header_title(int position)
    {
		// The header shows the group of the row just above the first visible one. Rows before the
		// first header have header_index 0 and so show title 0.
		if( position == 0 ) return;
		CollectionItem ci = (CollectionItem) listView.getItemAtPosition(position-1);
		if( ci == null )return;
		if( ci.header_index > -1)
		{
			((TextView) findViewById(R.id.collection_header)).setText(g_header.get(ci.header_index));        
		}
    }
	@Override
	public void onPause()
	{
        super.onPause();
    	// Stops playback when the activity is paused for any reason other than
    	// on_click_menu_return.
    	if( !is_finish )
    	{
    		on_click_stop(null);
    	}
	}

	@Override
	public void onResume()
	{
        super.onResume();
    	fade_out(null);
	}

	@Override
	protected void onDestroy()
	{
		// Releases the player's resources before the activity is destroyed.
		g_voice_player.release();
		super.onDestroy();
	}
	
	
	/**
	 * Plays "<filesDir>/alarm/<code>/<voice>.mp3" if that file exists, else the raw resource of
	 * that name. Tag and delay are stored on the player for the completion callback. Listed
	 * exceptions are printed and swallowed, leaving the player in whatever state it reached.
	 */
	@SuppressWarnings("deprecation") 
	public void speak_voice(String voice_str,int m_code, boolean is_listener, int pre_time, int tag,boolean is_start )
	{
		try{
			String custom_path = getFilesDir().getPath()+"/alarm/"+g_code+"/";
			if(A_File.returnFile(custom_path+voice_str+".mp3"))
			{

			    // The stream is closed as soon as prepare returns.
			    try (FileInputStream fis=new FileInputStream(custom_path+voice_str+".mp3")) {

				g_voice_player.reset();

				g_voice_player.setDataSource(fis.getFD());
	            g_voice_player.prepare();
			    }
			}
			else
			{
				// getIdentifier returns 0 when no raw resource has this name.
				int id = getResources().getIdentifier(voice_str, "raw",getPackageName());
				Uri ringtoneURI = Uri.parse("android.resource://"+ getPackageName() + "/" + id);
	
				g_voice_player.reset();
				g_voice_player.setDataSource(this, ringtoneURI);
				g_voice_player.prepare();
			}
			g_voice_player.seekTo(0);
			g_voice_player.setVolume(1.0f, 1.0f);
			g_voice_player.setLooping(false);//１回だけ
			g_voice_player.setTag(tag);
			g_voice_player.setDelayTime(pre_time);
			// Only with a listener does onCustomCompletion run when playback ends.
			if(is_listener)
			{
				g_voice_player.setListener(this);
			}
			else
			{
				g_voice_player.setListener(null);
			}
			if(is_start)
			{
				g_voice_player.start();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}
	public void stop_voice() {
		g_voice_player.stop();		// 停止する
		g_voice_player.setListener(null);
	}
	
	public void pause_voice() {
		g_voice_player.pause();
	}
	// called when a voice finishes playing; tag 100 means playlist playback
	@Override
	public void onCustomCompletion(int tag)
	{
		list_check_item(false);
		init_scroll_view();
		listView.setItemChecked(-1, true);
		g_play_position = -1;
		if( tag == 100 )
		{
			g_voice_index++;
			g_voice_index = g_voice_index % g_check_list.size();
			if( g_voice_index == 0)g_repeat_count++;
			int repeat_count = A_Data.loadIntData(this, "repeat_count", 0);

			
			Log.v("Comment","voice_"+ g_voice_index+"  "+ repeat_count + "  " + g_repeat_count);

			if( repeat_count >= g_repeat_count )
			{
				play_list();
			}
			else
			{
				on_click_stop(null);
				g_repeat_count = 0;
			}
		}
	}
	/**
	 * A persisted counter counts playback starts; at 10 the share prompt appears and resets it to
	 * 0.
	 */
	private void check_tweet()
	{
		int album_counter = A_Data.loadIntData(this, "twitter_album_counter", 0);
		
		album_counter++;
		A_Data.saveIntData(this, "twitter_album_counter", album_counter);

		if( album_counter >= 10)
		{
			tweet_alert();
		}
	}
	private void tweet_alert()
	{
		A_Data.saveIntData(this, "twitter_album_counter", 0);

		AlertDialog alert = new AlertDialog.Builder(this)
		.setCancelable(false)
		.setTitle(R.string.tweet_friend)
		.setMessage(R.string.tweet_friend_message)
		.setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				goto_tweet();
				//ツイッター投稿
			}})
		.setNegativeButton(getString(R.string.cancel),null)
	.create();
		A_Util.set_dialog_center(this, alert);
		alert.show();

	}
	public void goto_tweet()
	{
		// Sets a separate stored counter to -50 before opening a plain-text send intent carrying
		// the share message.
		A_Data.saveIntData(this, "twitter_counter", -50);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.tweet_friend_message));
		intent.setType("text/plain");
		startActivity(intent);	
	}
	/**
	 * Returns early when no scroll has ever been started, since there is then nothing to cancel.
	 */
	private void init_scroll_view()
	{
		if( runnable == null )return;
		handler.removeCallbacks(runnable);
		HorizontalScrollView sv = (HorizontalScrollView) findViewById(R.id.scroll);
		TextView tp = (TextView)sv.findViewById(R.id.scroll_text);
		tp.setText("");
		sv.scrollTo(0, 0);
		sv.setVisibility(View.INVISIBLE);
	}
	/**
	 * Shows the title in the horizontal strip and scrolls it 2 px every 20 ms, starting after 1 s.
	 */
	private void auto_scroll_text(int dutation, String str)
	{

		final HorizontalScrollView sv = (HorizontalScrollView) findViewById(R.id.scroll);
		sv.setVisibility(View.VISIBLE);
		final TextView tp = (TextView)sv.findViewById(R.id.scroll_text);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);	//テキスト表示のアニメーション
	    alphaAnimation.setDuration(300);															//アニメーションの秒数設定
	    tp.startAnimation(alphaAnimation);															//アニメーションの設定
		tp.setText(str);
		Paint paint = new Paint();
		paint.setTextSize( tp.getTextSize() );
		int text_width = (int) paint.measureText(""+tp.getText());
		int view_width = sv.getWidth();
		// Overflow width in pixels. For example, text 500 and view 300 give 200, so steps run
		// until count reaches 201. Text that fits gives a negative value and stops on the first
		// run.
		final int max_count  = text_width - view_width;
		
		
	    runnable = new Runnable() {
	    private int count = 0;
	    @Override
	    public void run() {
	    	if(count > max_count)
	    	{
	    		handler.removeCallbacks(runnable);
	    	}
	    	else
	    	{
		    	// While paused the step is skipped, but the runnable keeps polling every 20 ms.
		    	if(!g_now_pause)
		    	{
		    		count++;
		            sv.scrollBy(2, 0);
		    	}
	            handler.postDelayed(runnable, 20);
	    	}
	    }
	    };
	    handler.postDelayed(runnable, 1000);

	}
	/**
	 * Counts list 0 plus every enabled list from 1 to mylist_count-1. An add is refused once that
	 * count reaches 5, so at most five lists are enabled at once.
	 */
	public void mylist_plus(View v)
	{
		this.on_click_stop(null);
		int mylist_count = A_Data.loadIntData(g_activity, "mylist_count", 1);
		int enabled_count = 1;
		for( int a = 1; a < mylist_count ; a++)
		{
			if( A_Data.loadBooleanData(this, "mylist_enabled"+a, false) )
			{
				enabled_count++;
			}
		}
		
		if( enabled_count > 4 )
		{
			A_Util.tiny_alert(this,getString(R.string.info_head), getString(R.string.add_list_limit));
			// alert info, mylist full
			return;
		}
		
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.dialog_text_edit, null);
		view.setTag("1000");
		final EditText edit_text = (EditText) view.findViewById(R.id.dialog_edittext);
		edit_text.setText(getString(R.string.new_list_name));
		((TextView) view.findViewById(R.id.message)).setText(getString(R.string.add_list));
		
		final AlertDialog alert = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.add_list_title))
		.setView(view)
	.create();
		
		alert.setButton(AlertDialog.BUTTON_POSITIVE, getText(R.string.ok),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				int point =Integer.parseInt( view.getTag().toString() );
				String text = edit_text.getText().toString().trim();
				add_mylist(text,point);
				dialog.dismiss();
			}
		});
		alert.setButton(AlertDialog.BUTTON_NEGATIVE, getText(R.string.cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		edit_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {

		    public void onFocusChange(View v, boolean hasFocus) {
		        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        if (hasFocus) {
		            imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
		        } else {
		            imm.hideSoftInputFromWindow(edit_text.getWindowToken(), 0);
		        }
		    }
		});
	    alert.show();
	    		
	}

	/**
	 * A name that is empty once spaces are removed is refused. Otherwise the new list gets index
	 * old mylist_count (count 3 becomes 4, new index 3). It copies the current checks and becomes
	 * the current list. Indices are never reused, because removal only disables a list.
	 */
	private void add_mylist(String list_name,int hirt)
	{
		if( list_name.replace(" ", "").length() < 1 )
		{
			A_Util.tiny_alert(this, getString(R.string.info_head),getString(R.string.add_list_alert));
			return;
		}
		int count = A_Data.loadIntData(g_activity, "mylist_count", 1);
		count++;
		A_Data.saveIntData(g_activity, "mylist_count", count);
		A_Data.saveBooleanData(g_activity,"mylist_enabled"+(count-1),true);
		A_Data.saveStringData(g_activity,"mylist_folder"+(count-1),list_name);
		my_list_copy(count-1);
		A_Util.tiny_alert(g_activity, getString(R.string.info_head), getString(R.string.done_add_list));
		A_Data.saveIntData(g_activity, "g_now_mylist_index",count-1);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Copies every row's check flag from the current list to the target list, keyed by voice name.
	 */
	private void my_list_copy(int target)
	{
		int current_list = A_Data.loadIntData(this, "g_now_mylist_index",0);
		for( int a =0; a < g_collection_voice.size() ; a++)
		{
			String voice = g_collection_voice.get(a);
			boolean on_off = A_Data.loadBooleanData(this, "check_list_"+current_list+"_" + voice, false);
			A_Data.saveBooleanData(this, "check_list_"+target+"_" + voice, on_off);
		}
		
	}
	/**
	 * The chooser always shows list 0 first, under its stored or default name, then each enabled
	 * list. indexList maps a dialog position to a stored list index. For example, with list 1
	 * disabled and list 2 current, the dialog shows [0,2] with position 1 preselected.
	 */
	public void change_mylist(View v)
	{
		this.on_click_stop(null);
		int mylist_count = A_Data.loadIntData(this, "mylist_count",0);
		ArrayList<String> targetList = new ArrayList<String>();
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		
		targetList.add(A_Data.loadStringData(this, "mylist_folder0", getString(R.string.new_list_name)));
		indexList.add(0);
		g_change_target_list = 0;
		int current_list = A_Data.loadIntData(this, "g_now_mylist_index",0);
		
		int count = 1;
		for( int a =1; a < mylist_count ; a++)
		{
			boolean enable = A_Data.loadBooleanData(this, "mylist_enabled"+a,false);
			if( enable )
			{
				targetList.add(A_Data.loadStringData(this, "mylist_folder"+a));
				indexList.add(a);
				if(current_list == a)
				{
					g_change_target_list = count;
				}
				
				count++;
			}
		}
		
		final String[] list = new String[targetList.size()];
		for( int a = 0; a < list.length; a++)
		{
			list[a] = targetList.get(a);
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.mylist_title));
		builder.setPositiveButton(getString(R.string.select),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which)
				{
					dialog.dismiss();
					select_list(indexList.get(g_change_target_list));
				}
			});
		builder.setSingleChoiceItems(list,g_change_target_list,new DialogInterface.OnClickListener(){
			    	public void onClick(DialogInterface dialog,int which)
			    	{
			    		g_change_target_list = which;
			    	}
			    	});
		builder.setNeutralButton(getString(R.string.change_name),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which)
				{
					dialog.dismiss();
					//选择的列表
					change_list(indexList.get(g_change_target_list),list[g_change_target_list]);

				}
			});
		builder.setNegativeButton(getString(R.string.close),null);
		builder.create().show();
	}
	private void select_list(int index)
	{
		// Only the current index changes; invalidateViews redraws the visible rows with the stored
		// checks of that list.
		A_Data.saveIntData(this, "g_now_mylist_index",index);
		listView.invalidateViews();
	}
	
	private void change_list(int index,String list_name)
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.dialog_text_edit, null);
		// The tag carries the list index into the button callbacks.
		view.setTag(""+index);
		final EditText edit_text = (EditText) view.findViewById(R.id.dialog_edittext);
		edit_text.setText(list_name);
		((TextView) view.findViewById(R.id.message)).setText(getString(R.string.add_list_alert));
		
		final AlertDialog alert = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.change_name))
		.setView(view)
		.setCancelable(false)
		.create();
		
		alert.setButton(AlertDialog.BUTTON_POSITIVE, getText(R.string.ok),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				int index =Integer.parseInt( view.getTag().toString() );
				String text = edit_text.getText().toString().trim();
				change_list_name(text,index);
			}
		});
		// The remove button is offered only for lists above 0, so list 0 can be renamed but never
		// removed.
		if( index > 0 )
		{
			alert.setButton(AlertDialog.BUTTON_NEGATIVE, getText(R.string.remove_ok),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					int list_index =Integer.parseInt( view.getTag().toString() );
					String text = edit_text.getText().toString().trim();

					remove_list(text,list_index);
				}
			});
		}
		edit_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {

		    public void onFocusChange(View v, boolean hasFocus) {
		        if (hasFocus) {
		            alert.getWindow().setSoftInputMode(
		                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		        }
		    }
		});


		alert.show();
	}
	/**
	 * Renaming also makes that list current; the name is saved as typed, even if empty.
	 */
	private void change_list_name(String name, int index) {
		A_Data.saveStringData(this, "mylist_folder"+index,name);
		A_Data.saveIntData(this, "g_now_mylist_index", index);
		listView.invalidateViews();
	}

	/**
	 * Asks for confirmation; cancelling reopens the rename dialog with the text typed so far.
	 */
	private void remove_list(final String name, final int index)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.remove_list_title));
		builder.setMessage(getString(R.string.remove_list_message));
		builder.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which)
				{
					dialog.dismiss();
					do_remove(index);
				}
			});
		builder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which)
				{
					dialog.dismiss();
					change_list(index,name);
				}
			});
		builder.create().show();
	}
	/**
	 * Only disables the list and switches to list 0; its check_list keys and folder name stay
	 * stored.
	 */
	private void do_remove(int index)
	{

	    if( index > 0 )
	    {
	    	A_Data.saveBooleanData(this, "mylist_enabled"+index, false);
	    }
	    
	    A_Data.saveIntData(this, "g_now_mylist_index", 0);

	    listView.invalidateViews();
	}

}
