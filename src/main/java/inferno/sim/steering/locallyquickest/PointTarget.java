package inferno.sim.steering.locallyquickest;

import inferno.sim.steering.ITpSource;

/**
 * A point to reach.
 * A carrier: it holds what the goals hand it; the simulation loop that runs it is not part
 * of this code.
 */
public class PointTarget {
	public final ITpSource ptSrc;

	public PointTarget(ITpSource ptSrc) {
		this.ptSrc = ptSrc;
	}
}
