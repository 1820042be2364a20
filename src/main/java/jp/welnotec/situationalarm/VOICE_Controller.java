/*
 * Keeps one static A_CustomPlayer for spoken clips and plays them by name. speak_voice logs the
 * mp3 path it checks, then reads text_id plus .mp3 when A_File.returnFile reports it, or else the
 * raw resource named text_id. In both cases it resets the player, attaches the listener, delay
 * time, tag and volume, and starts playback from onPrepared after prepareAsync. Unlike
 * VOICE_ALARM_Controller it sets no audio stream type. stop_voice releases the player and empties
 * the field unless set_not_stop(true) is in force, and get_player then creates a new player on
 * next use.
 */
package jp.welnotec.situationalarm;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

public class VOICE_Controller {
	private static A_CustomPlayer myplayer;
	/**
	 * When set, stop_voice does nothing, so a clip keeps playing through calls that would
	 * otherwise stop it.
	 */
	private static boolean not_stop = false;
	public static void set_not_stop(boolean flg){
		not_stop = flg;
	}
	public static void stop_voice(){
		if(not_stop)return;
		A_CustomPlayer player = get_player();
		if(player!=null){
			player.stop();
			player.reset();
			player.release();
			// Cleared so that get_player replaces the released player.
			myplayer = null;
		}
	}
	public static void pause_voice(){
		A_CustomPlayer player = get_player();
		if(player!=null){
			player.pause();
		}
	}
	public static void start_voice(){
		A_CustomPlayer player = get_player();
		if(player!=null){
			player.start();
		}
	}
	public static int get_duration(){
		A_CustomPlayer player = get_player();
		if(player!=null){
			return player.getDuration();
		}
		return 0;
	}
	private static A_CustomPlayer get_player(){
		if(myplayer == null){
			myplayer = new A_CustomPlayer();
		}
		return myplayer;
	}
	public static void speak_voice(Context activity, String text_id, float volume){
		// The shorter overloads pass no listener, a delay of zero and tag 0.
		speak_voice(activity, text_id, volume, null);
	}
	public static void speak_voice(Context activity, String text_id, float volume, A_OnCompletionListener listener){
		speak_voice(activity, text_id, volume, listener, 0, 0);
	}
	public static void speak_voice(Context activity, String text_id, float volume, A_OnCompletionListener listener, int delay_time, int add_tag){
		A_CustomPlayer player = get_player();
		Log.v("Comment","file:"+text_id+".mp3");
		if(A_File.returnFile(text_id+".mp3")){
			try (FileInputStream fis = new FileInputStream(text_id+".mp3")) {
				// Reset so the previous clip's source and state are cleared before the new one is
				// set.
				player.reset();
				player.setDataSource(fis.getFD());
				player.setListener(listener);
				player.setDelayTime(delay_time);
				player.setTag(add_tag);
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				player.setVolume(volume, volume);
			    // Returns at once; playback begins in onPrepared when preparation completes.
			    player.prepareAsync();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			try{
				int resid = activity.getResources().getIdentifier(text_id, "raw", activity.getPackageName());
				// The URI is built from the package name and the numeric ID found above.
				Uri uri = Uri.parse("android.resource://"+activity.getPackageName()+"/"+resid);
				player.reset();
				player.setDataSource(activity, uri);
				player.setListener(listener);
				player.setDelayTime(delay_time);
				player.setTag(add_tag);
				player.setVolume(volume, volume);
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				player.prepareAsync();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
