package inferno.sim.path;

import inferno.data2.ANode;

/**
 * The path a search took so far.
 */
public interface IPathHistory {
	/** Whether the path already passed through the room. */
	boolean isVisited(ANode room);
}
