/*
 * Keeps one shared SQLite helper for the "quanzi_data" database, which has a department table and
 * a people table whose column names match the FIELD_ constants. getInstance builds the helper on
 * first use and keeps its open database until freeInstance closes both and clears the slot, so the
 * next getInstance reopens it. Raising DATABASE_VERSION makes onUpgrade drop and rebuild both
 * tables. After that, the next load() call refills them with sample departments and contacts,
 * because load seeds whenever the department table is empty.
 */
package com.garrivik.wangxing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	public static final String FIELD_ID = "id";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_DEPARTNAME = "departname";
	public static final String FIELD_DEPARTID = "departid";
	public static final String FIELD_ZW = "zw";
	public static final String FIELD_PHONE = "phone";
	public static final String FIELD_TEL = "tel";
	public static final String FIELD_EMAIL = "email";
	public static final String FIELD_ISECUSTOM = "isecustom";
	public static final String FIELD_COMPANY = "company";
	/**
	 * These names must match the table names that onCreate spells out literally, since onUpgrade
	 * drops tables by these constants.
	 */
	public static final String TABLE_PEOPEL = "people";
	public static final String TABLE_DEPARTMENT = "department";
	/**
	 * Holds the helper handed out by getInstance; it is null before first use and after
	 * freeInstance.
	 */
	private static DBHelper sInstance = null;
	private static final String DATABASE_NAME = "quanzi_data";
	/**
	 * Raising this value makes onUpgrade run on the next open, which deletes every stored row.
	 */
	private static final int DATABASE_VERSION = 5;
	/**
	 * Set only for the singleton in getInstance; a DBHelper built directly with a constructor
	 * returns null from getDatabase.
	 */
	private SQLiteDatabase mDatabase = null;
	
	/**
	 * A null context before the first call yields null. Once an instance exists, later contexts
	 * are ignored and the helper stays tied to the first caller's context.
	 */
	public static DBHelper getInstance(Context context) {
		if (sInstance == null && context != null) {
			sInstance = new DBHelper(context);
			// Opening here runs onCreate or onUpgrade at once if the file is new or older, rather
			// than on the first query.
			sInstance.mDatabase = sInstance.getReadableDatabase();
		}
		return sInstance;
	}
	public static void freeInstance() {
		if (sInstance != null) {
			if (sInstance.mDatabase != null) {
				// Closes the kept connection and then the helper; clearing sInstance makes the
				// next getInstance build and open a new one.
				sInstance.mDatabase.close();
			}
			sInstance.close();
			sInstance = null;
		}
	}
	
	public SQLiteDatabase getDatabase() {
		return mDatabase;
	}
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	/**
	 * The name, factory and version arguments are not used; this constructor opens the same
	 * database and version as the one-argument form.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	

	@Override
	// 初始化数据库对象
	public void onCreate(SQLiteDatabase db) {
		// 在这里，定义创建的表结构
		String sql;
		// _id is the row key SQLite assigns, while id holds the department number that
		// people.departid refers to. No foreign key is declared, so that link rests only on the
		// values written.
		sql = "Create table department" + " (_id integer primary key autoincrement," + "id integer,"
				+ "name text"+");";
		db.execSQL(sql); //执行
		// departname repeats the department's name in each person row, so a changed department
		// name has to be written to both tables to stay consistent.
		sql = "Create table people"
				+ " (_id integer primary key autoincrement,"
				+ "id integer,"
				+ "departid integer,name text,departname text,zw text,phone text,tel text,email text,company text,isecustom integer"
				+ ");";
		db.execSQL(sql); //执行
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql;
	    sql = " DROP TABLE IF EXISTS "+TABLE_DEPARTMENT;
		db.execSQL(sql); //执行
	    sql = " DROP TABLE IF EXISTS "+TABLE_PEOPEL;
		db.execSQL(sql); //执行
	    onCreate(db);
	}
	
	public void load(){
		// The helper hands back its one open database (the singleton's mDatabase), so it is not
		// closed here.
		SQLiteDatabase db = this.getReadableDatabase();
		// count(*) yields one row even on an empty table, so moveToNext lands on it. The empty
		// strings for selection, grouping, having and order are treated as absent clauses.
		Cursor cursor = db.query(TABLE_DEPARTMENT, new String[] { "count(*)" }, "", null,
				"", "", "");
		cursor.moveToNext();
		int count = cursor.getInt(0);
		// Only the department count decides. If departments exist, people is left alone; if
		// departments are empty, people rows are added even when the table already holds some.
		if (count == 0) {   //如果数据库中没有记录就初始化数据 
		// Seven departments with ids 1 to 7. Values are passed as strings and stored as integers
		// because the id column has integer affinity.
		ContentValues cv0 = new ContentValues();
		cv0.put(FIELD_ID, "1");
		cv0.put(FIELD_NAME, "销售部");
		// db.insert returns -1 instead of throwing on failure, and the results are not checked.
		// Each insert commits by itself, so if the run stops midway, the rows written stay.
		// Because department rows then exist, later calls skip the seed.
		db.insert(TABLE_DEPARTMENT, null, cv0);
		ContentValues cv01 = new ContentValues();
		cv01.put(FIELD_ID, "2");
		cv01.put(FIELD_NAME, "市场部");
		db.insert(TABLE_DEPARTMENT, null, cv01);
		ContentValues cv02 = new ContentValues();
		cv02.put(FIELD_ID, "3");
		cv02.put(FIELD_NAME, "财务部");
		db.insert(TABLE_DEPARTMENT, null, cv02);
		ContentValues cv03 = new ContentValues();
		cv03.put(FIELD_ID, "4");
		cv03.put(FIELD_NAME, "行政部");
		db.insert(TABLE_DEPARTMENT, null, cv03);
		ContentValues cv04 = new ContentValues();
		cv04.put(FIELD_ID, "5");
		cv04.put(FIELD_NAME, "客户服务部");
		db.insert(TABLE_DEPARTMENT, null, cv04);
		ContentValues cv05 = new ContentValues();
		cv05.put(FIELD_ID, "6");
		cv05.put(FIELD_NAME, "总裁办");
		db.insert(TABLE_DEPARTMENT, null, cv05);
		ContentValues cv06 = new ContentValues();
		cv06.put(FIELD_ID, "7");
		cv06.put(FIELD_NAME, "采购部");
		db.insert(TABLE_DEPARTMENT, null, cv06);
			
		// From here, each person row sets id as a running number within its department starting at
		// 0, departid to a department id above and departname to that department's name. company,
		// zw and isecustom are not set and stay NULL. This first group has six rows with departid
		// 1.
		ContentValues cv1 = new ContentValues();
		cv1.put(FIELD_ID, "0");
		cv1.put(FIELD_DEPARTID, "1");
		cv1.put(FIELD_DEPARTNAME, "销售部");
		cv1.put(FIELD_NAME, "联系人01");
		cv1.put(FIELD_PHONE, "10000000001");
		cv1.put(FIELD_TEL, "000-00000001");
		cv1.put(FIELD_EMAIL, "contact01@mail.example");
		db.insert(TABLE_PEOPEL, null, cv1);
		
		ContentValues cv2 = new ContentValues();
		cv2.put(FIELD_ID, "1");
		cv2.put(FIELD_DEPARTID, "1");
		cv2.put(FIELD_DEPARTNAME, "销售部");
		cv2.put(FIELD_NAME, "联系人02");
		cv2.put(FIELD_PHONE, "10000000002");
		cv2.put(FIELD_TEL, "000-00000002");
		cv2.put(FIELD_EMAIL, "contact02@mail.example");
		db.insert(TABLE_PEOPEL, null, cv2);
		
		ContentValues cv3 = new ContentValues();
		cv3.put(FIELD_ID, "2");
		cv3.put(FIELD_DEPARTID, "1");
		cv3.put(FIELD_DEPARTNAME, "销售部");
		cv3.put(FIELD_NAME, "联系人03");
		cv3.put(FIELD_PHONE, "10000000003");
		cv3.put(FIELD_TEL, "000-00000003");
		cv3.put(FIELD_EMAIL, "contact03@mail.example");
		db.insert(TABLE_PEOPEL, null, cv3);
		
		ContentValues cv4 = new ContentValues();
		cv4.put(FIELD_ID, "3");
		cv4.put(FIELD_DEPARTID, "1");
		cv4.put(FIELD_DEPARTNAME, "销售部");
		cv4.put(FIELD_NAME, "联系人04");
		cv4.put(FIELD_PHONE, "10000000004");
		cv4.put(FIELD_TEL, "000-00000004");
		cv4.put(FIELD_EMAIL, "contact04@mail.example");
		db.insert(TABLE_PEOPEL, null, cv4);
		
		ContentValues cv41 = new ContentValues();
		cv41.put(FIELD_ID, "4");
		cv41.put(FIELD_DEPARTID, "1");
		cv41.put(FIELD_DEPARTNAME, "销售部");
		cv41.put(FIELD_NAME, "联系人05");
		cv41.put(FIELD_PHONE, "10000000004");
		cv41.put(FIELD_TEL, "000-00000004");
		cv41.put(FIELD_EMAIL, "contact05@mail.example");
		db.insert(TABLE_PEOPEL, null, cv41);
		ContentValues cv42 = new ContentValues();
		cv42.put(FIELD_ID, "5");
		cv42.put(FIELD_DEPARTID, "1");
		cv42.put(FIELD_DEPARTNAME, "销售部");
		cv42.put(FIELD_NAME, "联系人06");
		cv42.put(FIELD_PHONE, "10000000002");
		cv42.put(FIELD_TEL, "000-00000002");
		cv42.put(FIELD_EMAIL, "contact06@mail.example");
		db.insert(TABLE_PEOPEL, null, cv42);
		
		// Seven rows with departid 2 follow, numbered 0 to 6.
		ContentValues cv5 = new ContentValues();
		cv5.put(FIELD_ID, "0");
		cv5.put(FIELD_DEPARTID, "2");
		cv5.put(FIELD_DEPARTNAME, "市场部");
		cv5.put(FIELD_NAME, "联系人07");
		cv5.put(FIELD_PHONE, "10000000005");
		cv5.put(FIELD_TEL, "000-00000001");
		cv5.put(FIELD_EMAIL, "contact07@mail.example");
		db.insert(TABLE_PEOPEL, null, cv5);
		
		ContentValues cv6 = new ContentValues();
		cv6.put(FIELD_ID, "1");
		cv6.put(FIELD_DEPARTID, "2");
		cv6.put(FIELD_DEPARTNAME, "市场部");
		cv6.put(FIELD_NAME, "联系人08");
		cv6.put(FIELD_PHONE, "10000000006");
		cv6.put(FIELD_TEL, "000-00000002");
		cv6.put(FIELD_EMAIL, "contact08@mail.example");
		db.insert(TABLE_PEOPEL, null, cv6);
		
		ContentValues cv7 = new ContentValues();
		cv7.put(FIELD_ID, "2");
		cv7.put(FIELD_DEPARTID, "2");
		cv7.put(FIELD_DEPARTNAME, "市场部");
		cv7.put(FIELD_NAME, "联系人09");
		cv7.put(FIELD_PHONE, "10000000007");
		cv7.put(FIELD_TEL, "000-00000003");
		cv7.put(FIELD_EMAIL, "contact09@mail.example");
		db.insert(TABLE_PEOPEL, null, cv7);
		
		ContentValues cv8 = new ContentValues();
		cv8.put(FIELD_ID, "3");
		cv8.put(FIELD_DEPARTID, "2");
		cv8.put(FIELD_DEPARTNAME, "市场部");
		cv8.put(FIELD_NAME, "联系人10");
		cv8.put(FIELD_PHONE, "10000000008");
		cv8.put(FIELD_TEL, "000-00000004");
		cv8.put(FIELD_EMAIL, "contact10@mail.example");
		db.insert(TABLE_PEOPEL, null, cv8);

		ContentValues cv81 = new ContentValues();
		cv81.put(FIELD_ID, "4");
		cv81.put(FIELD_DEPARTID, "2");
		cv81.put(FIELD_DEPARTNAME, "市场部");
		cv81.put(FIELD_NAME, "联系人11");
		cv81.put(FIELD_PHONE, "10000000004");
		cv81.put(FIELD_TEL, "000-00000004");
		cv81.put(FIELD_EMAIL, "contact05@mail.example");
		db.insert(TABLE_PEOPEL, null, cv81);
		
		ContentValues cv82 = new ContentValues();
		cv82.put(FIELD_ID, "5");
		cv82.put(FIELD_DEPARTID, "2");
		cv82.put(FIELD_DEPARTNAME, "市场部");
		cv82.put(FIELD_NAME, "联系人12");
		cv82.put(FIELD_PHONE, "10000000001");
		cv82.put(FIELD_TEL, "000-00000001");
		cv82.put(FIELD_EMAIL, "contact01@mail.example");
		db.insert(TABLE_PEOPEL, null, cv82);
	
		ContentValues cv83 = new ContentValues();
		cv83.put(FIELD_ID, "6");
		cv83.put(FIELD_DEPARTID, "2");
		cv83.put(FIELD_DEPARTNAME, "市场部");
		cv83.put(FIELD_NAME, "联系人13");
		cv83.put(FIELD_PHONE, "10000000002");
		cv83.put(FIELD_TEL, "000-00000002");
		cv83.put(FIELD_EMAIL, "contact02@mail.example");
		db.insert(TABLE_PEOPEL, null, cv83);
		
		// Three rows with departid 3, numbered 0 to 2.
		ContentValues cv9 = new ContentValues();
		cv9.put(FIELD_ID, "0");
		cv9.put(FIELD_DEPARTID, "3");
		cv9.put(FIELD_DEPARTNAME, "财务部");
		cv9.put(FIELD_NAME, "联系人14");
		cv9.put(FIELD_PHONE, "10000000009");
		cv9.put(FIELD_TEL, "000-00000004");
		cv9.put(FIELD_EMAIL, "contact11@mail.example");
		db.insert(TABLE_PEOPEL, null, cv9);
		
		ContentValues cv10 = new ContentValues();
		cv10.put(FIELD_ID, "1");
		cv10.put(FIELD_DEPARTID, "3");
		cv10.put(FIELD_DEPARTNAME, "财务部");
		cv10.put(FIELD_NAME, "联系人15");
		cv10.put(FIELD_PHONE, "10000000010");
		cv10.put(FIELD_TEL, "000-00000004");
		cv10.put(FIELD_EMAIL, "contact12@mail.example");
		db.insert(TABLE_PEOPEL, null, cv10);
		
		ContentValues cv11 = new ContentValues();
		cv11.put(FIELD_ID, "2");
		cv11.put(FIELD_DEPARTID, "3");
		cv11.put(FIELD_DEPARTNAME, "财务部");
		cv11.put(FIELD_NAME, "联系人16");
		cv11.put(FIELD_PHONE, "10000000011");
		cv11.put(FIELD_TEL, "000-00000001");
		cv11.put(FIELD_EMAIL, "contact13@mail.example");
		db.insert(TABLE_PEOPEL, null, cv11);
		
		// Rows with departid 4 run from here to the next departid change, five inserts in all.
		ContentValues cv12 = new ContentValues();
		cv12.put(FIELD_ID, "0");
		cv12.put(FIELD_DEPARTID, "4");
		cv12.put(FIELD_DEPARTNAME, "行政部");
		cv12.put(FIELD_NAME, "联系人17");
		cv12.put(FIELD_PHONE, "10000000012");
		cv12.put(FIELD_TEL, "000-00000003");
		cv12.put(FIELD_EMAIL, "contact14@mail.example");
		db.insert(TABLE_PEOPEL, null, cv12);

		ContentValues cv16 = new ContentValues();
		cv16.put(FIELD_ID, "0");
		cv16.put(FIELD_DEPARTID, "4");
		cv16.put(FIELD_DEPARTNAME, "行政部");
		cv16.put(FIELD_NAME, "联系人17");
		cv16.put(FIELD_PHONE, "10000000012");
		cv16.put(FIELD_TEL, "000-00000003");
		cv16.put(FIELD_EMAIL, "contact14@mail.example");
		db.insert(TABLE_PEOPEL, null, cv16);
		
		ContentValues cv13 = new ContentValues();
		cv13.put(FIELD_ID, "1");
		cv13.put(FIELD_DEPARTID, "4");
		cv13.put(FIELD_DEPARTNAME, "行政部");
		cv13.put(FIELD_NAME, "联系人18");
		cv13.put(FIELD_PHONE, "10000000013");
		cv13.put(FIELD_TEL, "000-00000004");
		cv13.put(FIELD_EMAIL, "contact15@mail.example");
		db.insert(TABLE_PEOPEL, null, cv13);
		
		ContentValues cv14 = new ContentValues();
		cv14.put(FIELD_ID, "2");
		cv14.put(FIELD_DEPARTID, "4");
		cv14.put(FIELD_DEPARTNAME, "行政部");
		cv14.put(FIELD_NAME, "联系人19");
		cv14.put(FIELD_PHONE, "10000000014");
		cv14.put(FIELD_TEL, "000-00000004");
		cv14.put(FIELD_EMAIL, "contact16@mail.example");
		db.insert(TABLE_PEOPEL, null, cv14);
		
		ContentValues cv15 = new ContentValues();
		cv15.put(FIELD_ID, "3");
		cv15.put(FIELD_DEPARTID, "4");
		cv15.put(FIELD_DEPARTNAME, "行政部");
		cv15.put(FIELD_NAME, "联系人20");
		cv15.put(FIELD_PHONE, "10000000015");
		cv15.put(FIELD_TEL, "000-00000005");
		cv15.put(FIELD_EMAIL, "contact17@mail.example");
		db.insert(TABLE_PEOPEL, null, cv15);

		// Three rows with departid 5, numbered 0 to 2.
		ContentValues cv17 = new ContentValues();
		cv17.put(FIELD_ID, "0");
		cv17.put(FIELD_DEPARTID, "5");
		cv17.put(FIELD_DEPARTNAME, "客户服务部");
		cv17.put(FIELD_NAME, "联系人21");
		cv17.put(FIELD_PHONE, "10000000016");
		cv17.put(FIELD_TEL, "000-00000003");
		cv17.put(FIELD_EMAIL, "contact18@mail.example");
		db.insert(TABLE_PEOPEL, null, cv17);
		
		ContentValues cv18 = new ContentValues();
		cv18.put(FIELD_ID, "1");
		cv18.put(FIELD_DEPARTID, "5");
		cv18.put(FIELD_DEPARTNAME, "客户服务部");
		cv18.put(FIELD_NAME, "联系人22");
		cv18.put(FIELD_PHONE, "10000000017");
		cv18.put(FIELD_TEL, "000-00000004");
		cv18.put(FIELD_EMAIL, "contact19@mail.example");
		db.insert(TABLE_PEOPEL, null, cv18);
		
		ContentValues cv19 = new ContentValues();
		cv19.put(FIELD_ID, "2");
		cv19.put(FIELD_DEPARTID, "5");
		cv19.put(FIELD_DEPARTNAME, "客户服务部");
		cv19.put(FIELD_NAME, "联系人23");
		cv19.put(FIELD_PHONE, "10000000018");
		cv19.put(FIELD_TEL, "000-00000004");
		cv19.put(FIELD_EMAIL, "contact20@mail.example");
		db.insert(TABLE_PEOPEL, null, cv19);
		
		// Two rows with departid 6, numbered 0 and 1.
		ContentValues cv20 = new ContentValues();
		cv20.put(FIELD_ID, "0");
		cv20.put(FIELD_DEPARTID, "6");
		cv20.put(FIELD_DEPARTNAME, "总裁办");
		cv20.put(FIELD_NAME, "联系人24");
		cv20.put(FIELD_PHONE, "10000000019");
		cv20.put(FIELD_TEL, "000-00000003");
		cv20.put(FIELD_EMAIL, "contact21@mail.example");
		db.insert(TABLE_PEOPEL, null, cv20);
		
		ContentValues cv201 = new ContentValues();
		cv201.put(FIELD_ID, "1");
		cv201.put(FIELD_DEPARTID, "6");
		cv201.put(FIELD_DEPARTNAME, "总裁办");
		cv201.put(FIELD_NAME, "联系人25");
		cv201.put(FIELD_PHONE, "10000000020");
		cv201.put(FIELD_TEL, "000-00000006");
		cv201.put(FIELD_EMAIL, "contact22@mail.example");
		db.insert(TABLE_PEOPEL, null, cv201);
		
		// Four rows with departid 7 close the seed, giving 30 person rows across the 7
		// departments.
		ContentValues cv21 = new ContentValues();
		cv21.put(FIELD_ID, "0");
		cv21.put(FIELD_DEPARTID, "7");
		cv21.put(FIELD_DEPARTNAME, "采购部");
		cv21.put(FIELD_NAME, "联系人26");
		cv21.put(FIELD_PHONE, "10000000021");
		cv21.put(FIELD_TEL, "000-00000003");
		cv21.put(FIELD_EMAIL, "contact23@mail.example");
		db.insert(TABLE_PEOPEL, null, cv21);
		
		ContentValues cv22 = new ContentValues();
		cv22.put(FIELD_ID, "1");
		cv22.put(FIELD_DEPARTID, "7");
		cv22.put(FIELD_DEPARTNAME, "采购部");
		cv22.put(FIELD_NAME, "联系人27");
		cv22.put(FIELD_PHONE, "10000000022");
		cv22.put(FIELD_TEL, "000-00000004");
		cv22.put(FIELD_EMAIL, "contact24@mail.example");
		db.insert(TABLE_PEOPEL, null, cv22);
		
		ContentValues cv23 = new ContentValues();
		cv23.put(FIELD_ID, "2");
		cv23.put(FIELD_DEPARTID, "7");
		cv23.put(FIELD_DEPARTNAME, "采购部");
		cv23.put(FIELD_NAME, "联系人28");
		cv23.put(FIELD_PHONE, "10000000023");
		cv23.put(FIELD_TEL, "000-00000007");
		cv23.put(FIELD_EMAIL, "contact25@mail.example");
		db.insert(TABLE_PEOPEL, null, cv23);
		
		ContentValues cv24 = new ContentValues();
		cv24.put(FIELD_ID, "3");
		cv24.put(FIELD_DEPARTID, "7");
		cv24.put(FIELD_DEPARTNAME, "采购部");
		cv24.put(FIELD_NAME, "联系人29 ");
		cv24.put(FIELD_PHONE, "10000000024");
		cv24.put(FIELD_TEL, "000-00000005");
		cv24.put(FIELD_EMAIL, "contact26@mail.example");
		db.insert(TABLE_PEOPEL, null, cv24);

		}
		// The cursor is closed after the seed, whether or not rows were inserted.
		cursor.close();
	}
}
