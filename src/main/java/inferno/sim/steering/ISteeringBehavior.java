package inferno.sim.steering;

/**
 * What moves an occupant from one simulation step to the next.
 */
public interface ISteeringBehavior {
}
