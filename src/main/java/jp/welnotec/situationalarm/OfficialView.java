/*
 * Shows the official-links screen. onResume places an ad and runs fade_out, each link button opens
 * its site through an ACTION_VIEW intent, and the menu button returns to TitleActivity. The
 * overridden set_rect_ad chooses between two ad networks at random on every resume.
 */
package jp.welnotec.situationalarm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Random;

import net.nend.android.NendAdView;
import net.zucks.view.AdBanner;

// 公式サイト表示タブ
public class OfficialView extends ActivityController {
	
	// Activityの多重起動を防ぐためのフラグ
	private boolean is_finish = false;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.official_layout);
    }
    
	// メニューに戻るボタンが押された時に呼ばれる
	public void on_click_menu_return(View view){
		is_finish = true;
		fade_in(new Intent(this, TitleActivity.class));
	}
    
    @Override
    public void onPause(){
    	super.onPause();

    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	is_finish = false;
		set_rect_ad(this.findViewById(R.id.ad_area));

		// フェードアウト
		fade_out(null);
    }
    
    // 公式ウェブボタンが押下された時の処理
    public void on_click_web(View view){
	    String url_str = "";
    	// The button's tag is its link number from 0 to 6; a tag that is not an integer makes
    	// parseInt throw NumberFormatException.
    	String tag = view.getTag().toString();
    	
    	// タグのもとにURLを取得する
    	switch( Integer.parseInt(tag) ){
    	case 0: // Twitter
    		url_str = getString(R.string.twitter_url);
    		break;
    	
    	case 1: // Line
    		url_str = getString(R.string.line_url);
    		break;
    	
    	case 2: // Blog
    		url_str = getString(R.string.blog_url);
    		break;
    	
    	case 3: // Instagram
    		url_str = getString(R.string.instagram_url);
    		break;
    		
    	case 4: // Youtube
    		url_str = getString(R.string.youtube_url);
    		break;
    		
    	case 5: // ホームページ
    		url_str = getString(R.string.web_url);
    		break;
    		
    	case 6: // tumblr
    		url_str = getString(R.string.tumblr_url);
    		break;
    	}
    	
    	Uri uri = Uri.parse(url_str);
    	
	    // Intent の start
	    startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		
		System.gc();
	}


	/**
	 * nextInt(100) yields 0 to 99, so values 0 to 69 (70 of 100) create a Zucks banner and the
	 * rest show the Nend view already in the layout. onResume passes the ad_area view itself, and
	 * View.findViewById returns the view when its own id matches, so setting_ad_area is that same
	 * view.
	 */
	@Override
	// 広告バナーを表示する
	public void set_rect_ad(View view){
		
		// ランダムに広告表示する
		if( new Random().nextInt(100) < 70){
			
			// 広告を「Overlap領域」に表示する
			final RelativeLayout setting_ad_area = (RelativeLayout) view.findViewById(R.id.ad_area);
			
	        AdBanner adView = new AdBanner(this, "YOUR_ZUCKS_FRAME_ID");
	        setting_ad_area.addView(adView);
	        
	        // After addView, RelativeLayout has given the banner RelativeLayout.LayoutParams,
	        // which makes the cast work; the banner is centred below title_image with a 16-pixel
	        // top margin.
	        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adView.getLayoutParams();
	        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        lp.addRule(RelativeLayout.BELOW,R.id.title_image);
	        lp.setMargins(0, 16, 0, 0);
	        adView.setLayoutParams(lp);
			adView.setFocusable(false);
	        adView.load();
		}else{

	    	NendAdView adView = (NendAdView)view.findViewById(R.id.nend);
	        adView.setVisibility(View.VISIBLE);
		}
	}
}
