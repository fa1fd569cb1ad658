/*
 * Appends two strings to a shared builder and returns its whole contents, including anything
 * appended before.
 */
package strings;

public final class Strings {
	private Strings() {
	}

	public static String concat(StringBuilder builder, String first, String second) {
		return builder.append(first).append(second).toString();
	}
}
