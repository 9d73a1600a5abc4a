package inferno.data2;

import inferno.sim.path.PathGen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.Inter3D;

/**
 * The navigation mesh: triangles over the walkable floor. Edges with one tri are walls, unless
 * they belong to an exit; the caller names rooms on tris and doors or exits on edges.
 */
public class Mesh implements Serializable {
	static final long serialVersionUID = 1L;

	private static final double EPS = 1e-9;

	public final List<Vertex> vertices = new ArrayList<>();
	public final List<Tri> tris = new ArrayList<>();
	/** Indexed by edge id. */
	public final List<WingedEdge> edges = new ArrayList<>();
	private final Map<Long, WingedEdge> d_edgeByVertices = new HashMap<>();

	/**
	 * @param points x, y, z of each vertex
	 * @param triangles three vertex indexes per tri; tris that share two vertices share an edge
	 */
	public Mesh(double[][] points, int[][] triangles) {
		for (double[] p : points) {
			vertices.add(new Vertex(vertices.size(), new Point3d(p[0], p[1], p[2])));
		}
		for (int[] t : triangles) {
			Tri tri = new Tri(tris.size(), vertices.get(t[0]), vertices.get(t[1]), vertices.get(t[2]));
			tris.add(tri);
			for (int i = 0; i < 3; i++) {
				WingedEdge edge = getEdge(t[i], t[(i + 1) % 3]);
				if (edge == null) {
					edge = new WingedEdge(edges.size(), new Edge(tri.vertices[i], tri.vertices[(i + 1) % 3]));
					edges.add(edge);
					d_edgeByVertices.put(key(t[i], t[(i + 1) % 3]), edge);
					edge.t1 = tri;
				} else {
					edge.t2 = tri;
				}
				tri.edges[i] = edge;
			}
		}
		for (Tri tri : tris) {
			for (int i = 0; i < 3; i++) {
				WingedEdge edge = tri.edges[i];
				tri.searchConnections[i] = new PathGen.SearchConnection(new WingedEdgeUse(edge), edge.getAdjTri(tri), false);
			}
		}
	}

	private static long key(int v1, int v2) {
		return ((long) Math.min(v1, v2) << 32) | Math.max(v1, v2);
	}

	/** The edge between two vertices, or null. */
	public WingedEdge getEdge(int v1, int v2) {
		return d_edgeByVertices.get(key(v1, v2));
	}

	/** The tri that holds the point, seen from above, or null. */
	public Tri getTri(Point3d p) {
		for (Tri tri : tris) {
			if (tri.contains(p)) {
				return tri;
			}
		}
		return null;
	}

	/** Twice the signed area of a, b, c seen from above: positive when c is left of a to b. */
	public static double cross(Point3d a, Point3d b, Point3d c) {
		return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
	}

	/**
	 * Per edge id: null where a body of the radius can use the whole edge, else the usable range,
	 * with the radius cut from each end at a wall; none where the edge is too narrow.
	 */
	public SplitEdge[] getShortenedEdges(double radius) {
		SplitEdge[] sedges = new SplitEdge[edges.size()];
		if (radius <= 0) {
			return sedges;
		}
		Set<Vertex> wallVertices = new HashSet<>();
		for (WingedEdge edge : edges) {
			if (edge.isBoundary()) {
				wallVertices.add(edge.base.n1);
				wallVertices.add(edge.base.n2);
			}
		}
		for (WingedEdge edge : edges) {
			double len = edge.base.length();
			double t1 = wallVertices.contains(edge.base.n1) ? radius / len : 0;
			double t2 = wallVertices.contains(edge.base.n2) ? 1 - radius / len : 1;
			if (t1 > 0 || t2 < 1) {
				sedges[edge.id] = new SplitEdge(edge, t1 < t2 ? new double[] { t1, t2 } : new double[0]);
			}
		}
		return sedges;
	}

	/**
	 * The edges that a start on an edge or a vertex touches, each with a tri beside it; none for a
	 * start inside a tri.
	 */
	public static TriEdge[] getTouchingEdges(Tri tri, WingedEdge edge, Vertex vertex, Point3d pt) {
		List<TriEdge> touching = new ArrayList<>();
		if (vertex != null) {
			List<Tri> around = new ArrayList<>(Collections.singleton(tri));
			for (int i = 0; i < around.size(); i++) {
				for (WingedEdge e : around.get(i).edges) {
					if (e.base.n1 == vertex || e.base.n2 == vertex) {
						touching.add(new TriEdge(around.get(i), e));
						Tri beyond = e.getAdjTri(around.get(i));
						if (beyond != null && !around.contains(beyond)) {
							around.add(beyond);
						}
					}
				}
			}
		} else if (edge != null) {
			for (Tri t : new Tri[] { edge.t1, edge.t2 }) {
				if (t != null) {
					touching.add(new TriEdge(t, edge));
				}
			}
		}
		return touching.toArray(new TriEdge[0]);
	}

	/**
	 * Whether the straight walk from one point to the other crosses a wall, an edge the filter
	 * refuses or, for a width above 0, an edge too narrow for it.
	 */
	public boolean isPathObstructed(TriPoint from, TriPoint to, double width, Predicate<WingedEdge> filter) {
		SplitEdge[] sedges = getShortenedEdges(width / 2);
		Tri tri = from.tri;
		WingedEdge entered = null;
		for (int steps = 0; steps <= tris.size(); steps++) {
			if (tri == to.tri || tri.contains(to.p)) {
				return false;
			}
			WingedEdge exit = null;
			double[] st = null;
			for (WingedEdge edge : tri.edges) {
				double[] edgeSt = crossing(from.p, to.p, edge);
				if (edge != entered && edgeSt != null && (exit == null || edgeSt[0] > st[0])) {
					exit = edge;
					st = edgeSt;
				}
			}
			if (exit == null) {
				return false;
			}
			SplitEdge sedge = sedges[exit.id];
			if (exit.isBoundary() || exit.isExit() || !filter.test(exit)
					|| (sedge != null && !(Math.abs(sedge.findClosest(st[1]) - st[1]) <= EPS))) {
				return true;
			}
			tri = exit.getAdjTri(tri);
			entered = exit;
		}
		return true;
	}

	/** s along from-to and t along the edge where the two meet, or null where they do not. */
	private static double[] crossing(Point3d from, Point3d to, WingedEdge edge) {
		double[] st = intersect(from, to, edge);
		return st != null && st[0] >= -EPS && st[0] <= 1 + EPS && st[1] >= -EPS && st[1] <= 1 + EPS ? st : null;
	}

	/**
	 * Where the line through from and to meets the edge's line, seen from above: s along from-to
	 * and t along the edge, either possibly outside 0 to 1; null for parallel lines.
	 */
	public static double[] intersect(Point3d from, Point3d to, WingedEdge edge) {
		Point3d a = edge.base.n1.p;
		Point3d b = edge.base.n2.p;
		double dx = to.x - from.x, dy = to.y - from.y, ex = b.x - a.x, ey = b.y - a.y;
		double den = dx * ey - dy * ex;
		if (Math.abs(den) < 1e-15) {
			return null;
		}
		double wx = a.x - from.x, wy = a.y - from.y;
		return new double[] { (wx * ey - wy * ex) / den, (wx * dy - wy * dx) / den };
	}

	/** One end of a usable stretch of a door. */
	public static class DoorSegmentEndpoint implements Serializable {
		static final long serialVersionUID = 1L;

		public final WingedEdge edge;
		public final Point3d p;

		public DoorSegmentEndpoint(WingedEdge edge, Point3d p) {
			this.edge = edge;
			this.p = p;
		}
	}

	/**
	 * The two ends of the stretch of the door's edges that a body of the radius can cross nearest
	 * pt, or null when there is none.
	 */
	public DoorSegmentEndpoint[] getNearestTraversableDoorSegment(double radius, ANode door, WingedEdge edge, Point3d pt) {
		SplitEdge[] sedges = getShortenedEdges(radius);
		DoorSegmentEndpoint[] best = null;
		double bestDist = Double.POSITIVE_INFINITY;
		for (WingedEdge e : door.getDoorEdges()) {
			double[] ranges = sedges[e.id] == null ? new double[] { 0, 1 } : sedges[e.id].splits;
			for (int i = 0; i < ranges.length; i += 2) {
				Point3d a = e.base.get(ranges[i]);
				Point3d b = e.base.get(ranges[i + 1]);
				double dist = Inter3D.distSqToNearestPtOnLineSeg(a, b, pt);
				if (dist < bestDist || (dist == bestDist && e == edge)) {
					bestDist = dist;
					best = new DoorSegmentEndpoint[] { new DoorSegmentEndpoint(e, a), new DoorSegmentEndpoint(e, b) };
				}
			}
		}
		return best;
	}
}
