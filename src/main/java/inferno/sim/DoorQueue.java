package inferno.sim;

/**
 * The occupants waiting at a door; goals are told when their occupant crosses one.
 * A carrier: it holds what the goals hand it; the simulation loop that runs it is not part
 * of this code.
 */
public class DoorQueue {
}
