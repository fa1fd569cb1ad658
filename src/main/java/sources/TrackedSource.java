package sources;

import handlers.Handlers;
import listeners.DispatchCallback;

/**
 * A source with the handler and the callback that follow what it delivers.
 */
public final class TrackedSource {
	/**
	 * In the tests the handler is Handlers.NO_OP and the callback has kind 5, carrying the request
	 * for its binder.
	 */
	public final DeferredSource source;
	public final Handlers.NoOp handler;
	public final DispatchCallback callback;

	public TrackedSource(DeferredSource source, Handlers.NoOp handler, DispatchCallback callback) {
		this.source = source;
		this.handler = handler;
		this.callback = callback;
	}
}
