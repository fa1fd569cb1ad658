package storage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import metrics.DroppedEvent;

/**
 * Keeps the jobs dropped so far, so they can be read.
 */
public final class Repository {
	public interface Listener {
		Object apply(Object cursor);
	}

	/**
	 * Copy on write, so readers can iterate while jobs are recorded; each add copies the list.
	 */
	public final List<DroppedEvent> dropped = new CopyOnWriteArrayList<>();

	public void recordDropped(int jobId, DroppedEvent.Reason reason, String data) {
		dropped.add(new DroppedEvent(jobId, reason, data));
	}
}
