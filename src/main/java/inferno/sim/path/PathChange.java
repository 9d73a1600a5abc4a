package inferno.sim.path;

import inferno.data2.Tri;
import inferno.data2.WingedEdge;

/**
 * One step a search tries: crossing an edge into a tri (either may be null), with the path that
 * led there.
 */
public class PathChange {
	public Tri tri;
	public WingedEdge edge;
	public IPathHistory history;

	public PathChange() {
	}

	public PathChange(Tri tri, WingedEdge edge) {
		set(tri, edge);
	}

	public PathChange(Tri tri, WingedEdge edge, IPathHistory history) {
		set(tri, edge, history);
	}

	public PathChange set(Tri tri, WingedEdge edge) {
		return set(tri, edge, null);
	}

	public PathChange set(Tri tri, WingedEdge edge, IPathHistory history) {
		this.tri = tri;
		this.edge = edge;
		this.history = history;
		return this;
	}
}
