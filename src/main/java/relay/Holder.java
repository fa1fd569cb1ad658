package relay;

import bridge.Listener;

/**
 * Relays to the listener it holds.
 */
public final class Holder {
	/**
	 * Final, so the relay always forwards to the listener it was built with.
	 */
	public final Listener delegate;

	public Holder(Listener delegate) {
		this.delegate = delegate;
	}
}
