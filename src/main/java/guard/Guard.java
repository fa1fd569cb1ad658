package guard;

import android.util.Log;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A class that threw is disabled from then on, so its work is skipped.
 */
public final class Guard {
	/**
	 * A concurrent set, so handle and isDisabled can run on different threads. Entries are never
	 * removed.
	 */
	private static final Set<Class<?>> disabled = ConcurrentHashMap.newKeySet();

	private Guard() {
	}

	public static boolean isDisabled(Class<?> type) {
		return disabled.contains(type);
	}

	public static void handle(Class<?> type, Throwable error) {
		// A class is stored once. Handling it again only logs again.
		disabled.add(type);
		Log.e("Guard", type.getName() + " is disabled", error);
	}
}
