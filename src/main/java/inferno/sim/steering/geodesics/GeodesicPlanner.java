/*
 * Finds a path over the mesh best-first, ordering search nodes by f: the string-pulled length from
 * the start through the edges crossed so far, plus the goal's minimum distance from where that
 * line ends. Each Node holds its own copy of the crossed edges and serves as the path history
 * through its parent chain. An edge is expanded only from the first node that reaches it. Once a
 * node reaches the goal, the edges are string-pulled again to the goal itself. If the queue
 * empties first, every refusal seen along the way is returned as a set of failure bits.
 */
package inferno.sim.steering.geodesics;

import inferno.data2.ANode;
import inferno.data2.Mesh;
import inferno.data2.SplitEdge;
import inferno.data2.Tri;
import inferno.data2.TriEdge;
import inferno.data2.TriPoint;
import inferno.data2.Vertex;
import inferno.data2.WingedEdge;
import inferno.sim.path.AStar;
import inferno.sim.path.IPathHistory;
import inferno.sim.path.PathChange;
import inferno.sim.path.PathGen;
import inferno.sim.path.StringPull;
import inferno.util.IdSet;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.Predicate;

import javax.vecmath.Point3d;

import thunderheadeng.util.Predicates;

/**
 * Searches the mesh by geodesic distance: each step costs the length of the taut line from the
 * start to the nearest usable point of the edge crossed, plus the straight distance on to the
 * goal. It keeps AStar's rules: the filter, the body radius, the abort distance and the failure
 * codes.
 */
public class GeodesicPlanner {
	private final Mesh d_mesh;

	public GeodesicPlanner(Mesh mesh) {
		d_mesh = mesh;
	}

	private static class Node implements IPathHistory, Comparable<Node> {
		final Node parent;
		final Tri tri;
		final WingedEdge edge;
		final List<TriEdge> edges;
		final double f;
		final int id;
		/** As AStar's: once a transport door leads into a transport node, that node's doors are refused. */
		final Predicate<PathGen.SearchConnection> edgeFilter;

		Node(Node parent, Tri tri, WingedEdge edge, List<TriEdge> edges, double f, int id) {
			this.parent = parent;
			this.tri = tri;
			this.edge = edge;
			this.edges = edges;
			this.f = f;
			this.id = id;
			// A node entering a transport node through a transport door gets a filter refusing
			// that node's doors; any other node takes its parent's filter, and the root accepts
			// everything.
			this.edgeFilter = tri != null && tri.node != null && tri.node.isTransportNode() && edge != null && edge.isTransportDoor()
					? AStar.rejectAllConnectedDoors(tri.node) : parent != null ? parent.edgeFilter : Predicates.alwaysTrue();
		}

		@Override
		public boolean isVisited(ANode room) {
			// The walk begins at the parent, so the node's own room is not counted as visited.
			for (Node node = parent; node != null; node = node.parent) {
				if (node.tri != null && node.tri.node == room) {
					return true;
				}
			}
			return false;
		}

		@Override
		public int compareTo(Node o) {
			int r = Double.compare(f, o.f);
			// Ties in f go to the lower id, so equal-cost nodes leave the queue in the order they
			// were made.
			return r != 0 ? r : Integer.compare(id, o.id);
		}
	}

	public PathGen.IPathResult getPath(Tri startTri, WingedEdge startEdge, Vertex startVertex, Point3d startPt,
			PathGen.IPathGoal goal, double radius, double abortDist, Predicate<PathChange> pathFilter) {
		if (startTri == null) return new PathGen.PathFailure(PathGen.IPathResult.TOO_FAR);
		SplitEdge[] sedges = d_mesh.getShortenedEdges(radius);
		double minStartDist = goal.getMinDistance(sedges, startPt);
		// An infinite distance is reported as too narrow before the abort distance is checked.
		if (Double.isInfinite(minStartDist)) return new PathGen.PathFailure(PathGen.IPathResult.PATH_TOO_NARROW);
		if (minStartDist > abortDist) return new PathGen.PathFailure(PathGen.IPathResult.TOO_FAR);

		TriPoint start = new TriPoint(startTri, startPt);
		PriorityQueue<Node> open = new PriorityQueue<>();
		Set<WingedEdge> closed = new IdSet<>();
		PathChange pc = new PathChange();
		int failures = 0;
		int nodeid = 0;
		// If the filter refuses the start tri, nothing is queued and the result is a failure with
		// no bits set.
		if (pathFilter.test(pc.set(startTri, null))) {
			open.add(new Node(null, startTri, null, new ArrayList<>(), minStartDist, nodeid++));
		}
		while (!open.isEmpty()) {
			Node node = open.poll();
			// The goal test comes before the closed check, so a node whose edge is already closed
			// can still end the search.
			PathGen.GoalDest reached = goal.testReached(pc.set(node.tri, node.edge, node));
			if (reached != null) {
				return getPath(node, reached, start, goal, radius);
			}
			// Nodes with a null tri can only reach the goal and are never expanded. The start node
			// has no edge and is never closed.
			if (node.tri == null || (node.edge != null && !closed.add(node.edge))) continue;

			for (PathGen.SearchConnection connection : node.tri.searchConnections) {
				WingedEdge edge = connection.eu.wedge;
				if (!node.edgeFilter.test(connection) || edge == node.edge || closed.contains(edge)) continue;
				if (edge.isBoundary()) {
					failures |= PathGen.IPathResult.BOUNDARY;
					continue;
				}
				SplitEdge sedge = sedges[edge.id];
				if (sedge != null && !sedge.isTravellable()) {
					failures |= PathGen.IPathResult.PATH_TOO_NARROW;
					continue;
				}
				Tri adjTri = connection.tri;
				if (!pathFilter.test(pc.set(adjTri, edge, node))) {
					// When only the tri is refused, the edge may still be crossed with a null tri,
					// giving a node that can reach the goal but not search on.
					if (adjTri != null && pathFilter.test(pc.set(null, edge, node))) {
						adjTri = null;
					} else {
						failures |= PathGen.IPathResult.EDGE_FILTERED;
						continue;
					}
				}
				List<TriEdge> edges = new ArrayList<>(node.edges);
				edges.add(new TriEdge(adjTri, edge));
				// Pulls the line to this edge as its goal; an edge the line cannot use is skipped
				// without a failure bit.
				List<TriPoint> pts = StringPull.stringPullFixedStartPoint(d_mesh, edges, new PathGen.GoalDest(edge), start,
						new PathGen.EdgeGoal(edge), radius);
				if (pts == null) continue;
				// For example, a pulled length of 4.0 plus a goal distance of 3.0 gives f = 7.0,
				// which an abort distance of 6.0 drops.
				double f = PathGen.getPathLength(pts) + goal.getMinDistance(sedges, pts.get(pts.size() - 1).p);
				if (f > abortDist) continue;
				open.add(new Node(node, adjTri, edge, edges, f, nodeid++));
			}
		}
		return new PathGen.PathFailure(failures);
	}

	/** The string-pulled points of the node's edges; a tri dropped by the filter is restored. */
	private PathGen.IPathResult getPath(Node node, PathGen.GoalDest reached, TriPoint start, PathGen.IPathGoal goal, double radius) {
		List<TriEdge> edges = node.edges;
		// The tri dropped by the filter is put back as the tri across the edge from the parent's
		// tri, unless the edge is an exit.
		if (node.tri == null && !node.edge.isExit()) {
			Tri triBefore = node.parent.tri;
			edges = new ArrayList<>(edges);
			edges.set(edges.size() - 1, new TriEdge(node.edge.getAdjTri(triBefore), node.edge));
		}
		List<TriPoint> pts = StringPull.stringPullFixedStartPoint(d_mesh, edges, reached, start, goal, radius);
		if (pts == null) {
			// A pull that fails at this point is reported as a boundary failure.
			return new PathGen.PathFailure(PathGen.IPathResult.BOUNDARY);
		}
		return new PathGen.PathSuccess(pts, edges);
	}
}
