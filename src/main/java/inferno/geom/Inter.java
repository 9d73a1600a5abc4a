package inferno.geom;

import inferno.data2.TriPoint;
import inferno.data2.WingedEdge;

import thunderheadeng.geometry.Inter3D;

/**
 * Where points meet the mesh.
 */
public class Inter {
	private static final double EPS_SQ = 1e-18;

	/** The edge of its tri that the point lies on, or null. */
	public static WingedEdge getEdgeForTriPoint(TriPoint tp) {
		if (tp.tri == null) {
			return null;
		}
		for (WingedEdge edge : tp.tri.edges) {
			if (Inter3D.distSqToNearestPtOnLineSeg(edge.base.n1.p, edge.base.n2.p, tp.p) < EPS_SQ) {
				return edge;
			}
		}
		return null;
	}
}
