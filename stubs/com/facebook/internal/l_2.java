/*
 * Stand-in for the analytics SDK's feature check: only the callback it hands a feature's state to.
 */
package com.facebook.internal;

public final class l_2 {
	public interface a_2 {
		void g(boolean enabled);
	}
}
