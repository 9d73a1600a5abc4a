package inferno.sim.steering;

/**
 * Plans the way an occupant walks to its target.
 */
public interface IPathPlanner {
}
