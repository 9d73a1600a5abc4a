package inferno.sim.steering;

import inferno.sim.KB;
import inferno.sim.OccAgent;

/**
 * Keeps an occupant with its group while another planner leads it on.
 */
public class RegroupPlanner implements IPathPlanner {
	public final OccAgent agent;
	public final IPathPlanner planner;

	private RegroupPlanner(OccAgent agent, IPathPlanner planner) {
		this.agent = agent;
		this.planner = planner;
	}

	public static RegroupPlanner createRegroupPlanner(OccAgent agent, KB kb, IPathPlanner planner) {
		return new RegroupPlanner(agent, planner);
	}
}
