package inferno.sim.steering.locallyquickest;

import inferno.sim.steering.ITpSource;

/**
 * A point to reach.
 */
public class PointTarget {
	public final ITpSource ptSrc;

	public PointTarget(ITpSource ptSrc) {
		this.ptSrc = ptSrc;
	}
}
