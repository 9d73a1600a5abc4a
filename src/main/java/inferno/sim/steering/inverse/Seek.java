package inferno.sim.steering.inverse;

import inferno.sim.KB;
import inferno.sim.OccAgent;
import inferno.sim.steering.IPathPlanner;

/**
 * Moves an occupant along its planner's path until it is within the radius of the end.
 * A carrier: it holds what the goals hand it; the simulation loop that runs it is not part
 * of this code.
 */
public class Seek implements ISeekCalc {
	public final OccAgent agent;
	public final IPathPlanner planner;
	public final double radius;

	public Seek(KB kb, OccAgent agent, IPathPlanner planner, double radius) {
		this.agent = agent;
		this.planner = planner;
		this.radius = radius;
	}
}
