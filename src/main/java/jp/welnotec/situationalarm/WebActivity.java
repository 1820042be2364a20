/*
 * Shows the help page from the help_url string in a WebView with JavaScript and a wide viewport
 * turned on, and returns to SelectActivity from its menu button. init_web_view configures the
 * view, installs a client that reloads the same URL after any load error, and then loads it.
 * onDestroy hands the view to dealloc_web_view, which stops it and destroys it before the
 * superclass teardown.
 */
package jp.welnotec.situationalarm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebActivity extends ActivityController {
	private WebView main_web_view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		A_Data.saveStringGData(this,"ERROR_ACTIVITY","WebActivity");
		setContentView(R.layout.web_view);
		
		main_web_view = (WebView)findViewById(R.id.web_view);
		String url = this.getString(R.string.help_url);
		init_web_view(main_web_view,url);
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@SuppressLint("JavascriptInterface")
	private void init_web_view(WebView webview,final String master_url){
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setJavaScriptEnabled(true);  //#JavaScriptを有効
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			    // Retries with master_url, the URL given at setup, rather than the failing one.
			    view.loadUrl(master_url); // load当時のURLを取得してリトライ
		    		view.setBackgroundColor(Color.TRANSPARENT);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps link navigation inside this WebView.
				return false;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});
		webview.addJavascriptInterface(new WebViewLogger(), "webViewLogger");
		webview.loadUrl(master_url);
		// A transparent background lets the layout behind it show until the page draws.
		webview.setBackgroundColor(Color.TRANSPARENT);
	}
	private void dealloc_web_view(WebView webview){
		if(webview!=null){
			webview.stopLoading();  //#読み込み中止
			webview.getSettings().setJavaScriptEnabled(false);  //#JavaScriptを無効
			// Unhooked before destroy so the error retry cannot call loadUrl on the view being
			// destroyed.
			webview.setWebViewClient(null);  //#コールバック解除
			webview.destroy();
		}
	}
	public void on_click_menu_return(View v) {
		Intent intent = new Intent(WebActivity.this,SelectActivity.class);
		fade_in(intent);
	}
	@Override
	public void onDestroy() {
		dealloc_web_view(main_web_view);
		super.onDestroy();
	}
	class WebViewLogger {
		public void log(String message) {
			
		}
	}
}
