package feed;

/**
 * Resolves the requests of a feed.
 */
public interface Resolver {
}
