package inferno.data2;

import java.io.Serializable;

/**
 * A crossed edge and the tri it leads into.
 */
public class TriEdge implements Serializable {
	static final long serialVersionUID = 1L;

	public final Tri tri;
	public final WingedEdge edge;

	public TriEdge(Tri tri, WingedEdge edge) {
		this.tri = tri;
		this.edge = edge;
	}
}
