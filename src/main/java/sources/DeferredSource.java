package sources;

import feed.Fetcher;

/**
 * A source that runs its fetch only once it is subscribed to.
 */
public final class DeferredSource {
	public final Fetcher fetcher;

	public DeferredSource(Fetcher fetcher) {
		// Stored unrun, so building the source starts no work.
		this.fetcher = fetcher;
	}
}
