package inferno.sim.steering;

import inferno.sim.KB;
import inferno.sim.OccAgent;
import inferno.sim.path.PathChange;
import inferno.sim.path.PathGen;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * Plans the shortest path to the nearest of its goals.
 * A carrier: it holds what the goals hand it; the simulation loop that runs it is not part
 * of this code.
 */
public class Shortest implements IPathPlanner {
	public final List<? extends PathGen.IPathGoal> goals;
	public final boolean allowRevisits;

	public Shortest(PathGen.IPathGoal goal, boolean allowRevisits) {
		this(Collections.singletonList(goal), allowRevisits);
	}

	public Shortest(List<? extends PathGen.IPathGoal> goals, boolean allowRevisits) {
		this.goals = goals;
		this.allowRevisits = allowRevisits;
	}

	/**
	 * The path changes the occupant may take: all of them, except that without allowRevisits a
	 * path does not go back through a door into a room it already passed.
	 */
	public static Predicate<PathChange> getPathFilter(KB kb, OccAgent occ, boolean allowRevisits) {
		return pc -> allowRevisits || pc.history == null || pc.tri == null || pc.edge == null || !pc.edge.isDoor()
				|| !pc.history.isVisited(pc.tri.node);
	}
}
