package com.tortemex.app.wls;

public interface SmartDLProgressListener {
	/** size: the bytes of the file downloaded so far. */
	void onDownloadingSize(int size);

	void onDownloadedFinish(int totalSize);

	/** The file was already complete: nothing was downloaded. */
	void onPreDownloadedFinish(int totalSize);
}
