/*
 * A callback told of a crash, with the log to write to.
 */
package core;

import diagnostics.CrashLog;

public interface Callback {
	void onCrash(CrashLog log);
}
