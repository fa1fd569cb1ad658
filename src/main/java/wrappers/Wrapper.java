/*
 * Holds one object of any type as its delegate, unchanged.
 */
package wrappers;

public final class Wrapper {
	public final Object delegate;

	public Wrapper(Object delegate) {
		this.delegate = delegate;
	}
}
