package feed;

/**
 * Passes events whose time window holds the clock's time, unless its settings disable it.
 */
public final class Filter {
	public static final class Settings {
		/**
		 * When true, every event passes, whatever its windows.
		 */
		public boolean disabled;
	}

	public interface Clock {
		/**
		 * Milliseconds or any other unit, as long as the event windows use the same unit.
		 */
		long now();
	}

	public final Settings settings;
	public final Clock clock;

	public Filter(Settings settings, Clock clock) {
		this.settings = settings;
		this.clock = clock;
	}
}
