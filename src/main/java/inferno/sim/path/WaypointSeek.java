package inferno.sim.path;

import inferno.data2.ANode;
import inferno.data2.DoorDir;
import inferno.data2.TriPoint;
import inferno.data2.WingedEdge;

import java.io.Serializable;
import java.util.function.Predicate;

import thunderheadeng.util.Pair;

/**
 * Seeks a point, walking over the edges the filter allows; a waypoint of a virtual path names the
 * door it leads to.
 */
public class WaypointSeek implements IPathSeek, Serializable {
	static final long serialVersionUID = 1L;

	public final TriPoint tp;
	public final Predicate<WingedEdge> edgeFilter;
	public final ANode door;

	public WaypointSeek(TriPoint tp, Predicate<WingedEdge> edgeFilter) {
		this(tp, edgeFilter, null);
	}

	public WaypointSeek(TriPoint tp, Predicate<WingedEdge> edgeFilter, ANode door) {
		this.tp = tp;
		this.edgeFilter = edgeFilter;
		this.door = door;
	}

	@Override
	public TriPoint getSeekPt() {
		return tp;
	}

	@Override
	public Pair<ANode, DoorDir> getTargetDoor() {
		return door != null ? new Pair<>(door, getDoorDir()) : null;
	}

	/** The way the door is crossed, where known. */
	protected DoorDir getDoorDir() {
		return null;
	}
}
