/*
 * Thin wrapper over android.util.Log whose every method logs only when DEBUG_MARK is true; with it
 * false, all calls do nothing. The single-argument forms log under TAG, the others under the
 * caller's tag.
 */
package com.torridex.ringtonemaker;

import android.util.Log;

public final class MLog {
	public final static String TAG = "M_ringtonemaker";
	/**
	 * A compile-time constant, and the one switch for all logging here.
	 */
	public final static boolean DEBUG_MARK = false;

	public final static void v(String tag, String msg) {
		if (DEBUG_MARK) {
			Log.v(tag, msg);
		}

	}

	public final static void i(String tag, String msg) {
		if (DEBUG_MARK) {
			Log.i(tag, msg);
		}
	}

	public final static void w(String tag, String msg) {
		if (DEBUG_MARK) {
			Log.w(tag, msg);
		}
	}

	public final static void e(String msg) {
		if (DEBUG_MARK) {
			Log.e(TAG, msg);
		}
	}

	public final static void e(String tag, String msg) {
		if (DEBUG_MARK) {
			Log.e(tag, msg);
		}
	}

	public final static void d(String msg) {
		if (DEBUG_MARK) {
			Log.d(TAG, msg);
		}
	}

	public final static void d(String tag, String msg) {
		if (DEBUG_MARK) {
			Log.d(tag, msg);
		}
	}
}
