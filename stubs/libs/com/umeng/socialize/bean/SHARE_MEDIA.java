// Stand-in for the Umeng social SDK's SHARE_MEDIA: the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, SINA, WEIXIN, WEIXIN_CIRCLE, RENREN, DOUBAN, TENCENT
}
