package inferno.sim.path;

import inferno.data2.ANode;
import inferno.data2.DoorDir;
import inferno.data2.Mesh;
import inferno.data2.TriPoint;
import inferno.data2.WingedEdge;

import java.util.function.Predicate;

/**
 * Seeks a point on a door, crossing into the tri of the point, through the stretch of the door
 * that the occupant can use.
 */
public class DoorSeek extends WaypointSeek {
	static final long serialVersionUID = 1L;

	public final Mesh.DoorSegmentEndpoint[] segment;
	public final boolean isVirtual;

	public DoorSeek(ANode door, Mesh.DoorSegmentEndpoint[] segment, TriPoint tp, Predicate<WingedEdge> edgeFilter, boolean isVirtual) {
		super(tp, edgeFilter, door);
		this.segment = segment;
		this.isVirtual = isVirtual;
	}

	@Override
	protected DoorDir getDoorDir() {
		return segment[0].edge.getDir(tp.tri);
	}
}
