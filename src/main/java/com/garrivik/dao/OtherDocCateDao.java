/*
 * Caches category rows in table other_doc, split by an onlineVideoType value. getNativeList reads
 * the rows of one user and one type, and save replaces only the rows of the given type, for every
 * user. Map keys follow OnlineDocCateDao's names, with one extra, onlineDocuCateLinkUrl. Each
 * method is synchronized per instance and opens and closes its own database handle.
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

public class OtherDocCateDao extends OrgDBManager{
	Context context;
	String tableName = "other_doc";
	public OtherDocCateDao(Context context) {
		super(context);
		this.context=context;
	}

	
	public synchronized  ArrayList<HashMap<String, Object>> getNativeList(String uId,String onlineVideoType){
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase mSQLdb = openDatabase();
		// Both uId and onlineVideoType are bound as strings; if the pair has no rows, an empty
		// list is returned.
		Cursor cursor = mSQLdb.query(tableName, null,"uId=? and onlineVideoType=? ", 
				new String[] {uId,onlineVideoType}, null, null, null, null);
		while (cursor.moveToNext()) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("onlineDocuCateId", cursor.getInt(cursor.getColumnIndex("onlineCateId")));
			data.put("onlineDocuCateName", cursor.getString(cursor.getColumnIndex("onlineCateName")));
			data.put("onlineDocuCateIntro", cursor.getString(cursor.getColumnIndex("onlineIntro")));
			data.put("onlineDocuCateIconUrl", cursor.getString(cursor.getColumnIndex("onlineLogo")));
			data.put("onlineDocuCateCount", cursor.getString(cursor.getColumnIndex("onlineDocuCount")));
			data.put("userId", cursor.getInt(cursor.getColumnIndex("uId")));
			data.put("onlineDocuCateLinkUrl", cursor.getString(cursor.getColumnIndex("onlineDocuCateLinkUrl")));
			
			list.add(data);
		}
		cursor.close();
		mSQLdb.close();
		return list;
	}
	/**
	 * onlineVideoType is used both to pick the rows to delete and as the type stored on each new
	 * row, so rows of other types are left alone.
	 */
	public synchronized void save(List<HashMap<String, Object>> list,String onlineVideoType){
		
		SQLiteDatabase mSQLdb = openDatabase();
		mSQLdb.beginTransaction();
		try {
			String where = "onlineVideoType=? ";//条件判断
			String[] whereValue = {onlineVideoType};
			// Deletes every row of this type whatever its uId. A save for one user therefore also
			// removes other users' rows of the same type.
			mSQLdb.delete(tableName, where, whereValue );
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		 for (Map<String, Object> data:list) {   
			 try {
				// The type comes from the argument rather than from the map, so maps from
				// getNativeList, which carry no type, can be saved back under any type.
				mSQLdb.execSQL("insert into " +tableName +"(onlineCateId,onlineCateName,onlineIntro,onlineLogo,onlineDocuCount,uId,onlineDocuCateLinkUrl,onlineVideoType) values(?,?,?,?,?,?,?,?)", new Object[]{data.get("onlineDocuCateId"),data.get("onlineDocuCateName"),data.get("onlineDocuCateIntro"),data.get("onlineDocuCateIconUrl"),data.get("onlineDocuCateCount"),data.get("userId"),data.get("onlineDocuCateLinkUrl"),onlineVideoType});
			
			} catch (Exception e) {
				e.printStackTrace();
			}							          
          
        }   
		
		mSQLdb.setTransactionSuccessful();
		mSQLdb.endTransaction();
		mSQLdb.close();
	}

}
