package inferno.sim.steering.inverse;

/**
 * Works out where an occupant moves next.
 */
public interface ISeekCalc {
}
