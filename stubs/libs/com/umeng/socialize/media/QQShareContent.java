// Stand-in for the Umeng social SDK's QQShareContent.
package com.umeng.socialize.media;

public class QQShareContent extends ShareContent {
}
