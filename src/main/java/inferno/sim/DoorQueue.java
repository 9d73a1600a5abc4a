package inferno.sim;

/**
 * The occupants waiting at a door; goals are told when their occupant crosses one.
 */
public class DoorQueue {
}
