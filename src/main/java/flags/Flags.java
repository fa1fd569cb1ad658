/*
 * Checks bits: has(6, 2) is true, has(6, 3) false, since every bit of flag must be set.
 */
package flags;

public final class Flags {
	private Flags() {
	}

	public static boolean has(int flags, int flag) {
		return (flags & flag) == flag;
	}
}
