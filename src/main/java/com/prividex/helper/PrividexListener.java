/*
 * Callback contract for app-exit completion, successful loading and errors.
 */
package com.prividex.helper;

public interface PrividexListener {

	public void onAppExitFinished();
	public void onSuccessfullyLoad();
	public void onError(String errorMessage);
	
}
