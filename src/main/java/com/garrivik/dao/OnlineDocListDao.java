/*
 * Caches online document list entries in table online_doc_list and pages through them newest
 * first. getNativeList returns at most 20 rows below a given document id for one user and
 * category, and save appends rows in one transaction without deleting any. OtherDocListDao uses
 * this same table, so rows saved by either class can be read by both.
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

public class OnlineDocListDao extends OrgDBManager{
	Context context;
	String tableName = "online_doc_list";
	public OnlineDocListDao(Context context) {
		super(context);
		this.context=context;
	}

	//请求缓存back
	public synchronized  ArrayList<HashMap<String, Object>> getNativeList(String uId,String onlineDocCateId,String onlineDocId){
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase mSQLdb = openDatabase();
		// onlineDocId<? with descending order and limit "0,20" (offset 0, count 20) pages
		// backwards. For example, passing 100 returns ids below 100, highest first, and if ids 99
		// down to 80 all exist it returns exactly those 20. Passing the smallest id returned then
		// gives the next page.
		Cursor cursor = mSQLdb.query(tableName, null," uId=? and onlineDocCateId=? and onlineDocId<?", 
				new String[] {uId,onlineDocCateId,onlineDocId}, null, null, "onlineDocId desc", "0,20");
		while (cursor.moveToNext()) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("onlineDocListId", cursor.getInt(cursor.getColumnIndex("onlineDocId")));
			data.put("userName", cursor.getString(cursor.getColumnIndex("uName")));
			data.put("onlineDocListTitle", cursor.getString(cursor.getColumnIndex("onlineDoctitle")));
			data.put("onlineDocListtalkNum", cursor.getInt(cursor.getColumnIndex("replyCount")));
			data.put("onlineDocListShowNum", cursor.getInt(cursor.getColumnIndex("readCount")));
			data.put("onlineDocListCreateTime", cursor.getString(cursor.getColumnIndex("postTime")));
			data.put("userIconUrl", cursor.getString(cursor.getColumnIndex("headPhoto")));
			data.put("userId", cursor.getInt(cursor.getColumnIndex("uId")));
			
			list.add(data);
		}
		cursor.close();
		mSQLdb.close();
		return list;
	}
	/**
	 * Nothing is deleted first, so saving the same page twice stores it twice unless the table
	 * schema rejects repeated rows; in that case each rejected row is logged and skipped.
	 */
	public synchronized  void save(List<HashMap<String, Object>> list){
		
		SQLiteDatabase mSQLdb = openDatabase();
		mSQLdb.beginTransaction();
		

		
		 for (Map<String, Object> data:list) {   
			 try {
				// The category comes from the onlineDocuCateId key, which getNativeList does not
				// put in its maps, so maps read back from here would insert null for
				// onlineDocCateId.
				mSQLdb.execSQL("insert into " +tableName +"(onlineDocId,onlineDoctitle,uId,uName,headPhoto,postTime,replyCount,readCount,onlineDocCateId) values(?,?,?,?,?,?,?,?,?)", new Object[]{data.get("onlineDocListId"),data.get("onlineDocListTitle"),data.get("userId"),data.get("userName"),data.get("userIconUrl"),data.get("onlineDocListCreateTime"),data.get("onlineDocListtalkNum"),data.get("onlineDocListShowNum"),data.get("onlineDocuCateId")});
			} catch (Exception e) {
				e.printStackTrace();
			}							          
          
        }   
		
		mSQLdb.setTransactionSuccessful();
		mSQLdb.endTransaction();
		mSQLdb.close();
	}

}
