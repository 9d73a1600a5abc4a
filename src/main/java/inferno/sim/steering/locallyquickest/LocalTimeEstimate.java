package inferno.sim.steering.locallyquickest;

/**
 * Estimates how long the way through nearby doors takes.
 */
public interface LocalTimeEstimate {
	/** Counts the time spent waiting in the queues at the doors. */
	class QueueSizes implements LocalTimeEstimate {
	}
}
