/*
 * Contract for a cache of ChannelItem rows: add an item, update, delete, list or view rows picked
 * by a where clause with separate argument values, and clear a feed table.
 */
package com.garrivik.dao;

import android.content.ContentValues;

import com.garrivik.bean.ChannelItem;

import java.util.List;
import java.util.Map;

public interface ChannelDaoInface {
	public boolean addCache(ChannelItem item);

	public boolean updateCache(ContentValues cv, String where, String[] wherevalue);

	public boolean deleteCache(String where, String[] wherevalue);

	public List<Map<String, String>> listCache(String where, String[] wherevalue);

	public Map<String, String> viewCache(String where, String[] wherevalue);
	
	public void clearFeedTable();
}
