/*
 * Forwards a stored index and value to a b method chosen by kind: for kind 0 it calls b on the
 * target's b field, and for every other kind it calls b on the target itself.
 */
package app.tasks;

import androidx.profileinstaller.b_2;
import androidx.profileinstaller.c_2;

import java.io.Serializable;

/**
 * Passes a result code and its data on to a profile installer callback.
 */
public final class DispatchTask implements Runnable {
	public final int kind;
	public final Object target;
	public final int index;
	public final Object argument;

	/**
	 * The constructor takes index first, unlike the field order, and accepts only a Serializable
	 * argument.
	 */
	public DispatchTask(int index, int kind, Object target, Serializable argument) {
		this.kind = kind;
		this.target = target;
		this.index = index;
		this.argument = argument;
	}

	@Override
	public final void run() {
		int kind = this.kind;
		Object argument = this.argument;
		int index = this.index;
		Object target = this.target;
		switch (kind) {
			// Any non-zero kind lands here and requires target to be a c_2.c_3.
			default: {
				((c_2.c_3) target).b(index, argument);
				return;
			}
			case 0: {
				((b_2) target).b.b(index, argument);
			}
		}
	}
}
