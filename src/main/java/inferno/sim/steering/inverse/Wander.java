package inferno.sim.steering.inverse;

/**
 * Moves an occupant about aimlessly.
 */
public class Wander implements ISeekCalc {
}
