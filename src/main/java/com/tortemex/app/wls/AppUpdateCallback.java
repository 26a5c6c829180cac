package com.tortemex.app.wls;

import java.io.Serializable;

/** Told the outcome of an update check; it travels in the bind intent. */
public interface AppUpdateCallback extends Serializable {
	/** newVersion: the server has a newer version, named versionName; false also when the check failed. */
	void onUpdateChecked(boolean newVersion, String versionName);
}
