package feed;

/**
 * A fetch of one request through a resolver.
 */
public final class Fetcher {
	public final Resolver resolver;
	/**
	 * The kind number, as the caller sets it.
	 */
	public final int kind;
	public final Request request;

	public Fetcher(Resolver resolver, int kind, Request request) {
		this.resolver = resolver;
		this.kind = kind;
		this.request = request;
	}
}
