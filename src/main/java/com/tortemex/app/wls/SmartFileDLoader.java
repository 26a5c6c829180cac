package com.tortemex.app.wls;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into dir/name.apk over plain HTTP, through dir/name.tmp: a partial file is resumed
 * with a Range request, and a complete one is not downloaded again.
 */
public class SmartFileDLoader {
	private static final String TAG = "SmartFileDLoader";
	private final String url;
	private final File apkFile;
	private final File downingFile;
	private int fileSize = -1;
	private volatile boolean stopped;
	private volatile boolean finished;
	private volatile HttpURLConnection conn;

	public SmartFileDLoader(Context context, String url, File dir, String name) {
		this.url = url;
		this.apkFile = new File(dir, name + ".apk");
		this.downingFile = new File(dir, name + ".tmp");
	}

	/** The finished file, or null. */
	public static File getDownloadFinishedFile(String url, File dir, String name) {
		File file = new File(dir, name + ".apk");
		return file.isFile() ? file : null;
	}

	public int getFileSize() throws IOException {
		if (fileSize < 0) {
			HttpURLConnection c = open();
			c.setRequestMethod("HEAD");
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + c.getResponseCode());
			fileSize = c.getContentLength();
			c.disconnect();
		}
		return fileSize;
	}

	public void download(SmartDLProgressListener listener) throws IOException {
		final int total = getFileSize();
		if (apkFile.isFile() && apkFile.length() == total) {
			finished = true;
			listener.onPreDownloadedFinish(total);
			return;
		}
		OpenFileUtils.createFileDir(downingFile.getParentFile());
		long done = downingFile.length();
		if (done < total) {
			HttpURLConnection c = open();
			if (done > 0) c.setRequestProperty("Range", "bytes=" + done + "-");
			conn = c;
			if (stopped) return;
			try {
				int code = c.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) done = 0;
				else if (code != HttpURLConnection.HTTP_PARTIAL) throw new IOException("HTTP " + code);
				MLLog.d(TAG, url + " from " + done + " of " + total);
				InputStream in = c.getInputStream();
				OutputStream out = new FileOutputStream(downingFile, done > 0);
				try {
					byte[] buf = new byte[8192];
					long reported = -1;
					int n;
					while (!stopped && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						done += n;
						if (done * 100 / total != reported) {
							reported = done * 100 / total;
							listener.onDownloadingSize((int) done);
						}
					}
				} finally {
					out.close();
					in.close();
				}
			} catch (IOException e) {
				if (stopped) return;
				throw e;
			} finally {
				conn = null;
				c.disconnect();
			}
		}
		if (stopped) return;
		if (downingFile.length() != total) throw new IOException("incomplete: " + downingFile.length() + " of " + total);
		if (!downingFile.renameTo(apkFile)) throw new IOException("can't rename " + downingFile);
		finished = true;
		listener.onDownloadedFinish(total);
	}

	private HttpURLConnection open() throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(15000);
		return c;
	}

	public File getDowningFile() {
		return downingFile;
	}

	public File getApkFile() {
		return apkFile;
	}

	public boolean downloadFinish() {
		return finished;
	}

	/** Stops the download; its partial file stays for a resume. */
	public void disconect() {
		stopped = true;
		HttpURLConnection c = conn;
		if (c != null) c.disconnect();
	}
}
