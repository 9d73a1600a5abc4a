package inferno.sim.path;

import inferno.data2.ANode;
import inferno.data2.DoorDir;
import inferno.data2.TriPoint;

import thunderheadeng.util.Pair;

/**
 * One point of a path, which the occupant seeks.
 */
public interface IPathSeek {
	TriPoint getSeekPt();

	/** The door this seek passes and the way it is crossed, or null. */
	Pair<ANode, DoorDir> getTargetDoor();
}
