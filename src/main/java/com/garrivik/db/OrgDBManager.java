/*
 * Opens the app's SQLite database "qizong" in the app data directory, first copying the bundled
 * asset of the same name there when the file is missing or the saved version is older.
 * openDatabase() builds the path and delegates to the private overload, which calls
 * updateDatabase() to compare a version number kept through PreferencesUtils. closeDatabase()
 * closes the handle the last open stored.
 */
package com.garrivik.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.garrivik.util.PreferencesUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OrgDBManager {
	public static final String DB_PATH = File.separator+"data"+ Environment.getDataDirectory().getAbsolutePath() 
	        + File.separator+"com.garrivik.wangxing";
	/**
	 * Size in bytes of each chunk read from the asset stream while copying.
	 */
	private final int BUFFER_SIZE=400000;
	private SQLiteDatabase database;
	private Context context;

	public OrgDBManager(Context context) {
		this.context = context;
	}

	public synchronized SQLiteDatabase openDatabase() {
	        // 应用自己的数据目录（设备上即 DB_PATH）
	        Log.i("db path:",context.getApplicationInfo().dataDir + File.separator + "qizong");
			this.database = this.openDatabase(context.getApplicationInfo().dataDir + File.separator + "qizong");
			return this.database;
	}
	

	private synchronized SQLiteDatabase openDatabase(String dbfile) {
		try {
			// With no file on disk, the asset is copied chunk by chunk until read() returns zero
			// or less.
			if (!(new File(dbfile).exists())) {
				InputStream is = this.context.getAssets().open("qizong"); 
				FileOutputStream fos = new FileOutputStream(dbfile);
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
				// 首次复制即是新版本，免得下次打开又删掉重拷
				PreferencesUtils.addConfigInfo(context, "databaseoldvision", 2);
			} else {
				// 判断数据库是否需要更新
				boolean updateDB = updateDatabase();
				// Example: a file on disk with no saved version reads as 1, so updateDatabase()
				// deletes it and this branch copies the asset again. On the next open the saved 2
				// equals the new version, and the file is kept.
				if (updateDB) {
					InputStream is = this.context.getAssets().open("qizong");
					FileOutputStream fos = new FileOutputStream(dbfile);
					byte[] buffer = new byte[BUFFER_SIZE];
					int count = 0;
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
					fos.close();
					is.close();

				}
			}
			// An IOException from either stream skips to the catches below, so callers get null
			// and must check for it.
			return SQLiteDatabase.openOrCreateDatabase(dbfile,null);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Closes the handle stored by openDatabase(), so it has to follow a successful open.
	 */
	public void closeDatabase() {
		this.database.close();
	}
	
	/**
	 * Returns true when the saved version is below 2, after saving 2 and deleting the current file
	 * so the caller copies the asset afresh.
	 */
	public boolean updateDatabase(){
		boolean isUpdateDB = false;
		// The stored version defaults to 1 when nothing is saved yet, i.e. for a file an older
		// version copied; a fresh copy records 2 at once.
		int oldDataBaseVision = PreferencesUtils.getPreferenInt(context, "databaseoldvision", 1);
		int dataBaseNewVision = 2;
		if (dataBaseNewVision > oldDataBaseVision) {
			PreferencesUtils.addConfigInfo(context, "databaseoldvision", 2);
			//删除旧版本数据库
			context.deleteDatabase(context.getApplicationInfo().dataDir + File.separator + "qizong");
			isUpdateDB = true;
		}
		return isUpdateDB;
	}
	
	public String getStringValue(int id){
		return context.getResources().getString(id);
	}
	
}
