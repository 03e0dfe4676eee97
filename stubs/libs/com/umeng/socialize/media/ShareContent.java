// Part of the Umeng social stand-in: the setters the app calls on the QQ, WeChat and Moments share contents.
package com.umeng.socialize.media;

public class ShareContent {
	public void setShareContent(String content) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String url) {
	}

	public void setShareImage(UMImage image) {
	}
}
