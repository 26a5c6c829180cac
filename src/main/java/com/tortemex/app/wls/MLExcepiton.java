package com.tortemex.app.wls;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MLExcepiton {
	public static String getExceptionDetail(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
