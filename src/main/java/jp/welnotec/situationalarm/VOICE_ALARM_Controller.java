/*
 * Plays one voice clip at a time through a single shared A_CustomPlayer held in a static field.
 * speak_voice picks the source: the file at text_id plus .mp3 when A_File.returnFile reports it
 * present, or otherwise the raw resource named text_id. Both paths reset the player, attach the
 * listener, delay time and tag, set the volume on the music stream, and start playback once async
 * preparation finishes. stop_voice releases the player and clears the field so that get_player
 * builds a fresh one, except while set_not_stop(true) is in force.
 */
package jp.welnotec.situationalarm;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;

public class VOICE_ALARM_Controller {
	private static A_CustomPlayer myplayer;
	/**
	 * While true, stop_voice returns at once and the current clip keeps playing; it stays set
	 * until set_not_stop(false) is called.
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
			// A released player can't be reused, so the field is cleared for get_player to replace
			// it.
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
	/**
	 * Creates the shared player lazily, so the public methods still have a player after stop_voice
	 * has released the old one.
	 */
	private static A_CustomPlayer get_player(){
		if(myplayer == null){
			myplayer = new A_CustomPlayer();
		}
		return myplayer;
	}
	public static void speak_voice(Context activity, String text_id, float volume){
		speak_voice(activity, text_id, volume, null);
	}
	public static void speak_voice(Context activity, String text_id, float volume, A_OnCompletionListener listener){
		speak_voice(activity, text_id, volume, listener, 0, 0);
	}
	public static void speak_voice(Context activity, String text_id, float volume, A_OnCompletionListener listener, int delay_time, int add_tag){
		A_CustomPlayer player = get_player();
		if(A_File.returnFile(text_id+".mp3")){
			try (FileInputStream fis = new FileInputStream(text_id+".mp3")) {
				// Reset first so that a player left in any earlier state accepts a new data
				// source.
				player.reset();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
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
			    // Returns before the clip is ready; playback starts in onPrepared.
			    player.prepareAsync();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			try{
				// Looks up the raw resource by name, so when no mp3 file exists text_id must match
				// a resource name under res/raw.
				int resid = activity.getResources().getIdentifier(text_id, "raw", activity.getPackageName());
				Uri uri = Uri.parse("android.resource://"+activity.getPackageName()+"/"+resid);
				player.reset();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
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
