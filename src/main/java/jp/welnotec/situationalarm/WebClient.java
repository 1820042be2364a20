package jp.welnotec.situationalarm;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads accessurl by GET into the file at out_path. Returns true only after the whole body is
 * copied; any exception gives false.
 */
public class WebClient {
	public boolean get(String accessurl, String out_path) {
		FileOutputStream file_out = null;
		InputStream is = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(accessurl);
			connection = (HttpURLConnection)url.openConnection();
			connection.setRequestMethod("GET");
			connection.setReadTimeout(20*1000);
			connection.setConnectTimeout(500*1000);
			connection.connect();
			is = connection.getInputStream();
			File file1 = new File(out_path);
			file_out = new FileOutputStream(file1);
			int bytesRead;
			byte[] buffer = new byte[4096];
			// read returns -1 at end of stream, which ends the loop.
			while ((bytesRead = is.read(buffer)) > 0) {
				file_out.write(buffer, 0, bytesRead);
			}
			file_out.close();
			is.close();
			connection.disconnect();
			return true;
		} catch (Exception e) {
		}
		// Reached only after a failure. A partly written file may remain at out_path.
		try {
			if (connection != null) {
				connection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (file_out != null) {
				file_out.close();
			}
		} catch (Exception e2) {
			Log.e("ERROR2", e2.getMessage());
		}
		return false;
	}
}
