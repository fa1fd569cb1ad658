package diagnostics;

import android.util.Log;

/**
 * Writes crash reporting messages to the log under one tag.
 */
public final class CrashLog {
	/**
	 * The shared log. Log filters match on its tag.
	 */
	public static final CrashLog DEFAULT = new CrashLog("FirebaseCrashlytics");

	private final String tag;

	public CrashLog(String tag) {
		this.tag = tag;
	}

	public void debug(String message) {
		Log.d(tag, message);
	}

	public void warn(String message, Throwable error) {
		Log.w(tag, message, error);
	}
}
