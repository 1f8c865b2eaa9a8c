package com.lordavio.utility;

import android.util.Log;

/**
 * Convenience class for debugging. Controls the logcat output; logging is
 * shown in logcat only when GlobalState.LOG is true.
 * 
 */
public class MyLog {

	/**
	 * The tag used for all the log messages.
	 */
	private static final String TAG = "OgMoney";

	/**
	 * Taken from GlobalState.LOG; false disables the logcat output.
	 */
	private static final boolean DEBUG = GlobalState.LOG;

	/*
	 * The log methods return NO_LOG when no logging occurred (DEBUG = false)
	 */
	private static final int NO_LOG = -1;

	/**
	 * Log a verbose message. Equivalent to Log.v(TAG, Message)
	 * 
	 * @param Tag
	 *            - Identifies the source of a log message
	 * @param Message
	 *            - The message you would like logged.
	 */
	public static int v(String Tag, String Message) {
		// DEBUG copies GlobalState.LOG once, when MyLog is initialized. Changing LOG afterwards
		// does not turn logging on or off.
		if (DEBUG) {
			// All entries share TAG; the caller's Tag only prefixes the message. For example,
			// v("Pay", "start") logs "Pay : start" under OgMoney.
			return Log.v(TAG, Tag + " : " + Message);
		} else {
			// NO_LOG (-1) marks a message skipped because DEBUG is false. Otherwise the value
			// returned by the Log call is passed back.
			return NO_LOG;
		}
	}

	/**
	 * Log a verbose message. Equivalent to Log.v(TAG, Message, Throwable t)
	 * 
	 * @param Tag
	 *            - Identifies the source of a log message
	 * @param Message
	 *            - The message you would like logged.
	 * @param t
	 *            - An exception to log
	 */
	public static int v(String Tag, String Message, Throwable t) {
		if (DEBUG) {
			return Log.v(TAG, Tag + " : " + Message, t);
		} else {
			return NO_LOG;
		}
	}

	/**
	 * Log a debug message. Equivalent to Log.d(TAG, Message)
	 * 
	 * @param Tag
	 *            - Identifies the source of a log message
	 * @param Message
	 *            - The message you would like logged.
	 */
	public static int d(String Tag, String Message) {
		if (DEBUG) {
			return Log.d(TAG, Tag + " : " + Message);
		} else {
			return NO_LOG;
		}
	}

	/**
	 * Log a debug message. Equivalent to Log.d(TAG, Message, Throwable t)
	 * 
	 * @param Tag
	 *            - Identifies the source of a log message
	 * @param Message
	 *            - The message you would like logged.
	 * @param t
	 *            - An exception to log
	 */
	public static int d(String Tag, String Message, Throwable t) {
		if (DEBUG) {
			return Log.d(TAG, Tag + " : " + Message, t);
		} else {
			return NO_LOG;
		}
	}

	/**
	 * Log an info message. Equivalent to Log.i(TAG, Message)
	 * 
	 * @param Tag
	 *            - Identifies the source of a log message
	 * @param Message
	 *            - The message you would like logged.
	 */
	public static int i(String Tag, String Message) {
		if (DEBUG) {
			return Log.i(TAG, Tag + " : " + Message);
		} else {
			return NO_LOG;
		}
	}

	/**
	 * Log an info message. Equivalent to Log.i(TAG, Message, Throwable t)
	 * 
	 * @param Tag
	 *            - Identifies the source of a log message
	 * @param Message
	 *            - The message you would like logged.
	 * @param t
	 *            - An exception to log
	 */
	public static int i(String Tag, String Message, Throwable t) {
		if (DEBUG) {
			return Log.i(TAG, Tag + " : " + Message, t);
		} else {
			return NO_LOG;
		}
	}

	/**
	 * Log a warning message. Equivalent to Log.w(TAG, Message)
	 * 
	 * @param Tag
	 *            - Identifies the source of a log message
	 * @param Message
	 *            - The message you would like logged.
	 */
	public static int w(String Tag, String Message) {
		if (DEBUG) {
			return Log.w(TAG, Tag + " : " + Message);
		} else {
			return NO_LOG;
		}
	}

	/**
	 * Log a warning message. Equivalent to Log.w(TAG, Message, Throwable t)
	 * 
	 * @param Tag
	 *            - Identifies the source of a log message
	 * @param Message
	 *            - The message you would like logged.
	 * @param t
	 *            - An exception to log
	 */
	public static int w(String Tag, String Message, Throwable t) {
		if (DEBUG) {
			return Log.w(TAG, Tag + " : " + Message, t);
		} else {
			return NO_LOG;
		}
	}

	/**
	 * Log a warning message. Equivalent to Log.w(TAG, Throwable t)
	 * 
	 * @param Tag
	 *            - Identifies the source of a log message
	 * @param t
	 *            - An exception to log
	 */
	public static int w(String Tag, Throwable t) {
		if (DEBUG) {
			// Unlike the other overloads, the caller's Tag is not written here. Only the throwable
			// is logged, under TAG.
			return Log.w(TAG, t);
		} else {
			return NO_LOG;
		}
	}

	/**
	 * Log an error message. Equivalent to Log.e(TAG, Message)
	 * 
	 * @param Tag
	 *            - Identifies the source of a log message
	 * @param Message
	 *            - The message you would like logged.
	 */
	public static int e(String Tag, String Message) {
		if (DEBUG) {
			return Log.e(TAG, Tag + " : " + Message);
		} else {
			return NO_LOG;
		}
	}

	/**
	 * Log an error message. Equivalent to Log.e(TAG, Message, Throwable t)
	 * 
	 * @param Tag
	 *            - Identifies the source of a log message
	 * @param Message
	 *            - The message you would like logged.
	 * @param t
	 *            - An exception to log
	 */
	public static int e(String Tag, String Message, Throwable t) {
		if (DEBUG) {
			return Log.e(TAG, Tag + " : " + Message, t);
		} else {
			return NO_LOG;
		}
	}
}
