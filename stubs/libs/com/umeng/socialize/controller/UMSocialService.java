// Stand-in for the Umeng social SDK's UMSocialService: sign-in answers (on the main thread) with the identity set
// through setSignInIdentity, or cancels when none is set; openShare reports success without sharing anything.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.ShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;

public class UMSocialService {
	// Status passed to the data, client and share listeners on success.
	private static final int STATUS_OK = 200;

	private static Map<String, Object> sIdentity;

	private final Config mConfig = new Config();

	UMSocialService() {
	}

	/**
	 * Sets the identity every sign-in answers with, on any platform; a null uid clears it, so sign-in cancels.
	 * Null values among the others are given as "".
	 */
	public static synchronized void setSignInIdentity(String uid, String screenName, String profileImageUrl,
			String gender, String accessToken) {
		if (uid == null) {
			sIdentity = null;
			return;
		}
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", uid);
		info.put("screen_name", screenName == null ? "" : screenName);
		info.put("profile_image_url", profileImageUrl == null ? "" : profileImageUrl);
		info.put("gender", gender == null ? "" : gender);
		info.put("access_token", accessToken == null ? "" : accessToken);
		sIdentity = info;
	}

	private static synchronized Map<String, Object> identity() {
		return sIdentity == null ? null : new HashMap<String, Object>(sIdentity);
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public Config getConfig() {
		return mConfig;
	}

	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		post(new Runnable() {
			public void run() {
				// onError is never called here; the SDK calls it when authorization fails.
				listener.onStart(platform);
				Map<String, Object> info = identity();
				if (info == null) {
					listener.onCancel(platform);
				} else {
					Bundle value = new Bundle();
					value.putString("uid", (String) info.get("uid"));
					listener.onComplete(value, platform);
				}
			}
		});
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onStart();
				Map<String, Object> info = identity();
				listener.onComplete(info == null ? -1 : STATUS_OK, info);
			}
		});
	}

	public void deleteOauth(Activity activity, SHARE_MEDIA platform,
			final SocializeListeners.SocializeClientListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onStart();
				// Reports success at once and clears nothing, while the SDK removes the stored
				// authorization for the platform.
				listener.onComplete(STATUS_OK, null);
			}
		});
	}

	public void setShareContent(String content) {
	}

	public void setShareMedia(UMImage image) {
	}

	public void setShareMedia(ShareContent content) {
	}

	/** Reports success for the first platform of the configured order (WEIXIN when none is set). */
	public void openShare(Activity activity, final SocializeListeners.SnsPostListener listener) {
		final SHARE_MEDIA platform = mConfig.mOrder.length > 0 ? mConfig.mOrder[0] : SHARE_MEDIA.WEIXIN;
		post(new Runnable() {
			public void run() {
				listener.onStart();
				listener.onComplete(platform, STATUS_OK, null);
			}
		});
	}

	/** The service's platform settings. */
	public static class Config {
		SHARE_MEDIA[] mOrder = new SHARE_MEDIA[0];

		public void setSsoHandler(SinaSsoHandler handler) {
		}

		public void removePlatform(SHARE_MEDIA... platforms) {
		}

		public void setPlatformOrder(SHARE_MEDIA... platforms) {
			mOrder = platforms.clone();
		}
	}
}
