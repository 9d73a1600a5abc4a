package inferno.sim.steering.inverse;

/**
 * Moves an occupant about aimlessly.
 * A carrier: it holds what the goals hand it; the simulation loop that runs it is not part
 * of this code.
 */
public class Wander implements ISeekCalc {
}
