package inferno.sim.steering.locallyquickest;

import inferno.sim.OccAgent;
import inferno.sim.steering.IPathPlanner;

/**
 * Plans the way that the time estimate finds quickest from where the occupant stands.
 * A carrier: it holds what the goals hand it; the simulation loop that runs it is not part
 * of this code.
 */
public class LocallyQuickest implements IPathPlanner {
	public final OccAgent agent;
	public final LocalTimeEstimate estimate;
	public final PointTarget target;

	public LocallyQuickest(OccAgent agent, LocalTimeEstimate estimate, PointTarget target) {
		this.agent = agent;
		this.estimate = estimate;
		this.target = target;
	}
}
