package inferno.data2;

import java.io.Serializable;

/**
 * A tri's use of one of its edges.
 */
public class WingedEdgeUse implements Serializable {
	static final long serialVersionUID = 1L;

	public final WingedEdge wedge;

	public WingedEdgeUse(WingedEdge wedge) {
		this.wedge = wedge;
	}
}
