/*
 * Runs each submitted task synchronously on the calling thread; every mode value, including 0,
 * takes the same path.
 */
package app.tasks;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {
	public final int mode;

	public DirectExecutor(int mode) {
		this.mode = mode;
	}

	@Override
	public final void execute(Runnable runnable) {
		switch (mode) {
			default: {
				runnable.run();
				return;
			}
			case 0: {
				runnable.run();
			}
		}
	}
}
