/*
 * Caches zone categories in table zone_cate through OrgDBManager's openDatabase. Map keys differ
 * from column names: cateChangeId, cateIntro, cateChangeIconUrl and cateChangePostCount map to
 * cateId, intro, logo and postCount, and userId maps to uId. getNativeList and save use the same
 * keys, so a list read can be written back unchanged. Both methods are synchronized per instance.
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

public class ZoneCateDao extends OrgDBManager{
	Context context;
	String tableName = "zone_cate";
	public ZoneCateDao(Context context) {
		super(context);
		this.context=context;
	}

	//请求缓存back
	public synchronized  ArrayList<HashMap<String, Object>> getNativeList(String uId){
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase mSQLdb = openDatabase();
		// Matches uId as a bound string; no matching rows gives an empty list.
		Cursor cursor = mSQLdb.query(tableName, null," uId=? ", 
				new String[] {uId}, null, null, null, null);
		while (cursor.moveToNext()) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("cateChangeId", cursor.getInt(cursor.getColumnIndex("cateId")));
			data.put("cateName", cursor.getString(cursor.getColumnIndex("cateName")));
			data.put("cateIntro", cursor.getString(cursor.getColumnIndex("intro")));
			data.put("cateChangeIconUrl", cursor.getString(cursor.getColumnIndex("logo")));
			// The post count is returned as a String, while cateChangeId and userId come back as
			// integers.
			data.put("cateChangePostCount", cursor.getString(cursor.getColumnIndex("postCount")));
			data.put("userId", cursor.getInt(cursor.getColumnIndex("uId")));
			
			list.add(data);
		}
		cursor.close();
		mSQLdb.close();
		return list;
	}
	public synchronized  void save(List<HashMap<String, Object>> list){
		
		SQLiteDatabase mSQLdb = openDatabase();
		mSQLdb.beginTransaction();
		try {
			String[] whereValue = {String.valueOf(1)};
			// Empties zone_cate for all users, not just the user whose rows follow, before the
			// inserts in the same transaction.
			mSQLdb.delete(tableName, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		 // Each row is inserted on its own, so one failure is logged and skipped and the rest are
		 // still committed below.
		 for (Map<String, Object> data:list) {   
			 try {
				mSQLdb.execSQL("insert into " +tableName +"(cateId,cateName,intro,logo,postCount,uId) values(?,?,?,?,?,?)", new Object[]{data.get("cateChangeId"),data.get("cateName"),data.get("cateIntro"),data.get("cateChangeIconUrl"),data.get("cateChangePostCount"),data.get("userId")});
			} catch (Exception e) {
				e.printStackTrace();
			}							          
          
        }   
		
		mSQLdb.setTransactionSuccessful();
		mSQLdb.endTransaction();
		mSQLdb.close();
	}

}
