/*
 * Caches location categories in table loc_cate through the database that OrgDBManager's
 * openDatabase returns. getNativeList reads one user's rows into maps, and save replaces the
 * table's rows with the maps it is given. Both use the same map keys, with userId standing for
 * column uId, so a list read by one can be written back by the other. Each method is synchronized
 * on its own DAO instance, and each opens and closes its own database handle.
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

public class LocCateDao extends OrgDBManager{
	Context context;
	String tableName = "loc_cate";
	public LocCateDao(Context context) {
		super(context);
		this.context=context;
	}

	//请求缓存back
	public synchronized  ArrayList<HashMap<String, Object>> getNativeList(String uId){
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase mSQLdb = openDatabase();
		// uId is bound as a string argument; if no row matches, an empty list is returned.
		Cursor cursor = mSQLdb.query(tableName, null," uId=? ", 
				new String[] {uId}, null, null, null, null);
		while (cursor.moveToNext()) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("locCateId", cursor.getInt(cursor.getColumnIndex("locCateId")));
			data.put("locCateName", cursor.getString(cursor.getColumnIndex("locCateName")));
			data.put("locSerial", cursor.getString(cursor.getColumnIndex("locSerial")));
			data.put("locSearchKey", cursor.getString(cursor.getColumnIndex("locSearchKey")));
			data.put("userId", cursor.getInt(cursor.getColumnIndex("uId")));
			
			list.add(data);
		}
		cursor.close();
		mSQLdb.close();
		return list;
	}
	/**
	 * Replaces the whole table, for all users, with the given rows, inside one transaction.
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
		
		 // Each insert has its own try, so a row that fails is logged and skipped while the others
		 // still go in. A key missing from a map inserts null.
		 for (Map<String, Object> data:list) {   
			 try {
				mSQLdb.execSQL("insert into " +tableName +"(locCateId,locCateName,locSerial,locSearchKey,uId) values(?,?,?,?,?)", new Object[]{data.get("locCateId"),data.get("locCateName"),data.get("locSerial"),data.get("locSearchKey"),data.get("userId")});
			} catch (Exception e) {
				e.printStackTrace();
			}							          
          
        }   
		
		// Commits everything the loop inserted, together with the earlier delete.
		mSQLdb.setTransactionSuccessful();
		mSQLdb.endTransaction();
		mSQLdb.close();
	}

}
