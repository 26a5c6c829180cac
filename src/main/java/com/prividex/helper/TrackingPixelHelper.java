/*
 * Sends a one-shot HTTP POST to a tracking URL on a background task as soon as the helper is
 * constructed. The request goes out only if the URL is non-empty and a network is connected. The
 * response and any failure are discarded.
 */
package com.prividex.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class TrackingPixelHelper {

	Context context;
	String link;

	public TrackingPixelHelper(Context c, String l) {

		context = c;
		link = l;
		
		// An empty link skips the request, and a null link throws NullPointerException here.
		if(l.length()>0)
		 new WorkTask().execute();

	}

	/**
	 * Moves the blocking request off the UI thread; its result is always 1, and onPostExecute does
	 * nothing with it.
	 */
	class WorkTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {

			submitTrackinPixel();

			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {

		}

	}

	/**
	 * Being public and synchronous, a direct call performs the blocking POST on the caller's
	 * thread.
	 */
	public void submitTrackinPixel() {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		// With no connected active network the ping is skipped, and it is never retried.
		if (netInfo != null && netInfo.isConnected()) {

			// Ping
			HttpClient client = new DefaultHttpClient();
			HttpUriRequest request = new HttpPost(link);

			try {
				client.execute(request);

			} catch (ClientProtocolException e) {

			} catch (IOException e) {

			}
			client.getConnectionManager().shutdown();

		}

	}
}
