/*
 * Hosts a WebView that shows a remote portal and links it to native screens. onCreate sets up the
 * view: it appends a tag to the user agent and turns on file and JavaScript access. It also
 * installs a WebViewClient that watches page loads. A callback URL starts a backup or restore
 * activity using the login and token from its query, and cookies from finished portal pages are
 * passed to A_Data. setFileAccess installs a WebChromeClient that answers page file inputs with a
 * camera-or-gallery chooser; the pending callback stays in a field until onActivityResult hands it
 * the chosen image URI and clears it.
 */
package jp.welnotec.situationalarm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebViewController extends Activity {

	private static final String TAG = "Comment";
	/**
	 * Both request codes are 1, so onActivityResult tells the two chooser flows apart by SDK level
	 * and by which callback is pending, not by the code alone.
	 */
	private static final int INPUT_FILE_REQUEST_CODE = 1;
	private static final int FILECHOOSER_RESULTCODE   = 1;
	public WebView myWebView;
	/**
	 * Single-URI callback from the older openFileChooser path; it is stored there and nulled after
	 * onActivityResult answers it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * File URI the older path passes to the camera as EXTRA_OUTPUT; it is returned when the result
	 * intent is null.
	 */
	private Uri mCapturedImageURI = null;

	/**
	 * Multi-URI callback from onShowFileChooser; at most one is held, null means nothing is
	 * pending, and it is nulled once answered.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;
	/**
	 * Path of the newest temp photo with a "file:" prefix; it is the result when the camera
	 * returns no data string.
	 */
	private String mCameraPhotoPath;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_layout);
		myWebView = (WebView) findViewById(R.id.web_view);
		String ua = myWebView.getSettings().getUserAgentString();
		// The tag is joined straight onto the stock user-agent string with no separating space, so
		// the server sees the stock agent followed by the tag.
		myWebView.getSettings().setUserAgentString( ua + "appid:APP_ID");

		myWebView.getSettings().setAllowFileAccess(true);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			@TargetApi(Build.VERSION_CODES.N)
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// On API 24 and later the WebView calls this overload; returning false lets it
				// load every URL itself, so the custom-scheme filter below does not apply there.
				return false;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
				// Links with the custom scheme are swallowed by returning true without loading;
				// any other URL is loaded into this same view.
				if ( ! urlStr.startsWith("myurl://") ) {
					view.loadUrl(urlStr);
				}
				return true;
			}

			//ページ読み込み開始時
			@Override
			public void onPageStarted(WebView view, String urlStr ,Bitmap favicon) {
				Log.v(TAG, "onPageStarted:" + urlStr);

				// The callback URL carries user_login, user_token and mode in its query; mode "0"
				// starts backup and any other value starts restore, as soon as the load begins.
				if ( urlStr.startsWith("https://portal.example/api-callback")) {
					Uri aUri = Uri.parse(urlStr);
					String user_login  = aUri.getQueryParameter("user_login");
					String user_token = aUri.getQueryParameter("user_token");
					String uri_mode = aUri.getQueryParameter("mode");
					Log.v(TAG, "mode:" + uri_mode);

					if ( uri_mode.equals("0")) {
						backup(user_login,user_token);
					} else {
						restore(user_login,user_token);
					}
				}
			}

			//ページ読み込み完了時
			@Override
			public void onPageFinished(WebView view, String urlStr) {
				Log.v(TAG, "url:" + urlStr);

				//cookie受け取り
				if ( urlStr.startsWith("https://portal.example/") ) {
					// Cookies for each finished page on the portal host are read from the shared
					// CookieManager and stored under "userinfo_cookie", replacing the earlier
					// value on every such load.
					CookieManager manager = CookieManager.getInstance();
					String cookie = manager.getCookie(urlStr);
					Log.v(TAG, "cookie received url:" + urlStr);
					A_Data.saveStringGData(WebViewController.this, "userinfo_cookie",cookie);
				}
			}

			//エラー受信時
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}
		});
		myWebView.getSettings().setJavaScriptEnabled(true);

		// The client above is already set, so this first load and every later one pass through its
		// callbacks.
		myWebView.loadUrl("https://portal.example/login");

		// Installs the WebChromeClient that answers file inputs on the loaded pages.
		setFileAccess();
	}

	//set fileaccess
	void setFileAccess(){
		myWebView.setWebChromeClient(new WebChromeClient() {
			// Used on API 21 and later: a callback still pending is first answered with null, so
			// the earlier request is closed before the new one is stored for onActivityResult.
			public boolean onShowFileChooser(
					WebView webView, ValueCallback<Uri[]> filePathCallback,
					WebChromeClient.FileChooserParams fileChooserParams){
				//Double check that we don't have any existing callbacks
				if(mFilePathCallback != null) {
					mFilePathCallback.onReceiveValue(null);
				}
				mFilePathCallback = filePathCallback;

				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if(takePictureIntent.resolveActivity(getPackageManager()) != null) {
					// Create the File where the photo should go
					File photoFile = null;
					try {
						photoFile = createImageFile();
						takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
					} catch (IOException ex) {
						// Error occurred while creating the File
						Log.e(TAG, "Unable to create Image File", ex);
					}

					// Continue only if the File was successfully created
					if(photoFile != null) {
						// The "file:" prefix lets Uri.parse in onActivityResult turn the path back
						// into a file URI.
						mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(photoFile));
					} else {
						takePictureIntent = null;
					}
				}

				Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
				contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
				contentSelectionIntent.setType("image/*");

				Intent[] intentArray;
				if(takePictureIntent != null) {
					intentArray = new Intent[]{takePictureIntent};
				} else {
					intentArray = new Intent[0];
				}

				Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
				chooserIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
				chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

				// Returning true tells the WebView that the callback will be answered later, from
				// onActivityResult.
				startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
				return true;
			}
			// Older WebView entry point: it stores the single-URI callback, makes a timestamped
			// JPEG path in a Pictures subfolder for the camera, and always asks for images
			// whatever acceptType says.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType){
				mUploadMessage = uploadMsg;
				File imageStorageDir = new File(
						Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
						, "AndroidExampleFolder");

				if (!imageStorageDir.exists()) {
					imageStorageDir.mkdirs();
				}

				// Create camera captured image file path and name
				File file = new File(
						imageStorageDir + File.separator + "IMG_"
								+ String.valueOf(System.currentTimeMillis())
								+ ".jpg");

				mCapturedImageURI = Uri.fromFile(file);
				final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
				// The gallery picker is the chooser's main target and camera capture is added as
				// an extra choice.
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { captureIntent });

				startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
			}
			// The shorter and longer variants all go through the two-argument form; capture is not
			// used.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "");
			}
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
										String acceptType,
										String capture) {
				openFileChooser(uploadMsg, acceptType);
			}
		});
	}

	/**
	 * Create a file capture by camera
	 */
	private File createImageFile() throws IOException {
		// Names look like JPEG_yyyyMMdd_HHmmss_ plus a unique part that createTempFile adds before
		// ".jpg", so two calls within the same second still get different files.
		@SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES);
		return File.createTempFile(imageFileName, ".jpg", storageDir);
	}

	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Uri[] results = null;

		// On API 21 and later only the onShowFileChooser callback is served; any other result goes
		// to the superclass.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
				super.onActivityResult(requestCode, resultCode, intent);
				return;
			}
			// On cancel, results stays null and the callback still receives that null.
			if(resultCode == Activity.RESULT_OK) {
				// A null intent or a null data string means the camera wrote to the EXTRA_OUTPUT
				// file, so the stored photo path is returned instead.
				if(intent == null) {
					//Capture with camera
					if(mCameraPhotoPath != null) {
						results = new Uri[]{Uri.parse(mCameraPhotoPath)};
					}
				} else {
					String dataString = intent.getDataString();
					if (dataString != null) {
						results = new Uri[]{Uri.parse(dataString)};
					} else if(mCameraPhotoPath != null) {
						results = new Uri[]{Uri.parse(mCameraPhotoPath)};
					}
				}
			}
			mFilePathCallback.onReceiveValue(results);
			// Nulling after answering keeps the callback from being answered twice and marks
			// nothing as pending.
			mFilePathCallback = null;

		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			// API 19 and below: the older flow returns one URI, and mCapturedImageURI stands in
			// when the camera returns no intent.
			if (requestCode != FILECHOOSER_RESULTCODE || mUploadMessage == null) {
				super.onActivityResult(requestCode, resultCode, intent);
				return;
			}
			if (requestCode == FILECHOOSER_RESULTCODE) {
				if (null == this.mUploadMessage) {
					return;
				}
				Uri result = null;
				if (resultCode == RESULT_OK) {
					try{
						if (intent == null)
							result = mCapturedImageURI;
						else
							result = intent.getData();
					} catch (Exception e) {
						// Any failure while reading the result is shown in a toast, and null is
						// delivered.
						Toast.makeText(getApplicationContext(), "activity :" + e,
								Toast.LENGTH_LONG).show();
					}
				}
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		}
	}
	//バックアップモード
	void backup(String user_id, String user_hash){
		// Opens the backup screen with the login and token as extras "myid" and "myhash"; this
		// activity stays open underneath it.
		Intent backup_intent = new Intent(WebViewController.this, KZBackupController.class);

		//必要なデータ渡し
		backup_intent.putExtra("myid",user_id);
		backup_intent.putExtra("myhash",user_hash);

		startActivity(backup_intent);
	}
	//リストアモード
	void restore(String user_id, String user_hash){
		// Same hand-off as backup, but to the restore screen.
		Intent restore_intent = new Intent(WebViewController.this, KZRestoreController.class);
		//必要なデータ渡し
		restore_intent.putExtra("myid",user_id);
		restore_intent.putExtra("myhash",user_hash);

		startActivity(restore_intent);
	}

	public void push_return(View v){
		// Goes back to SystemActivity and finishes this activity, so pressing back does not return
		// to the web view.
		Intent system_intent = new Intent(WebViewController.this, SystemActivity.class);
		startActivity(system_intent);
		finish();
	}

	public void select_menu(View v){
		// Stops any load in progress before switching to the portal menu page.
		myWebView.stopLoading();
		myWebView.loadUrl("https://portal.example/menu");
	}

	public void onPause(){
		myWebView.onPause();
		// pauseTimers acts on all WebViews in the process, so onResume has to call resumeTimers.
		myWebView.pauseTimers();
		super.onPause();
	}

	public void onResume(){
		super.onResume();
		myWebView.resumeTimers();
		myWebView.onResume();

	}

	@Override
	protected void onDestroy(){
		// The view is destroyed before the superclass call and the reference is dropped.
		myWebView.destroy();
		myWebView = null;
		super.onDestroy();
	}

}
