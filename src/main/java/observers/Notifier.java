/*
 * Declares the listener that receives the data a signal carries.
 */
package observers;

import signals.Signal;

public final class Notifier {
	private Notifier() {
	}

	public interface Listener {
		void onEvent(Signal.Data data);
	}
}
