package com.tortemex.app.wls;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Requests SERVER_HOST + getRequestUri() off the main thread and hands its JSON answer to the callback on the main thread. */
public abstract class BaseRequestService {
	private static final String TAG = "BaseRequestService";

	public abstract String getRequestUri();

	public abstract RequestCallback getRequestCallback();

	public void startTask() {
		final String url = MLConfig.SERVER_HOST + getRequestUri();
		final RequestCallback callback = getRequestCallback();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject result = null;
				String error;
				try {
					MLLog.d(TAG, "request " + url);
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						error = "HTTP " + code;
					} else {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
						in.close();
						result = new JSONObject(out.toString("UTF-8"));
						error = result.optInt("status") == 1 ? null : result.optString("error", "refused");
					}
					conn.disconnect();
				} catch (Exception e) {
					error = String.valueOf(e);
				}
				final JSONObject answer = result;
				final String failure = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback == null) return;
						if (failure == null) callback.onSuccess(answer);
						else callback.onFailure(failure);
					}
				});
			}
		}).start();
	}
}
