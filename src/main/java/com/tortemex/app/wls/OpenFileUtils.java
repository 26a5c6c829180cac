package com.tortemex.app.wls;

import android.os.Environment;

import java.io.File;

public class OpenFileUtils {
	public static String getAppDownloadDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/open/download";
	}

	public static void createFileDir(File dir) {
		if (!dir.isDirectory()) dir.mkdirs();
	}
}
