/*
 * Shows a five-page swipeable tutorial: icon_set lays the page images side by side inside a
 * horizontal scroll view, and the arrow buttons and a text dot indicator follow the page that is
 * showing. When a touch ends, MyOnTouch calls startAutoScroll, which posts scroll_runnable after
 * 50 ms. scroll_position_adjust then rounds the current offset to the nearest page, updates the
 * indicator and buttons, and smooth-scrolls to that page's left edge. next_click and prev_click
 * use the same rounding but step one page forward or back. Pages sit exactly one display width
 * apart, so page n is always at offset n times the width, and the close button on the last page
 * leads to TitleActivity.
 */
package jp.welnotec.situationalarm;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TutlialActivity extends ActivityController{
	/**
	 * Drawable IDs of the pages in display order, filled once by icon_set; the index i of each
	 * page sets both its left offset and whether it gets the close button.
	 */
	private ArrayList<Integer> items = new ArrayList<Integer>();
	HorizontalScrollView horizontalScrollView;
	/**
	 * Created along with the activity on the main thread, so scroll_runnable also runs there and
	 * may touch views.
	 */
	private Handler handler = new Handler();
	RelativeLayout relativeLayout;
	private final Runnable scroll_runnable = new Runnable() {
		public void run(){
			float scroll_x = horizontalScrollView.getScrollX();
			scroll_position_adjust(scroll_x);
		}
	};
	/**
	 * One indicator string per page, indexed by page number; its length of 5 is the page count
	 * that the button logic tests against.
	 */
	private final String[] page_indicator = {"　●　○　○　○　○　",
											 "　○　●　○　○　○　",
											 "　○　○　●　○　○　",
											 "　○　○　○　●　○　",
											 "　○　○　○　○　●　"
											 };
	int before_page = 0;
	private int tutlial_count = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		A_Data.saveStringGData(this,"ERROR_ACTIVITY","TutlialActivity");
		setContentView(R.layout.tutlial_layout);
		ImageButton next = (ImageButton)findViewById(R.id.next_button);
		ImageButton prev = (ImageButton)findViewById(R.id.prev_button);
		// The tutorial opens on page 0, so there is no earlier page to go back to.
		prev.setVisibility(View.INVISIBLE);
		next.setVisibility(View.VISIBLE);
		init_pager();
		fade_out(null);
	}
	@Override
	public void onStart(){
		super.onStart();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	public void onPause(){
		super.onPause();
	}
	@SuppressWarnings("deprecation")
	private void init_pager(){
		((TextView)findViewById(R.id.indicator)).setText(page_indicator[0]);
		horizontalScrollView = (HorizontalScrollView)findViewById(R.id.horizontalScrollView1);
		horizontalScrollView.setHorizontalScrollBarEnabled(false);
		horizontalScrollView.setFillViewport(true);
		// The listener only watches for the end of a touch; the dragging itself is left to the
		// scroll view.
		horizontalScrollView.setOnTouchListener(new MyOnTouch());
		relativeLayout = (RelativeLayout) findViewById(R.id.relativeayout);
		// onCreate already runs on the UI thread, so the pages are built at once, after
		// relativeLayout has been looked up.
		this.runOnUiThread(new Runnable() {
            public void run() {
            	icon_set();
            }
        });
	}
	public void startAutoScroll() {
		// Waits 50 ms after the finger lifts before reading the offset; scroll_position_adjust
		// first removes any pending copy, so repeated touches do not stack up snaps.
		handler.postDelayed(scroll_runnable, 50);
	}
	private void scroll_position_adjust(float scroll_x){
		handler.removeCallbacks(scroll_runnable);
		Point size = A_Util.getDisplaySize(this);
		// With a 1080-pixel-wide display and scroll_x 1700, (1700 + 540) / 1080 = 2.07 gives page
		// 2 and a snap to 2160; an offset less than half a page past an edge rounds back to that
		// edge.
		final int target_page = (int) ((scroll_x + size.x * 0.5f) / size.x); //scroll_xを画面の幅の2分の1だけズラしてから画面の幅で割る
		final int scroll_to = target_page * size.x;                          //割り算で小数点以下の数を切捨て
		scroll_x = (int)scroll_x;  //scroll_xは端数（小数点以下の数）を持ってしまっているので小数点以下の数は切る
		int indicator_page = Math.min(page_indicator.length,target_page);
		((TextView)findViewById(R.id.indicator)).setText(page_indicator[indicator_page]);
		ImageButton next = (ImageButton)findViewById(R.id.next_button);
		ImageButton prev = (ImageButton)findViewById(R.id.prev_button);
		prev.setVisibility(View.VISIBLE);
		next.setVisibility(View.VISIBLE);
		// Both buttons are shown by default, and one is hidden only at either end.
		if(indicator_page == 0){
			prev.setVisibility(View.INVISIBLE);
		}else if(indicator_page == page_indicator.length-1){
			next.setVisibility(View.INVISIBLE);
		}
		if((int)scroll_x != scroll_to){                                   //切った数がscroll_to１と等しくない場合はスクロールが止まったと判断
			this.runOnUiThread(new Runnable() {
	            public void run() {
	            	horizontalScrollView.smoothScrollTo(scroll_to, 0);
	            }
	        });
		}
	}
	public void next_click(View v){
		float scroll_x = horizontalScrollView.getScrollX();
		Point size = A_Util.getDisplaySize(this);
		// Same rounding as scroll_position_adjust plus one: from scroll_x 1700 on a 1080-pixel
		// display this targets page 3 and scrolls to 3240, while on the last page the min holds
		// the indicator at index 4.
		final int target_page = (int) ((scroll_x + size.x * 0.5f) / size.x)+1;//scroll_xを画面の幅の2分の1だけズラしてから画面の幅で割る
		final int scroll_to = target_page * size.x;                           //割り算で小数点以下の数を切捨て
		TextView tv = (TextView)findViewById(R.id.indicator);
		int indicator_page = Math.min(page_indicator.length-1,target_page);
		tv.setText(page_indicator[indicator_page]);
		horizontalScrollView.smoothScrollTo(scroll_to, 0);
		ImageButton next = (ImageButton)findViewById(R.id.next_button);
		ImageButton prev = (ImageButton)findViewById(R.id.prev_button);
		next.setVisibility(View.VISIBLE);
		prev.setVisibility(View.VISIBLE);
		if(indicator_page == 0){
			prev.setVisibility(View.INVISIBLE);
		}else if(indicator_page == page_indicator.length-1){
			next.setVisibility(View.INVISIBLE);
		}
	}
	
	public void prev_click(View v){
		float scroll_x = horizontalScrollView.getScrollX();
		Point size = A_Util.getDisplaySize(this);
		// Same rounding, but one page back. The clamps keep the target between the first and the
		// last page.
		int target_page = (int) ((scroll_x + size.x * 0.5f) / size.x)-1;
		if(target_page > page_indicator.length-1){
			target_page = page_indicator.length-1;
		}
		if(target_page < 0){
			target_page = 0;
		}
		// With a width of 1080 and scroll_x 1700 the target is page 1, so the view scrolls to
		// 1080.
		final int scroll_to = target_page * size.x;
		TextView tv = (TextView)findViewById(R.id.indicator);
		int indicator_page = Math.min(page_indicator.length, target_page);
		tv.setText(page_indicator[indicator_page]);
		horizontalScrollView.smoothScrollTo(scroll_to, 0);
		ImageButton next = (ImageButton)findViewById(R.id.next_button);
		ImageButton prev = (ImageButton)findViewById(R.id.prev_button);
		prev.setVisibility(View.VISIBLE);
		next.setVisibility(View.VISIBLE);
		if(indicator_page == 0){
			prev.setVisibility(View.INVISIBLE);
		}else if(indicator_page == page_indicator.length-1){
			next.setVisibility(View.INVISIBLE);
		}
	}
	public class MyOnTouch implements View.OnTouchListener{
		public boolean onTouch(View v,MotionEvent e){
			// Returning false lets the scroll view still receive and act on every event.
			return pageFlip(v,e);
		}
		public boolean pageFlip(View v,MotionEvent e){
			final int action = e.getAction();
			if(action == MotionEvent.ACTION_DOWN){     //action_1 == 0
			}else if(action == MotionEvent.ACTION_UP   //action_2 == 1
					|| action == MotionEvent.ACTION_CANCEL   //タッチがキャンセルされた場合
					|| action == MotionEvent.ACTION_OUTSIDE){  //指が枠の外に出た
				// Lifting the finger, a cancelled touch and a touch outside the view all lead to
				// the same snap to the nearest page.
				startAutoScroll();
				//ここで画像スクロール処理を呼び出す
			}
	        return(false);
		}
	} 
	private void icon_set(){
		items.add(R.drawable.tutorial_jp_01);
		items.add(R.drawable.tutorial_jp_02);
		items.add(R.drawable.tutorial_jp_03);
		items.add(R.drawable.tutorial_jp_04);
		items.add(R.drawable.tutorial_jp_05);
		Point size = A_Util.getDisplaySize(this);
		// Each page is one display wide and is moved right by i widths through its left margin; on
		// a 1080-pixel display page 2 starts at 2160, which the page-times-width arithmetic
		// elsewhere relies on.
		for(int i = 0;i < items.size();i++){
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View page_view = inflater.inflate(R.layout.tutorial_page,null);
	        page_view.setBackgroundColor(Color.TRANSPARENT);
	        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(size.x, size.y );
	        rlp.setMargins(size.x*i, 0, 0,0);
	        ImageView iv = (ImageView)page_view.findViewById(R.id.tutlial);
	        // Caps the image at 70% of the hardware height.
	        int max_hei = (int)(A_Util.getHardwareSize(this).y * 0.7f);
	        iv.setMaxHeight(max_hei);
	        iv.setImageResource(items.get(i));
	        ImageButton close_button = (ImageButton) page_view.findViewById(R.id.close);
	        // Only the last page shows the close button, which leads to on_close.
	        if(i == items.size()-1){
	        	close_button.setVisibility(View.VISIBLE);
	        }else{
	        	close_button.setVisibility(View.INVISIBLE);
	        }
	        relativeLayout.addView(page_view,rlp);
		}
	}
	
	public static int ImageResize(BitmapFactory.Options options, int width, int height) {
	    final int imageHeight = options.outHeight;
	    final int imageWidth = options.outWidth;
	    int scale = 1;
	    if (imageHeight <= height && imageWidth <= width) {
	    }else if (imageWidth > imageHeight) {
	        scale = Math.round((float) imageHeight / (float) height);
	    } else {
	        scale = Math.round((float) imageWidth / (float) width);
	    }
	    return scale;
	}
	public void on_close(View v){
		// Stores tutrial_onoff as false before moving on to TitleActivity.
		A_Data.saveBooleanDataGB(this,"tutrial_onoff", false);
		Intent intent = new Intent(TutlialActivity.this,TitleActivity.class);
		fade_in(intent);
	}
}
