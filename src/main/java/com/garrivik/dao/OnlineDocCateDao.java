/*
 * Caches online document categories in table online_doc via OrgDBManager's openDatabase. Map keys
 * differ from column names: onlineDocuCateId, onlineDocuCateName, onlineDocuCateIntro,
 * onlineDocuCateIconUrl and onlineDocuCateCount map to onlineCateId, onlineCateName, onlineIntro,
 * onlineLogo and onlineDocuCount, and userId maps to uId. getNativeList and save use the same
 * keys, so their maps can be passed between them. Both methods are synchronized per instance and
 * open and close their own database handle.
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

public class OnlineDocCateDao extends OrgDBManager{
	Context context;
	String tableName = "online_doc";
	public OnlineDocCateDao(Context context) {
		super(context);
		this.context=context;
	}

	//请求缓存back
	public synchronized  ArrayList<HashMap<String, Object>> getNativeList(String uId){
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase mSQLdb = openDatabase();
		// Returns only the rows whose uId equals the argument, in the order the database gives
		// them, since no ordering is requested.
		Cursor cursor = mSQLdb.query(tableName, null," uId=? ", 
				new String[] {uId}, null, null, null, null);
		while (cursor.moveToNext()) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("onlineDocuCateId", cursor.getInt(cursor.getColumnIndex("onlineCateId")));
			data.put("onlineDocuCateName", cursor.getString(cursor.getColumnIndex("onlineCateName")));
			data.put("onlineDocuCateIntro", cursor.getString(cursor.getColumnIndex("onlineIntro")));
			data.put("onlineDocuCateIconUrl", cursor.getString(cursor.getColumnIndex("onlineLogo")));
			// The count is read as a string, so callers get a String under this key even though
			// the id and userId come back as integers.
			data.put("onlineDocuCateCount", cursor.getString(cursor.getColumnIndex("onlineDocuCount")));
			data.put("userId", cursor.getInt(cursor.getColumnIndex("uId")));
			
			list.add(data);
		}
		cursor.close();
		mSQLdb.close();
		return list;
	}
	/**
	 * Wipes online_doc, including other users' rows, then inserts the given rows in one transaction.
	 */
	public synchronized  void save(List<HashMap<String, Object>> list){
		
		SQLiteDatabase mSQLdb = openDatabase();
		mSQLdb.beginTransaction();
		try {
			String[] whereValue = {String.valueOf(1)};
			mSQLdb.delete(tableName, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		 // A failed insert is logged and skipped, and the loop moves on to the next map. Keys
		 // missing from a map insert null for their columns.
		 for (Map<String, Object> data:list) {   
			 try {
				mSQLdb.execSQL("insert into " +tableName +"(onlineCateId,onlineCateName,onlineIntro,onlineLogo,onlineDocuCount,uId) values(?,?,?,?,?,?)", new Object[]{data.get("onlineDocuCateId"),data.get("onlineDocuCateName"),data.get("onlineDocuCateIntro"),data.get("onlineDocuCateIconUrl"),data.get("onlineDocuCateCount"),data.get("userId")});
			} catch (Exception e) {
				e.printStackTrace();
			}							          
          
        }   
		
		mSQLdb.setTransactionSuccessful();
		mSQLdb.endTransaction();
		mSQLdb.close();
	}

}
