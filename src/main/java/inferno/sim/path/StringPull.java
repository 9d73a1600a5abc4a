package inferno.sim.path;

import inferno.data2.Mesh;
import inferno.data2.SplitEdge;
import inferno.data2.Tri;
import inferno.data2.TriEdge;
import inferno.data2.TriPoint;
import inferno.data2.WingedEdge;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.Inter3D;
import thunderheadeng.util.Pair;

/**
 * Turns the edges a search crossed into the taut, shortest line through their usable parts.
 */
public class StringPull {
	private static final double EPS = 1e-9;
	private static final int MAX_END_REFINES = 8;

	/**
	 * The shortest path from the start through the usable ranges of the crossed edges to the goal,
	 * or null when an edge has no usable range or the goal gives no point. When the last edge is
	 * the goal edge reached, the path ends on it where the line from the last bend meets it
	 * nearest.
	 */
	public static List<TriPoint> stringPullFixedStartPoint(Mesh mesh, List<TriEdge> edges, PathGen.GoalDest goalReached,
			TriPoint start, PathGen.IPathGoal goal, double radius) {
		SplitEdge[] sedges = mesh.getShortenedEdges(radius);
		int n = edges.size();
		if (goalReached != null && goalReached.edge != null && n > 0 && edges.get(n - 1).edge == goalReached.edge) {
			n--;
		}
		Point3d[][] portals = new Point3d[n][];
		Tri[] tris = new Tri[n];
		Tri from = start.tri;
		for (int i = 0; i < n; i++) {
			TriEdge te = edges.get(i);
			SplitEdge sedge = sedges[te.edge.id];
			if (sedge != null && !sedge.isTravellable()) {
				return null;
			}
			Point3d a = te.edge.base.get(sedge == null ? 0 : sedge.splits[0]);
			Point3d b = te.edge.base.get(sedge == null ? 1 : sedge.splits[1]);
			Point3d c = from.centroid();
			Point3d m = new Point3d();
			m.interpolate(a, b, 0.5);
			// Seen from the tri being left, the first point is the portal's left end.
			portals[i] = Mesh.cross(c, m, a) > 0 ? new Point3d[] { a, b } : new Point3d[] { b, a };
			tris[i] = from;
			if (te.tri != null) {
				from = te.tri;
			}
		}
		TriPoint end = goal.project(goalReached, sedges, start.p);
		if (end == null) {
			return null;
		}
		List<TriPoint> pts = funnel(start, portals, tris, end);
		for (int i = 0; i < MAX_END_REFINES; i++) {
			TriPoint next = goal.project(goalReached, sedges, pts.get(Math.max(0, pts.size() - 2)).p);
			if (next == null || next.p.distance(end.p) < EPS) {
				break;
			}
			end = next;
			pts = funnel(start, portals, tris, end);
		}
		return pts;
	}

	/** The funnel walk: the apex moves to a portal end whenever the two sides cross. */
	private static List<TriPoint> funnel(TriPoint start, Point3d[][] portals, Tri[] tris, TriPoint end) {
		List<TriPoint> pts = new ArrayList<>();
		pts.add(start);
		int n = portals.length;
		Point3d apex = start.p, left = start.p, right = start.p;
		int leftIx = -1, rightIx = -1;
		for (int i = 0; i <= n; i++) {
			Point3d l = i < n ? portals[i][0] : end.p;
			Point3d r = i < n ? portals[i][1] : end.p;
			if (Mesh.cross(apex, right, r) >= 0) {
				if (same(apex, right) || Mesh.cross(apex, left, r) < 0) {
					right = r;
					rightIx = i;
				} else {
					pts.add(leftIx < n ? new TriPoint(tris[leftIx], left) : end);
					apex = right = left;
					i = rightIx = leftIx;
					continue;
				}
			}
			if (Mesh.cross(apex, left, l) <= 0) {
				if (same(apex, left) || Mesh.cross(apex, right, l) > 0) {
					left = l;
					leftIx = i;
				} else {
					pts.add(rightIx < n ? new TriPoint(tris[rightIx], right) : end);
					apex = left = right;
					i = leftIx = rightIx;
					continue;
				}
			}
		}
		if (!same(pts.get(pts.size() - 1).p, end.p)) {
			pts.add(end);
		}
		return pts;
	}

	private static boolean same(Point3d a, Point3d b) {
		return a.distanceSquared(b) < EPS * EPS;
	}

	/**
	 * Whether the segment from-to misses the usable range of the edge, with the usable end to bend
	 * round; false with the point where it crosses that range. Where the segment stops short of
	 * the edge's line, the end is the one that makes from, end, to shorter. st gets s along the
	 * segment and t along the edge (s is NaN for parallel lines).
	 */
	public static Pair<Boolean, Point3d> classifySPEdge(Point3d from, Point3d to, WingedEdge edge, SplitEdge[] sedges, double[] st) {
		double[] meet = Mesh.intersect(from, to, edge);
		double s = meet != null ? meet[0] : Double.NaN;
		double t = meet != null ? meet[1] : Inter3D.nearestTOnLineSeg(edge.base.n1.p, edge.base.n2.p, to);
		st[0] = s;
		st[1] = t;
		SplitEdge sedge = sedges[edge.id];
		double usable = Math.max(0, Math.min(1, t));
		if (sedge != null) {
			usable = sedge.findClosest(usable);
		}
		boolean crossesLine = s >= -EPS && s <= 1 + EPS;
		if (crossesLine && Math.abs(usable - t) < EPS) {
			return new Pair<>(false, edge.base.get(usable));
		}
		if (!crossesLine) {
			double best = Double.MAX_VALUE;
			for (double end : sedge != null ? sedge.splits : new double[] { 0, 1 }) {
				Point3d p = edge.base.get(end);
				double len = from.distance(p) + p.distance(to);
				if (len < best) {
					best = len;
					usable = end;
				}
			}
		}
		return new Pair<>(true, edge.base.get(usable));
	}
}
