package inferno.data2;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * A node of the egress graph: a room, which tris name as theirs, or a door or exit made of
 * edges.
 */
public class ANode implements Serializable {
	static final long serialVersionUID = 1L;

	public final String name;
	private final boolean d_exit;
	private final boolean d_transport;
	private final List<WingedEdge> d_doorEdges;

	/** A room; a transport room (a lift, say) is left only by doors into other rooms. */
	public ANode(String name, boolean transport) {
		this.name = name;
		d_exit = false;
		d_transport = transport;
		d_doorEdges = Collections.emptyList();
	}

	/** A door, or an exit that leads out of the mesh, on the given edges. */
	public ANode(String name, boolean exit, List<WingedEdge> edges) {
		this.name = name;
		d_exit = exit;
		d_transport = false;
		d_doorEdges = List.copyOf(edges);
		for (WingedEdge edge : edges) {
			edge.door = this;
		}
	}

	public List<WingedEdge> getDoorEdges() {
		return d_doorEdges;
	}

	public boolean isExitDoor() {
		return d_exit;
	}

	public boolean isTransportNode() {
		return d_transport;
	}

	@Override
	public String toString() {
		return name;
	}
}
