package handlers;

import io.reactivex.rxjava3.functions.Consumer;

public final class Handlers {
	/**
	 * A single instance is shared because it holds no state.
	 */
	public static final NoOp NO_OP = new NoOp();

	private Handlers() {
	}

	/**
	 * A handler that ignores what it is given.
	 */
	public static final class NoOp implements Consumer<Object> {
		@Override
		public void accept(Object value) {
		}
	}
}
