/*
 * Adapts a Runnable into a Choreographer frame callback that runs it and ignores the frame
 * timestamp.
 */
package app.tasks;

import android.view.Choreographer;

public final class FrameCallbackAdapter implements Choreographer.FrameCallback {
	public final Runnable delegate;

	public FrameCallbackAdapter(final Runnable delegate) {
		this.delegate = delegate;
	}

	@Override
	public final void doFrame(long frameTimeNanos) {
		delegate.run();
	}
}
