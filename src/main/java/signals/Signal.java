package signals;

public final class Signal {
	/**
	 * Never instantiated; the class only holds nested types.
	 */
	private Signal() {
	}

	/**
	 * What a signal carries to its listeners.
	 */
	public static final class Data {
	}
}
