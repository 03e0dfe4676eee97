// Stand-in for Vitamio's VideoView: an inflatable view that plays nothing; for a non-empty path it reports prepared and
// then the end of buffering, otherwise an error, each posted on the main thread.
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {
	private final MediaPlayer mPlayer = new MediaPlayer();
	private MediaPlayer.OnPreparedListener mOnPrepared;
	private MediaPlayer.OnInfoListener mOnInfo;
	private MediaPlayer.OnErrorListener mOnError;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoPath(String path) {
		Handler main = new Handler(Looper.getMainLooper());
		if (TextUtils.isEmpty(path)) {
			main.post(new Runnable() {
				public void run() {
					if (mOnError != null)
						mOnError.onError(mPlayer, 1, 0);
				}
			});
			return;
		}
		main.post(new Runnable() {
			public void run() {
				if (mOnPrepared != null)
					mOnPrepared.onPrepared(mPlayer);
				if (mOnInfo != null)
					mOnInfo.onInfo(mPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
			}
		});
	}

	public void setVideoQuality(int quality) {
	}

	public void setMediaController(MediaController controller) {
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPrepared = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfo = l;
	}

	/**
	 * The listener is dropped, so no buffering percent is ever reported, unlike Vitamio's
	 * VideoView.
	 */
	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnError = l;
	}
}
