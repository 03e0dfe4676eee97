// Stand-in for the Umeng social SDK's UMImage: an image to share by URL (null or "" allowed); loads nothing.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public UMImage(Context context, String url) {
	}
}
