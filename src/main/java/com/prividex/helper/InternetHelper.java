/*
 * Checks connectivity in two stages, first the platform's active-network state and then a real
 * HTTP request, so a network that is connected but cannot reach the outside reports offline.
 */
package com.prividex.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class InternetHelper {

	Context context;

	public InternetHelper(Context c) {
		context = c;
	}

	/**
	 * Returns true only when a connected active network exists and testHTTP succeeds; the request
	 * blocks the calling thread.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		if (netInfo != null && netInfo.isConnected()) {
			if (testHTTP()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	boolean testHTTP() {

		boolean reachable = false;

		HttpClient httpClient = new DefaultHttpClient();
		// Any HTTP response, even an error status, counts as reachable; only a caught protocol or
		// I/O exception leaves the result false.
		HttpUriRequest request = new HttpPost("http://www.google.com");

		try {
			httpClient.execute(request);
			reachable = true;

		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		}
		// Runs whether the request succeeded or not, because both exception types are caught
		// above.
		httpClient.getConnectionManager().shutdown();

		return reachable;

	}
}
