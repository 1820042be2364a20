/*
 * AsyncTask whose background step does no work and always returns null.
 */
package jp.welnotec.situationalarm;

import android.os.AsyncTask;

public class MyAsyncTask extends AsyncTask<Void, Void, String> {



    // 非同期処理(時間がかかる処理) ※ 別スレッド処理
    @Override
    protected String doInBackground(Void... params) {
        return null;
    }



}
