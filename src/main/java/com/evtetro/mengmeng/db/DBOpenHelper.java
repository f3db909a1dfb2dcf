/*
 * Opens mengmeng.db at schema version 1 and creates its five tables. Every statement uses IF NOT
 * EXISTS, so onCreate can run again on an existing database without error, which DAOHelper's
 * constructor relies on.
 */
package com.evtetro.mengmeng.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	/**
	 * Passed to SQLiteOpenHelper; an open database whose stored version is lower than this
	 * triggers onUpgrade.
	 */
	private static final int VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, "mengmeng.db", null, VERSION);
	}

	/**
	 * photo_upload takes ids from the caller (INTEGER PRIMARY KEY without AUTOINCREMENT).
	 * photo_pset and user_child_photo use composite keys, so inserting an existing pair or triple
	 * fails. contacts_invite and pset number their rows themselves.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	    // 照片上传表
	    db.execSQL("CREATE TABLE IF NOT EXISTS photo_upload(" +
	    		"id INTEGER PRIMARY KEY, " +
	    		"status INTEGER, " +
	    		"create_time INTEGER, " +
	    		"update_time INTEGER, " + 
	    		"width INTEGER, " + 
	    		"height INTEGER, " +
	    		"url VARCHAR(200), " +
	    		"md5 VARCHAR(128), " +
	    		"lot DOUBLE, " +
	    		"lat DOUBLE, " +
	    		"take_time INTEGER" +
	    		");");
	    
	    // 联系人邀请表
	    db.execSQL("CREATE TABLE IF NOT EXISTS contacts_invite(" +
	            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
	            "uid INTEGER, " +
	            "chid INTEGER, " +
	            "phone VARCHAR(32)" +
	            ");");
	    
	    // 成长记录集表
	    db.execSQL("CREATE TABLE IF NOT EXISTS pset(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER, " +
                "chid INTEGER, " +
                "summary VARCHAR(300), " +
                "photo_num INTEGER," +
                "status INTEGER ," + 
                "create_time INTEGER" +
                ");");
	    
        // 成长记录集－照片映射表
	    db.execSQL("CREATE TABLE IF NOT EXISTS photo_pset(" +
                "pid INTEGER, " +
                "sid INTEGER," +
                "PRIMARY KEY(pid, sid)" +
                ");");
	    
	    // 用户－子女－照片表
	    db.execSQL("CREATE TABLE IF NOT EXISTS user_child_photo(" +
                "uid INTEGER, " +
                "chid INTEGER, " +
                "pid INTEGER, " +
                "PRIMARY KEY(uid, chid, pid)" +
                ");");
	    
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    
	}

}
