/*
 * Carries a failed request's outcome to onFailed as an int code, a text message and an opaque
 * context object, which HttpClient sets to the Context given to a request. The two code constants
 * are this library's own values, not HTTP status codes, and the factory methods pair each with a
 * fixed message.
 */
package com.zensatra.common.net;

import android.text.TextUtils;

public class HttpClientError {

	public static final int CODE_SERVER_ERROR = 10001;
	public static final int CODE_NET_ERROR = 10002;
	public int code;
	public String messages;
	public Object context;

	public static final HttpClientError serverError(Object context) {
		return new HttpClientError(HttpClientError.CODE_SERVER_ERROR,
				"Server error", context);
	}

	public static final HttpClientError netError(Object context) {
		return new HttpClientError(HttpClientError.CODE_NET_ERROR,
				"net error", context);
	}

	@Override
	public String toString() {
		// Only the message is shown; a null or empty message yields an empty string.
		StringBuilder b = new StringBuilder(1024);
		if (!TextUtils.isEmpty(messages)) {
			b.append("messages:" + messages);
		}
		return b.toString();
	}

	public HttpClientError(int code, String messages, Object context) {
		this.code = code;
		this.messages = messages;
		this.context = context;
	}

}
