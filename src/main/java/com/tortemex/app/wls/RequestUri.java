package com.tortemex.app.wls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** A server path with its query parameters; a null value is sent empty. */
public class RequestUri {
	private final StringBuilder uri;
	private char separator = '?';

	public RequestUri(String path) {
		uri = new StringBuilder(path);
	}

	public void addParameter(String name, Object value) {
		try {
			uri.append(separator).append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		separator = '&';
	}

	public String getString() {
		return uri.toString();
	}
}
