package com.tortemex.app.wls;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** A stable id for this device: from ANDROID_ID when there is one, else random, kept in preferences. */
public class DeviceUuidFactory {
	private static final String PREFS = "device_id.xml";
	private static final String KEY = "device_id";
	private final String deviceId;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY, null);
		if (id == null) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			id = (androidId == null ? UUID.randomUUID() : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8))).toString();
			prefs.edit().putString(KEY, id).commit();
		}
		deviceId = id;
	}

	public String getDeviceId() {
		return deviceId;
	}
}
