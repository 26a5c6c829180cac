package com.tortemex.app.wls;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AppDaoImpl {
	private static final String MESSAGE_COLUMNS = "msgId, msgKey, msgUrl, title, des, appPackage, appName, autoVoice, autoClear";
	private final MyDBSQLiteOpenHelper helper;

	public AppDaoImpl(MyDBSQLiteOpenHelper helper) {
		this.helper = helper;
	}

	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	/** Stores a fetched message; false when it was stored before. */
	public boolean saveAppMessage(AppMessage m) {
		ContentValues values = new ContentValues();
		values.put("msgId", m.getMsgId());
		values.put("msgKey", m.getMsgKey());
		values.put("msgUrl", m.getMsgUrl());
		values.put("title", m.getTitle());
		values.put("des", m.getDes());
		values.put("appPackage", m.getAppPackage());
		values.put("appName", m.getAppName());
		values.put("autoVoice", m.getBAutoVoice() ? 1 : 0);
		values.put("autoClear", m.getBAutoClear() ? 1 : 0);
		values.put("status", "new");
		values.put("created", System.currentTimeMillis());
		return db().insertWithOnConflict("app_message", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
	}

	/** Records a message's state (show, click, downing, failed, downed, installed, removed). */
	public void createAppMessage(long msgId, String status, String appPackage, String msgKey) {
		db().execSQL("INSERT OR IGNORE INTO app_message (msgId, appPackage, msgKey, created) VALUES (?, ?, ?, ?)",
				new Object[] { msgId, appPackage, msgKey, System.currentTimeMillis() });
		db().execSQL("UPDATE app_message SET status = ? WHERE msgId = ?", new Object[] { status, msgId });
	}

	public void updateAppMessageLocalFile(Long msgId, String fileName) {
		db().execSQL("UPDATE app_message SET localFile = ? WHERE msgId = ?", new Object[] { fileName, msgId });
	}

	public AppMessage getAppMessage(long msgId) {
		List<AppMessage> list = messages("msgId = ?", String.valueOf(msgId));
		return list.isEmpty() ? null : list.get(0);
	}

	public AppMessage getAppMessageByPackage(String appPackage) {
		List<AppMessage> list = messages("appPackage = ?", appPackage);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Messages shown but not clicked, stored within the last aliveMinutes. */
	public List<AppMessage> getAliveMessages(long aliveMinutes) {
		return messages("status = ? AND created >= ?", "show",
				String.valueOf(System.currentTimeMillis() - aliveMinutes * DateUtils.OneMinute));
	}

	/** Messages whose file was downloaded and whose app is not installed. */
	public List<String[]> getLocalMessages() {
		List<String[]> list = new ArrayList<String[]>();
		Cursor c = db().rawQuery("SELECT msgId, localFile FROM app_message WHERE localFile IS NOT NULL AND status = ?",
				new String[] { "downed" });
		try {
			while (c.moveToNext()) {
				list.add(new String[] { c.getString(0), c.getString(1) });
			}
		} finally {
			c.close();
		}
		return list;
	}

	private List<AppMessage> messages(String where, String... args) {
		List<AppMessage> list = new ArrayList<AppMessage>();
		Cursor c = db().rawQuery("SELECT " + MESSAGE_COLUMNS + " FROM app_message WHERE " + where + " ORDER BY msgId",
				args);
		try {
			while (c.moveToNext()) {
				list.add(new AppMessage(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
						c.getString(5), c.getString(6), c.getInt(7) == 1, c.getInt(8) == 1));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void addContinueTask(Context context, Long msgId, String appPackage, String appName) {
		db().execSQL("INSERT OR REPLACE INTO continue_task (msgId, appPackage, appName, created) VALUES (?, ?, ?, ?)",
				new Object[] { msgId, appPackage, appName, System.currentTimeMillis() });
	}

	/** The oldest unfinished download: { msgId, appPackage, appName }, or null. */
	public Object[] getContinueTask(Context context) {
		Cursor c = db().rawQuery("SELECT msgId, appPackage, appName FROM continue_task ORDER BY created LIMIT 1", null);
		try {
			return c.moveToFirst() ? new Object[] { c.getLong(0), c.getString(1), c.getString(2) } : null;
		} finally {
			c.close();
		}
	}

	public void clearContinueTask(Context context, Long msgId) {
		db().execSQL("DELETE FROM continue_task WHERE msgId = ?", new Object[] { msgId });
	}

	public void addEveryDayShow(Context context) {
		String day = DateUtils.getNowDateyyyyMMdd();
		db().execSQL("INSERT OR IGNORE INTO day_show (day, times) VALUES (?, 0)", new Object[] { day });
		db().execSQL("UPDATE day_show SET times = times + 1 WHERE day = ?", new Object[] { day });
	}

	/** Whether today's shows reached MLConfig.dayShow. */
	public boolean todayShowMuch(Context context) {
		Cursor c = db().rawQuery("SELECT times FROM day_show WHERE day = ?", new String[] { DateUtils.getNowDateyyyyMMdd() });
		try {
			return c.moveToFirst() && c.getLong(0) >= MLConfig.dayShow;
		} finally {
			c.close();
		}
	}

	public boolean needSigned(Context context) {
		return passed("signed", MLConfig.continue_signed_delay);
	}

	public void setLastSignedTime(Context context) {
		setTime("signed");
	}

	public boolean needChecked(Context context) {
		return passed("checked", MLConfig.message_check_delay);
	}

	public void setLastCheckedTime(Context context) {
		setTime("checked");
	}

	private boolean passed(String name, long minutes) {
		Cursor c = db().rawQuery("SELECT time FROM open_time WHERE name = ?", new String[] { name });
		try {
			return !c.moveToFirst() || System.currentTimeMillis() - c.getLong(0) >= minutes * DateUtils.OneMinute;
		} finally {
			c.close();
		}
	}

	private void setTime(String name) {
		db().execSQL("INSERT OR REPLACE INTO open_time (name, time) VALUES (?, ?)", new Object[] { name, System.currentTimeMillis() });
	}
}
