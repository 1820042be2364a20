package jp.welnotec.situationalarm;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Holds one shared player; start_bgm reuses it and stop_bgm releases it.
 */
public class BGM_Controller {

	private static A_CustomPlayer m_player = null;

	/**
	 * BGMスタート
	 * @param Context context アプリケーションコンテキスト
	 * @param String resource_name rawリソースの名前
	 * @param float volume ボリューム(0.0f〜1.0f）
	 * @param boolean is_repeat 繰り返し再生するかどうか
	 */
	public static void start_bgm(Context context, String resource_name, float volume, boolean is_repeat) {
		Context g_context = context.getApplicationContext();

		// Returns without playing when the bgm_on_off setting is off; the setting defaults to on.
		if(A_Data.loadBooleanData(g_context, "bgm_on_off", true) == false) {
			return;
		}


		if(m_player == null) {
			m_player = new A_CustomPlayer();
		}

		// Volume is scaled to 40%, so 1.0 plays at 0.4. set_volume applies the same factor to keep
		// levels consistent.
		BGM_Controller.bgm_init(context, resource_name, volume*0.4f, is_repeat);
	}

	/**
	 * 音量調整
	 * @param float volume 新しく設定する音量
	 */
	public static void set_volume(float volume) {
		if(m_player != null) {
			m_player.setVolume(volume*0.4f, volume*0.4f);
		}
	}

	/**
	 * 停止とともに、インスタンスの開放も行う。
	 *
	 * @param context
	 */
	public static void stop_bgm(Context context) {

		if(m_player != null) {
			m_player.stop();
			m_player.reset();
			m_player.release();
			// Nulled after release so that the next start creates a fresh player.
			m_player = null;
		}
	}

	/**
	 * BGMプレイヤーの初期化
	 * @param Context context resource読み込み用コンテキスト
	 * @param String resource_name rawリソースの名前
	 * @param float volume ボリューム(0.0f〜1.0f）
	 * @param boolean is_repeat 繰り返し再生するかどうか
	 */
	private static void bgm_init(Context context, String resource_name, float volume, boolean is_repeat) {
		Context g_context = context.getApplicationContext();

		try {
			Resources res = g_context.getResources();
			// getIdentifier returns 0 for an unknown resource name.
			int resId = res.getIdentifier(resource_name, "raw", g_context.getPackageName());
			Uri mp3Uri = Uri.parse("android.resource://"+ g_context.getPackageName() + "/" + resId);  //解放は必要ない

			// Reset first because the shared player may still hold the previous track.
			m_player.reset();
			m_player.setDataSource(g_context, mp3Uri);  //パスから読み込み
			m_player.prepare();

			m_player.seekTo(0);  //位置を０へ
			m_player.setVolume( volume, volume );  //ステレオ音量
			m_player.setLooping( is_repeat );  //繰り返し再生の指定

			m_player.setListener( null ); //リスナーなし
			m_player.start();  //再生開始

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
}
