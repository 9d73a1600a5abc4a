package inferno.sim.steering;

import inferno.sim.KB;
import inferno.sim.OccAgent;
import inferno.sim.steering.inverse.ISeekCalc;

import java.util.function.Supplier;

/**
 * Makes the steering behaviors that goals hand to the simulation.
 * A carrier: it holds what the goals hand it; the simulation loop that runs it is not part
 * of this code.
 */
public class SteerUtil {
	/** Walks the agent along the plans of the planner. */
	public static class SeekSteer implements ISteeringBehavior {
		public final OccAgent agent;
		public final IPathPlanner planner;

		SeekSteer(OccAgent agent, IPathPlanner planner) {
			this.agent = agent;
			this.planner = planner;
		}
	}

	/** Keeps the agent about a point, moving as the seek calculation says. */
	public static class IdleSteer implements ISteeringBehavior {
		public final OccAgent agent;
		public final ISeekCalc seek;
		public final ITpSource center;

		IdleSteer(OccAgent agent, ISeekCalc seek, ITpSource center) {
			this.agent = agent;
			this.seek = seek;
			this.center = center;
		}
	}

	public static ISteeringBehavior newSeekSteer(KB kb, OccAgent agent, IPathPlanner planner) {
		return new SeekSteer(agent, planner);
	}

	public static ISteeringBehavior newIdleSteer(KB kb, OccAgent agent, Supplier<? extends ISeekCalc> seek,
			Supplier<? extends ITpSource> center) {
		return new IdleSteer(agent, seek.get(), center.get());
	}
}
