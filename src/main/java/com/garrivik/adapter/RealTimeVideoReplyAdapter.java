package com.garrivik.adapter;

import android.content.Context;

import com.garrivik.wangxing.R;

import java.util.HashMap;
import java.util.List;

/**
 * Comment rows of a live session: the same rows and look as the document comments (author with
 * location, time, content, avatar), in the live layout.
 */
public class RealTimeVideoReplyAdapter extends OtherDocReplyAdapter {

	public RealTimeVideoReplyAdapter(Context context, List<HashMap<String, Object>> data) {
		// Only the layout differs; it needs the same ids as the document comment layout.
		super(context, data, R.layout.realtime_video_reply_item);
	}
}
