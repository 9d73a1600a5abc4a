package inferno.sim.path;

import inferno.data2.ANode;
import inferno.data2.DoorDir;
import inferno.data2.Mesh;
import inferno.data2.TriPoint;
import inferno.data2.WingedEdge;

import java.util.function.Predicate;

/**
 * Seeks a point on an exit, which leads out of the mesh. The point is already on a part of the
 * exit that the occupant's radius can use, so mesh and radius are not needed to place it.
 */
public class ExitSeek extends WaypointSeek {
	static final long serialVersionUID = 1L;

	public ExitSeek(Mesh mesh, ANode exit, TriPoint tp, double radius, Predicate<WingedEdge> edgeFilter) {
		super(tp, edgeFilter, exit);
	}

	@Override
	protected DoorDir getDoorDir() {
		return door.getDoorEdges().get(0).getExitDir();
	}
}
