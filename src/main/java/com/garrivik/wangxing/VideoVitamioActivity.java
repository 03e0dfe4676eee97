/*
 * Plays the video whose address arrives in the "url" intent extra, using Vitamio's VideoView and
 * MediaController instead of the system player. One progress dialog is opened at start and then
 * reused by every listener. The buffering-start and buffering-end events pause or resume playback
 * and show or hide the dialog, while rate and percent updates only rewrite its text. The fields
 * tvTitle and tvMessage are shared pieces that are always joined to form the dialog message. A
 * playback error, cancelling the dialog or two back presses within two seconds all close the
 * activity.
 */
package com.garrivik.wangxing;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.umeng.message.PushAgent;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/*
 * 使用Vitamio 实现在线点播， 直播 .    
 *    没有使用系统播放器。
 */

public class VideoVitamioActivity extends Activity {
	private VideoView mVideoView;

	/**
	 * tvTitle holds the current status and tvMessage the last download rate, so the rate stays
	 * appended to later status texts until an error clears it.
	 */
	String tvTitle = "";
	String tvMessage = "";
	
	/**
	 * Milliseconds of the last back press; starting at 0 makes the first press always show the
	 * hint.
	 */
	private long exitTime = 0;
	private CustomProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Intent intent = getIntent();
		String path = intent.getExtras().getString("url");

		// When the Vitamio libraries are not ready, LibsChecker opens Vitamio's set-up screen and
		// finishes this one, so none of the player setup below runs.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.activity_videovitamio);
		
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		/**
		 * 开启推送
		 */
		PushAgent.getInstance(this).onAppStart();

		
		progressDialog = CustomProgressDialog.createDialog(this);
		tvTitle = "正在打开...";
		progressDialog.setMessage(tvTitle + tvMessage);
		progressDialog.setCanceledOnTouchOutside(false);
		// While the dialog is showing, back cancels it and the listener below closes the player.
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		progressDialog.show();

		mVideoView.setVideoPath(path);

		mVideoView.setVideoQuality(16);
		
		mVideoView.setMediaController(new MediaController(this));

		mVideoView.requestFocus();
		
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// 控制倍速
				mediaPlayer.setPlaybackSpeed(1.0f);
			}
		});
		
		mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					// Playback is paused during buffering and restarted at BUFFERING_END, so the
					// dialog covers the stall.
					mp.pause();
					tvTitle = "正在缓存";
					progressDialog.setMessage(tvTitle + tvMessage);
					progressDialog.show();
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					mp.start();
					progressDialog.dismiss();
					break;
				case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
					// For example, an extra of 120 gives "<120KB/S>", shown after the current
					// title.
					tvMessage = "<" + extra + "KB/S>";
					progressDialog.setMessage(tvTitle + tvMessage);
					break;
				}
				// Returning true reports every info event as handled, including the kinds the
				// switch ignores.
				return true;
			}
		});
		
		mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// Updates keep coming during playback: only the text changes here, as BUFFERING_START
				// and BUFFERING_END show and hide the dialog.
				tvTitle = "缓存中<" + String.valueOf(percent) + "%>";
				progressDialog.setMessage(tvTitle + tvMessage);
			}
		});
		
		//当播放发生错误的时候
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				tvTitle = "播放失败";
				// Clears the rate so the message is only the failure text.
				tvMessage = "";
				String tvError = tvTitle + tvMessage;
				Toast.makeText(VideoVitamioActivity.this, "播放失败，请选择其他频道!",
						Toast.LENGTH_LONG).show();
				progressDialog.setMessage(tvError);
				progressDialog.show();
				
				progressDialog.dismiss();
				finish();
				return true;
			}
		});
		 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((KeyEvent.KEYCODE_BACK) == keyCode) {
			// 判断时间间隔
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出播放",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// 点击两次后的操作
				progressDialog.dismiss();
				finish();
			}
			// Back is consumed in both branches, so the default handling never runs for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
