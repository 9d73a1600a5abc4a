package inferno.data2;

import inferno.util.IdSet;

import java.io.Serializable;

/**
 * An edge of the navigation mesh with the one or two tris beside it; the edge of a door or exit
 * names its door node.
 */
public class WingedEdge implements IdSet.Element, Serializable {
	static final long serialVersionUID = 1L;

	public final int id;
	public final Edge base;
	public Tri t1;
	public Tri t2;
	ANode door;

	public WingedEdge(int id, Edge base) {
		this.id = id;
		this.base = base;
	}

	@Override
	public int getId() {
		return id;
	}

	/** A wall: only one tri and not an exit. */
	public boolean isBoundary() {
		return (t1 == null || t2 == null) && !isExit();
	}

	public boolean isDoor() {
		return door != null;
	}

	public boolean isExit() {
		return door != null && door.isExitDoor();
	}

	/** A door into or out of a transport node. */
	public boolean isTransportDoor() {
		return door != null && ((t1 != null && t1.node != null && t1.node.isTransportNode())
				|| (t2 != null && t2.node != null && t2.node.isTransportNode()));
	}

	public ANode getDoorNode() {
		return door;
	}

	/** Whether a tri beside the edge lies in the node. */
	public boolean isAdjacent(ANode node) {
		return (t1 != null && t1.node == node) || (t2 != null && t2.node == node);
	}

	/** The tri on the other side from the given one. */
	public Tri getAdjTri(Tri tri) {
		return tri == t1 ? t2 : t1;
	}

	/** The direction of a crossing that enters the given tri. */
	public DoorDir getDir(Tri tri) {
		return tri == t2 ? DoorDir.POSITIVE : DoorDir.NEGATIVE;
	}

	/** The tri that a crossing in the direction enters. */
	public Tri getDestTri(DoorDir dir) {
		return dir == DoorDir.POSITIVE ? t2 : t1;
	}

	/** The direction that leaves the mesh through this exit. */
	public DoorDir getExitDir() {
		return t2 == null ? DoorDir.POSITIVE : DoorDir.NEGATIVE;
	}

	@Override
	public String toString() {
		return "Edge " + id;
	}
}
