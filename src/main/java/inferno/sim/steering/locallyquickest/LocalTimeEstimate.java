package inferno.sim.steering.locallyquickest;

/**
 * Estimates how long the way through nearby doors takes.
 * A carrier: it holds what the goals hand it; the simulation loop that runs it is not part
 * of this code.
 */
public interface LocalTimeEstimate {
	/** Counts the time spent waiting in the queues at the doors. */
	class QueueSizes implements LocalTimeEstimate {
	}
}
