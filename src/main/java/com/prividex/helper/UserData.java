package com.prividex.helper;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * What the configuration request tells the server about the user: the device's country code,
 * taken from the SIM, else the network, else the locale, upper case (e.g. "US").
 */
public class UserData {

	public String countryCode;

	public UserData(Context c) {
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		String code = tm != null ? tm.getSimCountryIso() : null;
		if (code == null || code.length() == 0) {
			code = tm != null ? tm.getNetworkCountryIso() : null;
		}
		if (code == null || code.length() == 0) {
			code = Locale.getDefault().getCountry();
		}
		countryCode = code.toUpperCase(Locale.US);
	}
}
