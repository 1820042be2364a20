package jp.welnotec.situationalarm;

import android.app.Activity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * Downloads each URL on a worker thread into the temp zip and (when unzip_flg is set) unzips it
 * with the password under filesDir + the matching path entry. After each file the method is
 * invoked on the activity with the file's index; at the end with -100, on a failed download with
 * -300 (those two on the UI thread).
 */
public class A_DownloadAssist implements Runnable {
    private Activity p_activity;
    private Method p_method;
    private ArrayList<String> p_urls;
    private ArrayList<String> p_paths;
    private String p_temp_zip;
    private boolean p_unzip_flg;
    private String p_password;

    public A_DownloadAssist(Activity activity, Method method, ArrayList<String> urls, ArrayList<String> paths,
                            String temp_zip, boolean unzip_flg, String password) {
        p_activity = activity;
        p_method = method;
        p_urls = new ArrayList<String>(urls);
        p_paths = new ArrayList<String>(paths);
        p_temp_zip = temp_zip;
        p_unzip_flg = unzip_flg;
        p_password = password;

        new Thread(this).start();
    }

    /****************************
     ** ダウンロード開始
     ****************************/
    @Override
    public void run() {
        WebClient client = new WebClient();
        File temp = new File(p_temp_zip);

        for (int i = 0; i < p_urls.size(); i++) {
            if (!client.get(A_Util.server_url(p_urls.get(i)), p_temp_zip)) {
                temp.delete();
                finish_on_ui(-300);
                return;
            }
            if (p_unzip_flg) {
                try {
                    new ZipFile(temp, p_password.toCharArray())
                            .extractAll(p_activity.getFilesDir() + "/" + p_paths.get(i));
                } catch (ZipException e) {
                    e.printStackTrace();
                    temp.delete();
                    finish_on_ui(-300);
                    return;
                }
                temp.delete();
            }
            invoke(i);
        }
        finish_on_ui(-100);
    }

    private void finish_on_ui(final int no) {
        p_activity.runOnUiThread(new Runnable() {
            public void run() {
                invoke(no);
            }
        });
    }

    private void invoke(int no) {
        try {
            p_method.invoke(p_activity, no);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
