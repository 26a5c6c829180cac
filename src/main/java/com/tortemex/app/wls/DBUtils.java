package com.tortemex.app.wls;

public class DBUtils {
	private static AppDaoImpl sDao;

	public static synchronized void setDb(MyDBSQLiteOpenHelper db) {
		sDao = new AppDaoImpl(db);
	}

	public static synchronized AppDaoImpl getAppDAOImpl() {
		return sDao;
	}
}
