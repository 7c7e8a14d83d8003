/*
 * Asynchronous HTTP helper over OkHttp. httpGet and the two httpPost forms build a request with
 * common headers, enqueue it, and on OkHttp's threads turn the outcome into a string or an
 * HttpClientError. Results go through dispatchHttpClientSuccess or dispatchHttpClientFailure.
 * Those call the listener directly on the main thread, or else wrap listener and payload in a
 * Hashtable message for mHandler to unpack. A process-wide instance is created lazily by
 * initClient or getInstance, and only the first call's arguments take effect.
 */
package com.zensatra.common.net;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zensatra.common.log.JLog;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {
	private static final String TAG = "HttpClient";
	/**
	 * Volatile so the double-checked locking in initClient publishes a fully built instance to
	 * other threads.
	 */
	private static volatile HttpClient mInstance;
	/**
	 * Message codes understood by the default handler; a caller-supplied handler receives the same
	 * codes and Hashtable payloads and must unpack them itself for listeners to run.
	 */
	private static final int MESSAGE_SUCCESS = 0;
	private static final int MESSAGE_FAILED = 1;
	private static final String KEY_OBJ = "obj";
	private static final String KEY_CALLBACK = "callback";
	private OkHttpClient mOkHttpClient;
	private Handler mHandler;
	/**
	 * Cookies are keyed by host only, and each response replaces that host's whole list. OkHttp's
	 * threads share the store.
	 */
	private final Map<String, List<Cookie>> cookieStore = new ConcurrentHashMap<>();
	private static final MediaType MEDIA_TYPE_FORM = MediaType
			.parse("application/x-www-form-urlencoded; charset=utf-8");

	/**
	 * Null arguments select defaults; a supplied OkHttpClient keeps its own cookie handling and
	 * never touches cookieStore.
	 */
	public HttpClient(OkHttpClient client, Handler handler) {
		if (client == null) {
			mOkHttpClient = new OkHttpClient.Builder()
					.cookieJar(new CookieJar() {
						@Override
						public void saveFromResponse(HttpUrl url,
								List<Cookie> cookies) {
							cookieStore.put(url.host(), cookies);
						}

						@Override
						public List<Cookie> loadForRequest(HttpUrl url) {
							List<Cookie> cookies = cookieStore.get(url.host());
							// Hosts with no stored cookies get an empty list rather than null.
							return cookies != null ? cookies : new ArrayList<>();
						}
					}).build();
		} else {

			mOkHttpClient = client;
		}
		if (handler == null) {
			// Bound to the main looper, whichever thread constructs the client: the listeners touch
			// views.
			mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

				@SuppressWarnings("unchecked")
				@Override
				public boolean handleMessage(Message msg) {
					// msg.obj is the Hashtable built by the dispatch methods; a missing KEY_OBJ
					// entry reaches the listener as null.
					switch (msg.what) {
					case MESSAGE_SUCCESS:
						((HttpResponseListener) (((Hashtable<String, Object>) msg.obj)
								.get(KEY_CALLBACK))).onSucceed(((Hashtable<String, Object>) msg.obj)
								.get(KEY_OBJ));
						break;
					case MESSAGE_FAILED:
						((HttpResponseListener) (((Hashtable<String, Object>) msg.obj)
								.get(KEY_CALLBACK)))
								.onFailed((HttpClientError) ((Hashtable<String, Object>) msg.obj)
										.get(KEY_OBJ));
					default:
						break;
					}
					return false;
				}
			});
		} else {
			mHandler = handler;
		}
	}

	/**
	 * Arguments matter only on the call that creates the instance, and later calls return it and
	 * ignore theirs; the public constructor still allows separate instances.
	 */
	public static HttpClient initClient(OkHttpClient client, Handler handler) {
		if (mInstance == null) {
			synchronized (HttpClient.class) {
				if (mInstance == null) {
					mInstance = new HttpClient(client, handler
					);
				}
			}
		}
		return mInstance;
	}

	public static HttpClient getInstance() {
		// If this runs before initClient, the instance is built with the default client and
		// handler, and later initClient arguments are ignored.
		return initClient(null, null);

	}

	/**
	 * 发送http请求—Get
	 */
	public void httpGet(final Context ctx, String url,
			Map<String, Object> values,
			final HttpResponseListener listener) {

		StringBuilder sb = new StringBuilder();

		if (listener == null) {
			JLog.e(TAG, "listener is null");
			return;
		}

		try {

			int i = 0;
			// values must be non-null, because a null map throws inside the try, is only logged,
			// and the listener is never called. Keys are used raw and values are stringified then
			// URL-encoded, e.g. {a=1, b="x y"} gives "a=1&b=x+y" and a null value becomes "null";
			// pair order follows the map's iteration order.
			for (String k : values.keySet()) {
				if (i > 0) {
					sb.append("&");
				}
				sb.append(String.format("%s=%s", k,
						URLEncoder.encode("" + values.get(k), "utf-8")));
				i++;
			}

			// An empty map still leaves a trailing question mark after url.
			String requestUrl = String.format("%s?%s", url, sb.toString());
			Request request = addHeaders().url(requestUrl).build();

			mOkHttpClient.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, final IOException e) {
					HttpClient.this.dispatchHttpClientFailure(listener,
							new HttpClientError(HttpClientError.CODE_SERVER_ERROR, e.getMessage(), ctx));
				}

				@Override
				public void onResponse(Call call, Response response)
						throws IOException {
					if (response.isSuccessful()) {
						// string() reads the whole body and closes it; the listener is notified
						// before the response is logged, the reverse of the POST methods.
						String result = response.body().string();
						HttpClient.this.dispatchHttpClientSuccess(listener,
								result);
						JLog.printJson("HttpClient", result, response
								.request().url().toString()
								+ "\n" + "请求方式：" + response.request().method()
								+ "\n" + "请求参数：" + values.toString());

					} else {
						// Non-2xx responses are closed unread and reported with a fixed message.
						response.close();
						HttpClient.this.dispatchHttpClientFailure(listener,
								new HttpClientError(HttpClientError.CODE_SERVER_ERROR, "服务器错误", ctx));
					}

				}

			});

		} catch (Exception e) {
			JLog.e(TAG, e.toString());
		}

	}

	/**
	 * 发送http请求—Post json
	 */
	public void httpPost(final Context ctx, String url, final String json, final HttpResponseListener listener) {

		if (listener == null) {
			JLog.e(TAG, "listener is null");
			return;
		}

		try {

			RequestBody requestBody = RequestBody.create(MEDIA_TYPE_FORM,
					json);

			// Same common headers as GET; the URL is used as given, with no query string.
			Request request = addHeaders().url(url).post(requestBody).build();

			mOkHttpClient.newCall(request).enqueue(new Callback() {

				@Override
				public void onFailure(Call call, final IOException e) {
					HttpClient.this.dispatchHttpClientFailure(listener,
							new HttpClientError(-1, e.getMessage(), ctx));
				}

				@Override
				public void onResponse(Call call, Response response)
						throws IOException {
					if (response.isSuccessful()) {
						String result = response.body().string();
						JLog.printJson("HttpClient", result, response
								.request().url().toString()
								+ "\n" + "请求方式：" + response.request().method()
								+ "\n" + "请求参数：" + json);
						HttpClient.this.dispatchHttpClientSuccess(listener, result);
					} else {
						response.close();
						HttpClient.this.dispatchHttpClientFailure(listener,
								new HttpClientError(HttpClientError.CODE_SERVER_ERROR, "服务器错误", ctx));
					}
				}
			});

		} catch (Exception e) {
			JLog.e(TAG, e.toString());
		}
	}

	/**
	 * 发送http请求—post
	 */
	public void httpPost(final Context ctx, String url,
			Map<String, Object> values,

			final HttpResponseListener listener) {

		StringBuilder sb = new StringBuilder();

		if (listener == null) {
			JLog.e(TAG, "listener is null");
			return;
		}

		try {

			int i = 0;
			// Pairs are encoded the same way as in httpGet, but they become the request body
			// instead of the query.
			for (String k : values.keySet()) {
				if (i > 0) {
					sb.append("&");
				}
				sb.append(String.format("%s=%s", k,
						URLEncoder.encode("" + values.get(k), "utf-8")));
				i++;
			}

			// The encoded form body, e.g. "a=1&b=2".
			String form = sb.toString();

			RequestBody requestBody = RequestBody.create(MEDIA_TYPE_FORM,
					form);

			Request request = addHeaders().url(url).post(requestBody).build();

			mOkHttpClient.newCall(request).enqueue(new Callback() {

				@Override
				public void onFailure(Call call, final IOException e) {
					HttpClient.this.dispatchHttpClientFailure(listener,
							new HttpClientError(-1, e.getMessage(), ctx));
				}

				@Override
				public void onResponse(Call call, final Response response)
						throws IOException {
					if (response.isSuccessful()) {
						String result = response.body().string();
						JLog.printJson("HttpClient", result, response
								.request().url().toString()
								+ "\n" + "请求方式：" + response.request().method()
								+ "\n" + "请求参数：" + values.toString());
						HttpClient.this.dispatchHttpClientSuccess(listener, result);
					} else {
						// Unlike the other methods, a non-2xx body is read into the error message,
						// and string() also closes the response.
						HttpClient.this.dispatchHttpClientFailure(listener,
								new HttpClientError(HttpClientError.CODE_SERVER_ERROR, "服务器错误:"
										+ response.body().string(), ctx));
					}
				}
			});

		} catch (Exception e) {
			JLog.e(TAG, e.toString());
		}
	}

	/**
	 * add common http headers
	 */
	private Request.Builder addHeaders() {
		// A new builder per call carries fixed headers plus the device model and OS release from
		// Build, so the caller can then add url and method.
		return new Request.Builder().addHeader("Connection", "keep-alive")
				.addHeader("platform", "1")
				.addHeader("phoneModel", Build.MODEL)
				.addHeader("systemVersion", Build.VERSION.RELEASE)
				.addHeader("appVersion", "1.0");
	}

	/**
	 * Callable from any thread: on the main looper it calls the listener at once, otherwise it
	 * posts through mHandler; a null listener is ignored.
	 */
	public void dispatchHttpClientFailure(HttpResponseListener listener,HttpClientError err) {
		if (listener != null) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				listener.onFailed(err);
			} else {
				// Hashtable rejects null values, so the error is stored only when present, and the
				// handler then reads the missing entry as null.
				Hashtable<String, Object> obj = new Hashtable<>();
				obj.put(KEY_CALLBACK, listener);
				if (err != null) {
					obj.put(KEY_OBJ, err);
				}
				Message msg = mHandler.obtainMessage(MESSAGE_FAILED, obj);
				mHandler.sendMessage(msg);
			}
		}
	}

	public void dispatchHttpClientSuccess(HttpResponseListener listener,
			Object result) {
		if (listener != null) {
			// The check is against the main looper, not mHandler's looper, so main-thread callers
			// run the listener inline even with a custom handler.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				listener.onSucceed(result);
			} else {
				Hashtable<String, Object> obj = new Hashtable<>();
				obj.put(KEY_CALLBACK, listener);
				if (result != null) {
					obj.put(KEY_OBJ, result);
				}
				Message msg = mHandler.obtainMessage(MESSAGE_SUCCESS, obj);
				mHandler.sendMessage(msg);
			}

		}
	}
	/**
	 * Results of the request methods; with the default handler, both callbacks run on the main
	 * thread.
	 */
	public interface HttpResponseListener {

		/**
		 * on succeed
		 */
		public void onSucceed(Object result);

		/**
		 * on failed
		 */
		public void onFailed(HttpClientError error);
	}
}
