package inferno.sim.steering;

import inferno.sim.KB;
import inferno.sim.OccAgent;

/**
 * Keeps an occupant with its group while another planner leads it on.
 * A carrier: it holds what the goals hand it; the simulation loop that runs it is not part
 * of this code.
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
