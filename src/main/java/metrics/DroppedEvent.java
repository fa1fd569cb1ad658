package metrics;

/**
 * A job that was dropped instead of sent, and why.
 */
public final class DroppedEvent {
	public enum Reason {
		MESSAGE_TOO_OLD
	}

	public final int jobId;
	public final Reason reason;
	/**
	 * The job's stored payload, for example a cursor's data column.
	 */
	public final String data;

	public DroppedEvent(int jobId, Reason reason, String data) {
		this.jobId = jobId;
		this.reason = reason;
		this.data = data;
	}
}
