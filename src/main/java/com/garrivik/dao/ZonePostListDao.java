/*
 * Keeps a local SQLite copy of zone post lists per user and category, converting between table
 * columns and the string-keyed maps the list screens use. save writes a batch of those maps into
 * rows, getNativeList reads one page of rows back into maps with the same keys, and getNativeCount
 * counts the rows for a user and category. Each method opens its own database handle from the
 * parent manager and is synchronized on the instance, so calls on one DAO run one at a time.
 */
package com.garrivik.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrivik.db.OrgDBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZonePostListDao extends OrgDBManager {

	String tableName = "zone_post_list";
	Context context;

	public ZonePostListDao(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Builds each map with the same keys that save reads, so a row saved and then read back keeps
	 * its field names; the category id is the one saved value that is not copied back into the
	 * map.
	 */
	public synchronized ArrayList<HashMap<String, Object>> getNativeList(
			String uId, String cateId, String replyTime) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase mSQLdb = this.openDatabase();
		// Returns at most 20 rows older than replyTime, latest replyTime first; the caller pages by
		// passing the oldest replyTime it already holds. replyTime is compared as stored text, so
		// its format must sort correctly as a string.
		Cursor cursor = mSQLdb.query(tableName, null,
				"uId=? and cateId=? and replyTime<?", new String[] { uId,
						cateId, replyTime }, null, null, "replyTime desc","0,20");
		while (cursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("infoChangePostId", cursor.getInt(cursor
					.getColumnIndex("postId")));
			map.put("userName", cursor.getString(cursor
					.getColumnIndex("uName")));
			map.put("infoChangeTitle", cursor.getString(cursor
					.getColumnIndex("title")));
			map.put("infoChangeContent", cursor.getString(cursor
					.getColumnIndex("contentHint")));
			map.put("infoChangeTalkNum", cursor.getInt(cursor
					.getColumnIndex("replyCount")));
			map.put("infoChangeLikeNum", cursor.getInt(cursor
					.getColumnIndex("proveCount")));
			map.put("userIconUrl", cursor.getString(cursor
					.getColumnIndex("headPhoto")));
			map.put("infoChangeLogo", cursor.getString(cursor
					.getColumnIndex("logo")));
			map.put("infoChangeReplayTime", cursor.getString(cursor
					.getColumnIndex("replyTime")));
			map.put("infoChangePostTime", cursor.getString(cursor
					.getColumnIndex("postTime")));
			map.put("userId", cursor.getInt(cursor.getColumnIndex("uId")));
			map.put("infoChangeReadNum", cursor.getInt(cursor.getColumnIndex("readCount")));
			// 表里没有的字段：图片数、等级
			map.put("infoChangePicNum", "0");
			map.put("infoChangeGradeName", "");

			list.add(map);
		}
		cursor.close();
		mSQLdb.close();
		return list;
	}
	
	/**
	 * count(*) always yields exactly one row, so the loop runs once and the result is 0 when
	 * nothing matches. String.valueOf turns a null id into the text "null", which is then matched
	 * literally.
	 */
	public synchronized int getNativeCount(String uId,String cateId){
		int count=0;
		SQLiteDatabase mSQLdb =this.openDatabase();
		Cursor cursor = mSQLdb.rawQuery("select count(*) as totalNum from "+tableName+" where uId=? and cateId=?",
				new String[] { String.valueOf(uId), String.valueOf(cateId) });
		while (cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndex("totalNum"));
		}
		cursor.close();
		return count;
	}

	/**
	 * Runs the whole batch in one transaction; every map needs the keys listed in the insert, and
	 * a key that is absent binds as null.
	 */
	public synchronized void save(List<HashMap<String, Object>> listData) {
		SQLiteDatabase mSQLdb = this.openDatabase();
		mSQLdb.beginTransaction();
		for (Map<String, Object> map : listData) {
			try {
				// 同一列表里同一帖子只留最新的一行，重复加载不会在离线列表里出现两次
				mSQLdb.delete(tableName, "postId=? and cateId=?", new String[] { String.valueOf(map.get("infoChangePostId")),
						String.valueOf(map.get("cateChangeId")) });
				// The values array follows the column list position by position, so adding a
				// column means adding its value at the same index.
				mSQLdb
						.execSQL(
								"insert into "
										+ tableName
										+ "(postId,title,contentHint,uId,uName,headPhoto,logo,postTime,replyCount,readCount,proveCount,cateId,replyTime) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { map.get("infoChangePostId"),
										map.get("infoChangeTitle"),
										map.get("infoChangeContent"),
										map.get("userId"),
										map.get("userName"),
										map.get("userIconUrl"),
										map.get("infoChangeLogo"),
										map.get("infoChangePostTime"),
										map.get("infoChangeTalkNum"),
										map.get("infoChangeReadNum"),
										map.get("infoChangeLikeNum"),
										map.get("cateChangeId"),
										map.get("infoChangeReplayTime") });
			} catch (Exception e) {
			}
		}
		// Per-row failures are caught inside the loop, so this is always reached and the rows that
		// did insert are committed.
		mSQLdb.setTransactionSuccessful();
		mSQLdb.endTransaction();
		mSQLdb.close();
	}
}
