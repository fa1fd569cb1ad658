package feed;

/**
 * A request for a feed.
 */
public interface Request {
}
