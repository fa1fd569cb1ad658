/*
 * Stand-in for the remote config SDK's component registrar: it builds a new component from the key
 * and the container it is given.
 */
package com.google.firebase.remoteconfig;

import components.Container;
import components.Key;

public final class RemoteConfigRegistrar {
	public final Key key;
	public final Container container;

	private RemoteConfigRegistrar(Key key, Container container) {
		this.key = key;
		this.container = container;
	}

	public static Object a(Key key, Container container) {
		return new RemoteConfigRegistrar(key, container);
	}
}
