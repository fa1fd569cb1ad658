/*
 * Holds a finished flag; volatile makes one thread's write visible to others.
 */
package feed;

public final class Worker {
	public volatile boolean finished;
}
