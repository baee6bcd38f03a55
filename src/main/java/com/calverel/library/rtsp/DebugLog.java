/*
 * Wraps android.util.Log so that each level writes only while logging is switched on and the
 * message is non-empty; null or empty messages are dropped. Both flags start false and change only
 * through setEnabled.
 */
package com.calverel.library.rtsp;

import android.text.TextUtils;
import android.util.Log;

public class DebugLog
{
	private static boolean enabled = false;

	/**
	 * Always equal to enabled, since setEnabled is the only writer of both, so infoForced logs
	 * exactly when info does.
	 */
	private static boolean forcedEnabled = false;

	private DebugLog()
	{
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	public static void setEnabled(boolean enabled)
	{
		DebugLog.enabled = enabled;
		DebugLog.forcedEnabled = enabled;
	}

	public static void debug(String tag, String msg)
	{
		if (DebugLog.enabled && !TextUtils.isEmpty(msg))
		{
			Log.d(tag, msg);
		}
	}

	public static void error(String tag, String msg)
	{
		if (DebugLog.enabled && !TextUtils.isEmpty(msg))
		{
			Log.e(tag, msg);
		}
	}

	public static void info(String tag, String msg)
	{
		if (DebugLog.enabled && !TextUtils.isEmpty(msg))
		{
			Log.i(tag, msg);
		}
	}

	public static void verbose(String tag, String msg)
	{
		if (DebugLog.enabled && !TextUtils.isEmpty(msg))
		{
			Log.v(tag, msg);
		}
	}

	public static void warn(String tag, String msg)
	{
		if (DebugLog.enabled && !TextUtils.isEmpty(msg))
		{
			Log.w(tag, msg);
		}
	}

	public static void infoForced(String tag, String msg)
	{
		if (DebugLog.forcedEnabled && !TextUtils.isEmpty(msg))
		{
			Log.i(tag, msg);
		}
	}

}
