/*
 * Downloads a URL to a local file on a background thread while a non-cancelable spinner is shown,
 * then reports back through a Handler. Constructing an instance shows the dialog and starts the
 * thread at once. run passes the WebClient result to the handler as message 1 on success or 2 on
 * failure. On success a no-argument method is invoked reflectively on the caller object, which
 * must be a Context. On failure the partial file is deleted, a toast is shown and an optional
 * error method is invoked.
 */
package jp.welnotec.situationalarm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DownloadAssist implements Runnable {
	private Resources p_res;
	private String p_srcURL;
	private Method p_method;
	private String p_dstFile;
	private Object p_object;
	private ProgressDialog progressDialog;
	private Context p_context;
	private Method p_error_method;

	public DownloadAssist(Object p_object,Method pMethod, Resources pRes,
			String pSrcURL, String pDstFile) {
		super();
		this.p_object = p_object;
		// A caller object that is not a Context throws ClassCastException here.
		this.p_context = ((Context) p_object);
		p_res = pRes;
		p_srcURL = pSrcURL;
		p_dstFile = pDstFile;
		p_method=pMethod;
		// A null error method means the network-error path only cleans up and toasts.
		this.p_error_method=null;
		
		startDialog();
	}
	public DownloadAssist(Object p_object,Method pMethod, Method error_method, Resources pRes,
			String pSrcURL, String pDstFile) {
		super();
		this.p_object = p_object;
		this.p_context = ((Context) p_object);
		p_res = pRes;
		p_srcURL = pSrcURL;
		p_dstFile = pDstFile;
		p_method=pMethod;
		p_error_method=error_method;
		startDialog();
	}

	public void startDialog() {
		progressDialog = new ProgressDialog(p_context);
		progressDialog.setTitle(R.string.dl_connect);
		progressDialog.setMessage(p_res.getString(R.string.dl_downloading));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		
		
		
		// The field initializers, handler included, run before this constructor body, so the
		// handler exists before the thread can post to it. It binds to the constructing thread's
		// Looper, so instances must be created on a thread that has one.
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * ダウンロード開始
	 */
	@Override
	public void run() {

		if(getResponseBody(p_srcURL, p_dstFile)){
			handler.sendEmptyMessage(1);
		}
		else{
			handler.sendEmptyMessage(2);
		}
	}

	private void error_progress() {
		A_File.deleteFile(new File(p_dstFile));
		Toast.makeText(p_context, R.string.dl_error, Toast.LENGTH_SHORT)	.show();
		
		progressDialog.dismiss();
	}
	private void normaprogress() {
		progressDialog.dismiss();
		try {
			// Invoked with no arguments; reflection failures are only printed, and the dialog is
			// already gone.
			p_method.invoke(p_object);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	private void networkerror_progress() {
		A_File.deleteFile(new File(p_dstFile));
		Toast.makeText(p_context, R.string.dl_networkerror, Toast.LENGTH_SHORT)	.show();
		
		progressDialog.dismiss();
		
		if(p_error_method!=null){
			try {
				p_error_method.invoke(p_object);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}


	//画面返答
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				normaprogress();
				break;
				
			case 2:
				networkerror_progress();
				break;

			// Deletes the file and toasts like the network-error case, but calls no error method.
			case 0:// エラー
				error_progress();
				break;
			}
		}
	};
	/**
	 * WEB通信
	 * 
	 * @param url
	 * @param dst_file
	 * @return 
	 */
	private boolean getResponseBody(String url, String dst_file) {
		// A new WebClient is made per download; true from get selects message 1.
		WebClient client = new WebClient();
		
		return client.get(url, dst_file);
	}	
}
