/*
 * A value type whose constructor sets a flag mask and two windows that the getters return
 * unchanged; nothing checks that a window's start precedes its end or that either window is
 * non-null.
 */
package schedule;

/**
 * An event with flags that say which of its two time windows applies.
 */
public final class Event {
	/**
	 * A span between two times; the filter test expects both ends exclusive, so time 100 lies
	 * outside 100 to 101.
	 */
	public static final class Window {
		private final long start;
		private final long end;

		public Window(long start, long end) {
			this.start = start;
			this.end = end;
		}

		public long getStart() {
			return start;
		}

		public long getEnd() {
			return end;
		}
	}

	private final int flags;
	private final Window primary;
	private final Window secondary;

	public Event(int flags, Window primary, Window secondary) {
		this.flags = flags;
		this.primary = primary;
		this.secondary = secondary;
	}

	public int getFlags() {
		return flags;
	}

	public Window getPrimary() {
		return primary;
	}

	public Window getSecondary() {
		return secondary;
	}
}
