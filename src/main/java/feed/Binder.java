package feed;

/**
 * Binds requests to the resolver that fetches them.
 */
public final class Binder {
	/**
	 * Kept as given and shared with every fetch built from it.
	 */
	public final Resolver resolver;

	public Binder(Resolver resolver) {
		this.resolver = resolver;
	}
}
