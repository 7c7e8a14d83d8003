/*
 * Static logging front end over android.util.Log. The public v, d, i and e methods first check a
 * bit in the shared level mask, then hand off to print, which tests action flags and writes to
 * logcat through printLog. In printLog, verbose and debug output also need the global on switch.
 * The level mask and the on switch are static, so setLogOn and setLogLevel affect every caller on
 * every thread. printJson writes a pretty-printed JSON block at debug priority, placed between two
 * fixed lines from printLine.
 */
package com.zensatra.common.log;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JLog {

	public static final String TAG = "JLog";

	/**
	 * the system line.separator
	 */
	public static final String LINE_SEPARATOR = System
			.getProperty("line.separator");

	/**
	 * Level bits are distinct powers of two (16, 4, 2, 8), so they combine with OR into sLogLevel;
	 * they are unrelated to the android.util.Log priority constants that printLog switches on.
	 */
	public static final int LOG_DEBUG = 1 << 4;

	public static final int LOG_INFO = 1 << 2;

	public static final int LOG_ERROR = 1 << 1;

	public static final int LOG_EVENT = 1 << 3;

	/**
	 * Starts as 2 | 4 = 6, so error and info pass, while debug and the event bit used by v stay
	 * off until setLogOn(true) or setLogLevel adds them.
	 */
	private static int sLogLevel = LOG_ERROR | LOG_INFO;

	private static boolean sLogOn = true;

	private static Context mContext;

	/**
	 * Action flags for print; each is a separate bit and print tests each one on its own.
	 */
	public static final int FLAG_ACTION_LOG = 1 << 0;
	public static final int FLAG_ACTION_TOAST = 1 << 1;
	public static final int FLAG_ACTION_DIALOG = 1 << 2;
	public static final int FLAG_ACTION_SAVE = 1 << 3;
	public static final int FLAG_ACTION_SUBMIT = 1 << 4;

	/**
	 * Equals 1 | 16 = 17; of the bits print tests, only FLAG_ACTION_LOG is set, so the default
	 * path just writes to logcat.
	 */
	public static final int FLAG_DEFAULT = FLAG_ACTION_LOG | FLAG_ACTION_SUBMIT;

	public static void setLogOn(boolean isOn) {

		sLogOn = isOn;

		// Turning logging on sets every level bit, while turning it off leaves sLogLevel unchanged
		// and only stops verbose and debug output in printLog and all of printJson.
		if (sLogOn) {
			setLogLevel(LOG_ERROR | LOG_INFO | LOG_EVENT | LOG_DEBUG);
		}
	}

	public static boolean getLogOn() {

		return sLogOn;
	}

	/**
	 * Bits are OR-ed in and never cleared, so this can only widen the mask; e.g.
	 * setLogLevel(LOG_DEBUG) on the default 6 gives 22.
	 */
	public static void setLogLevel(int level) {

		sLogLevel |= level;
	}

	public static void setContext(Context ctx) {

		mContext = ctx;
	}

	/**
	 * Maps an android.util.Log priority to the matching Log call; info, warn and error are written
	 * whatever sLogOn is, and any other value is dropped without output.
	 */
	private static final void printLog(final String tag, final int level,
			final String content) {

		switch (level) {
		case Log.VERBOSE:
			if (sLogOn) {
				Log.v(tag, content);
			}
			break;

		case Log.DEBUG:
			if (sLogOn) {
				Log.d(tag, content);
			}
			break;

		case Log.INFO:
			Log.i(tag, content);
			break;

		case Log.WARN:
			Log.w(tag, content);
			break;

		case Log.ERROR:
			Log.e(tag, content);
			break;

		default:
			break;
		}
	}

	private static final void printLog(final String tag, final int level,
			final String content, final Exception e) {

		switch (level) {
		case Log.VERBOSE:
			if (sLogOn) {
				Log.v(tag, content, e);
			}
			break;

		case Log.DEBUG:
			if (sLogOn) {
				Log.d(tag, content, e);
			}
			break;

		case Log.INFO:
			Log.i(tag, content, e);
			break;

		case Log.WARN:
			Log.w(tag, content, e);
			break;

		case Log.ERROR:
			Log.e(tag, content, e);
			break;

		default:
			break;
		}
	}

	private static final void save(String tag, int level, String content,
			Exception e) {

	}

	private static final void show(final String content) {

	}

	private static final void toast(final Object content) {

	}

	/**
	 * Verbose output is gated by the LOG_EVENT bit, not by a verbose bit, so it appears only once
	 * LOG_EVENT is in the mask.
	 */
	public static void v(String tag, String content) {

		if ((JLog.sLogLevel & JLog.LOG_EVENT) != 0) {
			print(tag, android.util.Log.VERBOSE, content, JLog.FLAG_DEFAULT);
		}
	}

	public static void v(String tag, String content, Exception ex) {

		if ((JLog.sLogLevel & JLog.LOG_EVENT) != 0) {
			print(tag, android.util.Log.VERBOSE, content, JLog.FLAG_DEFAULT,
					ex);
		}
	}

	public static void d(String tag, String content) {
		if ((JLog.sLogLevel & JLog.LOG_DEBUG) != 0) {
			print(tag, android.util.Log.DEBUG, content, JLog.FLAG_DEFAULT);
		}
	}

	public static void d(String tag, String content, Exception ex) {
		if ((JLog.sLogLevel & JLog.LOG_DEBUG) != 0) {
			print(tag, android.util.Log.DEBUG, content, JLog.FLAG_DEFAULT, ex);
		}
	}

	public static void i(String tag, String content) {
		if ((JLog.sLogLevel & JLog.LOG_INFO) != 0) {
			print(tag, android.util.Log.INFO, content, JLog.FLAG_DEFAULT);
		}
	}

	public static void i(String tag, String content, Exception ex) {
		if ((JLog.sLogLevel & JLog.LOG_INFO) != 0) {
			print(tag, android.util.Log.INFO, content, JLog.FLAG_DEFAULT, ex);
		}
	}

	public static void e(String tag, String content) {
		if ((JLog.sLogLevel & JLog.LOG_ERROR) != 0) {
			print(tag, android.util.Log.ERROR, content, JLog.FLAG_DEFAULT);
		}
	}

	public static void e(String tag, String content, Exception ex) {
		if ((JLog.sLogLevel & JLog.LOG_ERROR) != 0) {
			print(tag, android.util.Log.ERROR, content, JLog.FLAG_DEFAULT, ex);
		}
	}

	/**
	 * Checks the dialog, save, toast and log flags in that order, each independently, so one call
	 * can trigger several actions; level must be an android.util.Log priority for printLog to
	 * write anything.
	 */
	public static void print(String tag, int level, String content, int flag) {
		if ((flag & JLog.FLAG_ACTION_DIALOG) != 0) {
			show(content);
		}

		if ((flag & JLog.FLAG_ACTION_SAVE) != 0) {
			save(tag, level, content, null);
		}

		if ((flag & JLog.FLAG_ACTION_TOAST) != 0) {
			toast(content);
		}

		if ((flag & JLog.FLAG_ACTION_LOG) != 0) {
			printLog(tag, level, content);
		}
	}

	public static void print(String tag, int level, String content, int flag,
			Exception ex) {
		if ((flag & JLog.FLAG_ACTION_DIALOG) != 0) {
			show(content);
		}

		if ((flag & JLog.FLAG_ACTION_SAVE) != 0) {
			save(tag, level, content, ex);
		}

		if ((flag & JLog.FLAG_ACTION_TOAST) != 0) {
			toast(content);
		}

		if ((flag & JLog.FLAG_ACTION_LOG) != 0) {
			printLog(tag, level, content, ex);
		}
	}

	/**
	 * Writes one of two fixed strings straight to Log.d, bypassing both the level mask and sLogOn;
	 * printJson writes the isTop=true one before its block and the other after it.
	 */
	public static void printLine(String tag, boolean isTop) {
		if (isTop) {
			Log.d(tag,
					"\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
		} else {
			Log.d(tag,
					"\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
		}
	}

	public static void printJson(String tag, String msg, String headString) {
		if (!sLogOn)
			return;
		// The raw message goes out first through d, so it still needs the LOG_DEBUG bit; msg must
		// be non-null, since startsWith dereferences it and only JSONException is caught.
		JLog.d(tag, msg);
		String message;
		try {
			// Only text starting with a brace or bracket is parsed, then re-serialised with an
			// indent of 4; anything that fails to parse is printed unchanged.
			if (msg.startsWith("{")) {
				JSONObject jsonObject = new JSONObject(msg);
				message = jsonObject.toString(4);
			} else if (msg.startsWith("[")) {
				JSONArray jsonArray = new JSONArray(msg);
				message = jsonArray.toString(4);
			} else {
				message = msg;
			}
		} catch (JSONException e) {
			message = msg;
		}

		printLine(tag, true);
		// Header and body are joined, then split on the line separator so each physical line
		// becomes its own prefixed logcat entry; e.g. a one-line header and a three-line message
		// give four entries.
		String[] lines = (headString + LINE_SEPARATOR + message)
				.split(LINE_SEPARATOR);
		for (String line : lines) {
			Log.d(tag, "║ " + line);
		}
		printLine(tag, false);
	}

}
