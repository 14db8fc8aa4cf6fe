// Stand-in for the Vitamio player library: a plain View that decodes nothing; it keeps the path and play state it is given and reports prepared after each path.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

/**
 * Unlike Vitamio's VideoView, which decodes and plays the stream, this stub only keeps state:
 * onPrepared is posted after each non-null path, getDuration is always 0, and the error,
 * completion and buffering listeners never fire.
 */
public class VideoView extends View {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnErrorListener onErrorListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
	private String path;
	private boolean playing;
	private long position;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoPath(String path) {
		this.path = path;
		position = 0;
		Log.d("Vitamio", "open " + path);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (VideoView.this.path != null && onPreparedListener != null) {
					onPreparedListener.onPrepared(mediaPlayer);
				}
			}
		});
	}

	public void setVideoURI(Uri uri) {
		setVideoPath(uri == null ? null : uri.toString());
	}

	public void setBufferSize(int bufferSize) {
	}

	public void setMediaController(MediaController controller) {
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		onErrorListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		onBufferingUpdateListener = listener;
	}

	public void start() {
		playing = true;
	}

	public void pause() {
		playing = false;
	}

	public void seekTo(long msec) {
		position = msec;
	}

	public void stopPlayback() {
		path = null;
		playing = false;
	}

	public boolean isPlaying() {
		return playing;
	}

	public long getCurrentPosition() {
		return position;
	}

	public long getDuration() {
		return 0;
	}
}
