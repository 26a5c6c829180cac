package com.tortemex.app.wls;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBSQLiteOpenHelper extends SQLiteOpenHelper {
	private static final String[] TABLES = { "app_message", "continue_task", "day_show", "open_time" };

	public MyDBSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE app_message (msgId INTEGER PRIMARY KEY, msgKey TEXT, msgUrl TEXT, title TEXT, des TEXT,"
				+ " appPackage TEXT, appName TEXT, autoVoice INTEGER, autoClear INTEGER, status TEXT, localFile TEXT, created INTEGER)");
		db.execSQL("CREATE TABLE continue_task (msgId INTEGER PRIMARY KEY, appPackage TEXT, appName TEXT, created INTEGER)");
		db.execSQL("CREATE TABLE day_show (day TEXT PRIMARY KEY, times INTEGER)");
		db.execSQL("CREATE TABLE open_time (name TEXT PRIMARY KEY, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}
}
