/*
 * Runs one of two calls on a stored context: kind 0 calls c_2.b with a direct executor and c_2.a,
 * and every other kind calls iu.i.
 */
package app.tasks;

import android.content.Context;

import androidx.profileinstaller.c_2;

import com.inmobi.media.iu;

public final class ContextTask implements Runnable {
	public final int kind;
	public final Context context;

	public ContextTask(final Context context, final int kind) {
		this.kind = kind;
		this.context = context;
	}

	@Override
	public final void run() {
		int kind = this.kind;
		Context context = this.context;
		switch (kind) {
			default: {
				iu.i(context);
				return;
			}
			case 0: {
				// Runnable::run makes the executor run each callback on the thread that calls
				// run().
				c_2.b(context, Runnable::run, c_2.a, false);
			}
		}
	}
}
