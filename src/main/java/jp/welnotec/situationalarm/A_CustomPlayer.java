/*
 * A MediaPlayer that takes its own completion event and, delay_time ms later, passes the tag it
 * had at that moment to the listener on the main thread; reset and release cancel any report still
 * waiting.
 */
package jp.welnotec.situationalarm;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * 再生終了から delay_time ミリ秒後に、リスナーへタグ付きで終了を知らせる MediaPlayer
 */
public class A_CustomPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener {

	private A_OnCompletionListener listener = null;
	private int delay_time = 0;
	private int tag = 0;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public A_CustomPlayer() {
		super();
		setOnCompletionListener(this);
	}

	public void setListener(A_OnCompletionListener listener) {
		this.listener = listener;
	}

	public void setDelayTime(int ms) {
		this.delay_time = ms;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Copied now so that a setTag during the delay does not change which tag this completion
		// reports.
		final int done_tag = tag;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 待ち時間の間にリスナーが外された場合は知らせない
				A_OnCompletionListener l = listener;
				if (l != null) {
					l.onCustomCompletion(done_tag);
				}
			}
		}, delay_time);
	}

	@Override
	public void reset() {
		// Removes pending delayed reports so that a reset or released player never announces an
		// earlier completion.
		handler.removeCallbacksAndMessages(null);
		super.reset();
	}

	@Override
	public void release() {
		handler.removeCallbacksAndMessages(null);
		super.release();
	}
}
