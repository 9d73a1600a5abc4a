/*
 * Plans paths across a triangle navigation mesh and turns the results into seek lists that agents
 * follow. getPath dispatches through GeneratorType, either to an A* search, whose node chain is
 * string-pulled into a PathSuccess, or to a GeodesicPlanner. Goals implement IPathGoal: EdgeGoal
 * and MultiEdgeGoal aim at one or more mesh edges, usually door edges, and PointGoal aims at a
 * TriPoint. Goal queries take an array of SplitEdge indexed by edge id, where a null entry means
 * the edge is not shortened and is fully travellable. prunePoints and getPrunedPath later drop
 * collinear and duplicate seek points from a built path.
 */
package inferno.sim.path;

import inferno.data2.ANode;
import inferno.data2.DoorDir;
import inferno.data2.Mesh;
import inferno.data2.SplitEdge;
import inferno.data2.Tri;
import inferno.data2.TriEdge;
import inferno.data2.TriPoint;
import inferno.data2.Vertex;
import inferno.data2.WingedEdge;
import inferno.data2.WingedEdgeUse;
import inferno.geom.Inter;
import inferno.sim.KB;
import inferno.sim.OccAgent;
import inferno.sim.path.AStar.AStarSampled;
import inferno.sim.path.AStar.AStarSuccess;
import inferno.sim.path.AStar.DebugInfo;
import inferno.sim.path.AStar.IAStar;
import inferno.sim.path.AStar.MTSearchNode;
import inferno.sim.steering.ITpSource;
import inferno.sim.steering.ITpSource.AgentTpSource;
import inferno.sim.steering.ITpSource.ConstTpSource;
import inferno.sim.steering.geodesics.GeodesicPlanner;
import inferno.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector2d;

import thunderheadeng.geometry.Inter2D;
import thunderheadeng.geometry.Inter3D;
import thunderheadeng.geometry.Util2D;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.util.LinkedIdentityHashSet;
import thunderheadeng.util.Pair;
import thunderheadeng.util.theUtil;

public class PathGen implements Serializable {
	static final long serialVersionUID = 1L;

	/**
	 * Mutable and read on every call to the short getPath overload, so assigning it changes which
	 * planner that overload uses.
	 */
	public static GeneratorType DEFAULT_GEN_TYPE = GeneratorType.ASTAR;

	private static final boolean DEBUG_PRINT = false;

	private PathGen() {
	}

	private static Point2d p2d(IPathSeek seek) {
		TriPoint tp = seek.getSeekPt();
		return new Point2d(tp.p.x, tp.p.y);
	}

	/**
	 * Returns the index of the next point worth keeping after fromIx, or -1 for an empty path.
	 * Points that lie on the ray from fromIx through the first distinct point, and move forward
	 * along it, are skipped. For example, with (0,0),(1,0),(2,0),(2,1) from index 0, index 2 has
	 * t=2 on the line but index 3 is 1 unit off it, so 2 is returned. When pruneDoors is false,
	 * any door point ends the scan and is itself returned.
	 */
	public static int prunePoints(KB kb, IPath path, int fromIx, boolean pruneDoors) {
		int ptCount = path.getNumPoints(false);
		if (ptCount == 0) {
			return -1;
		}
		// Looking for a set of points: The current point (fromPt) followed
		// by zero or more points on the same straight line, followed by
		// some third point (nextPt).

		if (fromIx >= ptCount -2) {
			return ptCount -1;
		}

		IPathSeek seek = path.pointAt(fromIx);
		Point2d from = p2d(seek);
		WingedEdge e = Inter.getEdgeForTriPoint(seek.getSeekPt());
		// Records whether the start point sits on a transport door, which controls whether
		// duplicate points may be skipped below.
		boolean fromTransportDoor = e != null && e.isTransportDoor();

		// Advance forward over any (nearly) equal points.
		// Note that we also need to stop on transport doors to ensure that
		// the door seek is generated properly.
		int nextIx = fromIx + 1;
		while (nextIx < ptCount) {
			IPathSeek currSeek = path.pointAt(nextIx);
			Point2d curr = p2d(currSeek);
			// epsilonEquals compares each coordinate against 1e-12, so only practically identical
			// points count as duplicates.
			if (!from.epsilonEquals(curr, 1e-12)) {
				break;
			}
			if (fromTransportDoor) {
				// Check if nextPt is a transport door point -- if so don't
				// advance past it.
				WingedEdge edge = Inter.getEdgeForTriPoint(currSeek.getSeekPt());
				if (edge != null && edge.isTransportDoor()) {
					break;
				}
			}
			++nextIx;
		}
		//If only the last point is left, we can just skip to it...
		if (nextIx == ptCount -1) {
			return nextIx;
		} else if (nextIx >= ptCount) {
			//If everything was a duplicate.
			return ptCount -1;
		}
		Point2d next = p2d(path.pointAt(nextIx));
		Vector2d dir = Util2D.vector(from, next);

		// t is measured along dir, which spans from to next, so next lies at t=1 and later points
		// must not fall behind it.
		double prevt = 1.0; //Since nextPt is at t=1.

		int startIx;
		// With pruneDoors the first distinct point is accepted without a door check; otherwise it
		// is checked too, so a door at nextIx is returned as is.
		if (pruneDoors) {
			startIx = nextIx+1;
		} else {
			startIx = nextIx;
		}

		for (int ix=startIx; ix < ptCount; ++ix) {
			IPathSeek currSeek = path.pointAt(ix);
			if (!pruneDoors) {
				WingedEdge edge = Inter.getEdgeForTriPoint(currSeek.getSeekPt());
				if (edge != null && edge.isDoor()) {
					//Can't remove any points beyond it on this line; skip to
					//the door edge point so that we can keep it
					// as-is.
					return ix;
				}
			}
			Point2d curr = p2d(currSeek);
			double t = Inter2D.nearestTOnLine(from, dir, curr);
			// A point is rejected if it lies backward by more than 1e-9 in t, or more than 1e-6
			// from the line (squared distance above 1e-12); the previous point then ends the
			// straight run.
			if (theUtil.lt(t, prevt, 1e-9) || curr.distanceSquared(Util2D.linePoint(from, dir, t)) > 1e-12) {
				// The last point we reached was not a good point to keep --
				// use the one previous to it.
				return ix - 1;
			}
			prevt = t;
		}
		return ptCount - 1;
	}

	/**
	 * Builds a new Path from the first point plus each index returned by prunePoints, keeping the
	 * original debug info. Returns null for an empty path or when fewer than two points remain,
	 * such as a one-point input.
	 */
	public static IPath getPrunedPath(KB kb, IPath path, boolean pruneDoors) {
		int ptCount = path.getNumPoints(false);
		if (ptCount == 0) {
			return null;
		}
		ArrayList<IPathSeek> newPath = new ArrayList<>();
		newPath.add(path.pointAt(0));

		int fromix = 0;
		// prunePoints always returns an index past fromix here, so the loop moves forward on every
		// pass and stops once the last index is reached.
		while (fromix < ptCount -1) {
			int nextix = prunePoints(kb, path, fromix, pruneDoors);
			if (nextix != fromix) {
				//We have something to prune...
				newPath.add(path.pointAt(nextix));
				//(Otherwise, nothing to prune.)
			}
			//Either way, advance
			fromix = nextix;
		}
		if (newPath.size() < 2) {
			return null;
		}
		return new Path(newPath, path.getDebugInfo());
	}

	/**
	 * An empty array falls through to MultiEdgeGoal, which then holds an empty edge set.
	 */
	public static IEdgeGoal newEdgeGoal(WingedEdge... edges) {
		// If there's only one, create the more efficient single-edge.
		return edges.length == 1 ? new EdgeGoal(edges[0]) : new MultiEdgeGoal(edges);
	}

	public static IEdgeGoal newEdgeGoal(Collection<WingedEdge> edges) {
		// If there's only one, create the more efficient single-edge.
		return edges.size() == 1 ? new EdgeGoal(edges.iterator().next())
				: new MultiEdgeGoal(edges);
	}

	/**
	 * Creates a {@link IPathGoal} to go to any one of the provided door nodes.
	 */
	public static IEdgeGoal newDoorGoal(Collection<ANode> doors) {
		// Combine all the door edges...
		Collection<WingedEdge> edges = theUtil.flatMap(doors, d -> d.getDoorEdges());
		return newEdgeGoal(edges);
	}

	/**
	 * Creates a {@link IPathGoal} to go to the specified door node. Since doors
	 * can consist of multiple edges, we require that it be somewhere on any
	 * edges of the door.
	 */
	public static IEdgeGoal newDoorGoal(ANode door) {
		return newEdgeGoal(door.getDoorEdges());
	}

	/**
	 * Picks the side of endEdge that a path reaches: exits report their fixed exit side; otherwise
	 * the last occurrence of endEdge in pathEdges is located. From the tri stored with the entry
	 * before it, getAdjTri crosses endEdge and getDir names the side of the resulting tri; if
	 * endEdge is the first entry its own tri is used. An empty list or a missing edge yields
	 * POSITIVE.
	 */
	public static DoorDir getInferredEdgeDir(List<TriEdge> pathEdges, WingedEdge endEdge) {
		if (endEdge.isExit()) {
			//Obviously we don't know what we'll hit here, but we know we're
			//guaranteed to end up on it's destination side, if it's an exit.
			return endEdge.getExitDir();
		}
		if (pathEdges.isEmpty()) {
			return DoorDir.POSITIVE; //Doesn't really matter
		}
		// Figure out which side of the door we will approach from. We do this
		// by finding the last edge that we pass through this edge, and using
		// the destination tri to determine the approach side.
		for (int i = pathEdges.size() - 1; i >= 0; --i) {
			TriEdge pathEdge = pathEdges.get(i);
			if (pathEdge.edge == endEdge) {

				// Use dest of prior edge, if not first.
				if (i > 0) {
					TriEdge prevEdge = pathEdges.get(i - 1);
					return endEdge.getDir(endEdge.getAdjTri(prevEdge.tri));
				} else {
					return endEdge.getDir(pathEdge.tri);
				}
			}
		}
		assert false : "doorEdge needs to be in pathEdges";
		return DoorDir.POSITIVE;
	}

	private static Point3d getWalkablePointOnEdge(SplitEdge[] shortenedEdges, WingedEdge edge,
			Point3d p) {
	    // shortenedEdges is indexed by edge id, so it must be at least as long as the largest edge
	    // id in use.
	    SplitEdge sedge = shortenedEdges[edge.id];
	    if (sedge == null) {
	        //The edge isn't shortened
	        return p;
	    }
	    // May return null; callers treat that as no walkable point on the edge.
	    return sedge.findClosest(p);
	}

    private static boolean isTravellable(SplitEdge[] sedges, WingedEdge edge) {
        SplitEdge sedge = sedges[edge.id];
        // An edge with no SplitEdge entry is treated as fully travellable.
        return sedge == null || sedge.isTravellable();
    }

	public static IPathResult getPath(Mesh navMesh, Tri startTri, WingedEdge startEdge, Vertex startVertex,
			Point3d startPt, IPathGoal goal, double radius, double abortDist,
			Predicate<PathChange> pathFilter, Consumer<DebugInfo> dbgInfo) {
		return getPath(navMesh, startTri, startEdge, startVertex, startPt, goal, radius, abortDist,
				pathFilter, dbgInfo, DEFAULT_GEN_TYPE);
	}

    public static IPathResult getPath(Mesh navMesh, Tri startTri, WingedEdge startEdge, Vertex startVertex,
            Point3d startPt, IPathGoal goal, double radius, double abortDist,
            Predicate<PathChange> pathFilter, Consumer<DebugInfo> dbgInfo, GeneratorType algorithm) {
        return algorithm.algorithm.generatePath(navMesh, startTri, startEdge, startVertex, startPt, goal, radius, abortDist, pathFilter, dbgInfo);
    }

	private static IPathResult getPathAStar(Mesh navMesh, Tri startTri, WingedEdge startEdge,
	        Vertex startVertex, Point3d startPt, IPathGoal goal, double radius, double abortDist,
	        Predicate<PathChange> pathFilter, Consumer<DebugInfo> dbgInfo) {

        // Uses the A* variant named by AStar.DEFAULT_ASTAR_TYPE.
        return getPathAStar(navMesh, startTri, startEdge, startVertex, startPt, goal, radius, abortDist, pathFilter, dbgInfo,
                AStar.DEFAULT_ASTAR_TYPE);
    }

    /**
     * Runs a reference AStarSampled search and the given search, prints how much longer the given
     * search's path is, and returns the reference result. A failed reference search returns at
     * once without running the other.
     */
    private static IPathResult compareAStar(Mesh navMesh, Tri startTri, WingedEdge startEdge,
            Vertex startVertex, Point3d startPt, IPathGoal goal, double radius, double abortDist,
            Predicate<PathChange> pathFilter, Consumer<DebugInfo> dbgInfo, IAStar test) {
	    IPathResult shortest = getPathAStar(navMesh, startTri, startEdge, startVertex, startPt, goal, radius, abortDist, pathFilter, dbgInfo,
	                new AStarSampled(1, Integer.MAX_VALUE, 0.1));
	    if (!shortest.isSuccessful()) {
	        return shortest;
	    }
	    IPathResult testAlg = getPathAStar(navMesh, startTri, startEdge, startVertex, startPt, goal, radius, abortDist, pathFilter, dbgInfo,
	            test);
	    System.out.printf("path diff: %g m%n", testAlg.getLength()-shortest.getLength());
	    return shortest;
	}

	private static IPathResult getPathAStar(Mesh navMesh, Tri startTri, WingedEdge startEdge,
            Vertex startVertex, Point3d startPt, IPathGoal goal, double radius, double abortDist,
            Predicate<PathChange> pathFilter, Consumer<DebugInfo> dbgInfo, IAStar algorithm) {

	    // Only an AStarSuccess is post-processed; any other result, including failures, is
	    // returned unchanged.
	    IPathResult result = algorithm.generatePath(navMesh, startTri, startEdge, startVertex,
	            startPt, goal, radius, abortDist, pathFilter, dbgInfo);
        if (result instanceof AStarSuccess) {
            PathSuccess path = getPath(navMesh, startTri, startPt, goal, radius,
                    (AStarSuccess) result);
            if (path == null) {
                // String pulling found no point list, which is reported as a boundary failure.
                return new PathFailure(IPathResult.BOUNDARY);
            }
            result = path;
        }
	    return result;
	}

	private static IPathResult getPathGeodesic(Mesh navMesh, Tri startTri, WingedEdge startEdge,
	        Vertex startVertex, Point3d startPt, IPathGoal goal, double radius, double abortDist,
	        Predicate<PathChange> pathFilter, Consumer<DebugInfo> dbgInfo) {

        // A new planner is built from the mesh on every call; the radius and abort distance are
        // passed through to it.
        GeodesicPlanner gp = new GeodesicPlanner(navMesh);
        return gp.getPath(startTri, startEdge, startVertex, startPt, goal, radius, abortDist, pathFilter);
    }

    @SuppressWarnings("unused")
    public static IPathResult testPath(Mesh navMesh, Tri startTri, WingedEdge startEdge,
            Vertex startVertex, Point3d startPt, IPathGoal goal, double radius, double abortDist,
            Predicate<PathChange> pathFilter, Consumer<DebugInfo> dbgInfo) {

	    return AStar.getPathAStarDetailed(navMesh, startTri, startEdge, startVertex, startPt, goal, radius,
	                        abortDist, pathFilter, dbgInfo);
	}

	@SuppressWarnings({ "unused" })
	private static PathSuccess getPath(Mesh mesh, Tri startTri, Point3d startingPt, IPathGoal goal,
			double radius, AStarSuccess astar) {
		if (astar == null) {
			return null;
		}
		Pair<MTSearchNode, List<TriEdge>> path = AStar
				.getPathEdgePointsAndRootNode(astar.node);
		MTSearchNode root = path.v1;
		List<TriEdge> forwardEdges = path.v2;
		List<TriEdge> spEdges;
		// When the search started on an edge, that first edge entry is already where the agent
		// stands, so it is left out of string pulling as long as at least one edge remains after
		// it.
		if (root.edge != null && forwardEdges.size() >= 2) {
			spEdges = forwardEdges.subList(1, forwardEdges.size());
		} else {
			spEdges = forwardEdges;
		}

		// A search rooted on an edge tags the start point with the first edge's tri instead of
		// startTri.
		Tri firstTriCorrection = root.edge != null ? forwardEdges.get(0).tri : startTri;

		TriPoint startPt = new TriPoint(firstTriCorrection, startingPt);
		List<TriPoint> pts = StringPull.stringPullFixedStartPoint(mesh, spEdges, astar.goalReached,
				startPt, goal, radius);
		if (pts == null) {
			return null;
		}
		// String pulling may tag the first point with another tri; the list is copied before the
		// first entry is replaced so the returned list itself is not changed.
		if (pts.get(0).tri != firstTriCorrection) {
			pts = new ArrayList<>(pts);
			pts.set(0, new TriPoint(firstTriCorrection, pts.get(0).p));
		}

		return new PathSuccess(pts, forwardEdges);
	}

	public interface IEdgeGoal extends IPathGoal, Serializable {
		Set<WingedEdge> getEdges();

		/**
		 * Turns string-pulled points into seeks: every point but the last becomes a WaypointSeek,
		 * and the last becomes an ExitSeek, a DoorSeek or a plain waypoint depending on the door
		 * reached. The reached goal edge is found by scanning pathEdges backward and must be the
		 * final entry. Only door edges are handled; for any other edge null is returned.
		 */
		@Override
		default Path generatePath(KB kb, OccAgent agent, List<TriPoint> pathPoints,
				List<TriEdge> pathEdges, Predicate<WingedEdge> edgeFilter, boolean isVirtual,
				DoorDir doorDir, DebugInfo dbgInfo) {
			Set<WingedEdge> edges = getEdges();

			WingedEdge reachedTarget = null;
			for (int i = pathEdges.size() - 1; i >= 0; --i) {
				TriEdge tedge = pathEdges.get(i);
				if (edges.contains(tedge.edge)) {
					assert i == pathEdges.size() - 1 : "Target edge should be the last in the list";
					reachedTarget = tedge.edge;
					break;
				}
			}
			assert reachedTarget != null;
			// The last path point becomes an exit or door seek; all others are
			// plain waypoints.
			TriPoint lastPt = pathPoints.get(pathPoints.size() - 1);

			if (reachedTarget != null && reachedTarget.isDoor()) {
				ANode door = reachedTarget.getDoorNode();
				WingedEdge doorEdge = reachedTarget;
				ArrayList<IPathSeek> path = new ArrayList<>(pathPoints.size());
				// Waypoints carry the door only when the path is virtual; otherwise they are given
				// null.
				ANode virtualDoor = isVirtual ? door : null;
				for (int i = 0; i < pathPoints.size() - 1; ++i) {
					path.add(new WaypointSeek(pathPoints.get(i), edgeFilter, virtualDoor));
				}

				// The agent's geometry radius sets which part of the door is wide enough to pass.
				double occRadius = agent.getGeometryRadius();
				if (door.isExitDoor()) {
					ExitSeek seek = new ExitSeek(kb.getMesh(), door, lastPt, occRadius, edgeFilter);
					path.add(seek);
				} else {
					// Now try to find a traversable segment of the door
					Point3d segmentPt = Inter3D.nearestPointOnLineSeg(doorEdge.base.n1.p, doorEdge.base.n2.p, lastPt.p);
                    Mesh.DoorSegmentEndpoint[] lastSegment = kb.getMesh()
							.getNearestTraversableDoorSegment(occRadius, door, doorEdge, segmentPt);
					if (lastSegment != null) {
						if (doorDir == null) {
							// Without a given direction, the approach side is inferred from the
							// crossed edges and then picks the tri on the far side of the door.
							doorDir = PathGen.getInferredEdgeDir(pathEdges, doorEdge);
						}

						Tri destTri = doorEdge.getDestTri(doorDir);
						if (destTri == null) {
							destTri = doorEdge.getAdjTri(destTri);
						}

						assert destTri != null;
						DoorSeek lastSeek = new DoorSeek(door, lastSegment,
						        new TriPoint(destTri, lastPt.p), edgeFilter, isVirtual);
						path.add(lastSeek);
					} else {
						// If we can't find a valid segment, just leave it as-is
						path.add(new WaypointSeek(lastPt, edgeFilter));
					}
				}

				return new Path(path, dbgInfo);
			} else {
				assert false : "We don't currently support ending with a non-door edge";
			}
			return null;
		}
	}

	public interface IPathGen {
		IPathResult generatePath(Mesh navMesh, Tri startTri, WingedEdge startEdge,
				Vertex startVertex, Point3d startPt, IPathGoal goal, double radius, double abortDist,
				Predicate<PathChange> pathFilter, Consumer<DebugInfo> dbgInfo);
	}

	/**
	 * Goal satisfied by reaching any edge of a set. Distance and projection use only edges that
	 * are travellable under the given SplitEdge array, and each returns infinity or null when none
	 * are.
	 */
	public static class MultiEdgeGoal implements IEdgeGoal {
		static final long serialVersionUID = 1L;

		public final Set<WingedEdge> edges;

		/**
		 * Array form of edges, built lazily on first use and transient, so it is rebuilt after
		 * deserialization.
		 */
		private transient WingedEdge[] d_edgeList;

		/**
		 * Lazily cached hash; both caches assume the edge set is not changed after first use.
		 */
		private transient Integer d_hashCode;

		public MultiEdgeGoal(WingedEdge... edges) {
			this(Arrays.asList(edges));
		}

		public MultiEdgeGoal(Collection<? extends WingedEdge> edges) {
			if (edges.size() == 1) {
				// A single edge is stored as an immutable singleton set.
				this.edges = Collections.singleton(edges.iterator().next());
			} else {
				// A Set argument is kept as the same object, not copied, and is asserted to be
				// ordered; any other collection is copied into a LinkedIdentityHashSet.
				assert !(edges instanceof Set) || Util.isOrdered(edges);
				this.edges = (edges instanceof Set) ? (Set<WingedEdge>) edges
						: new LinkedIdentityHashSet<>(edges);
			}
		}

		@Override
		public boolean equals(Object obj) {
			return obj == this
					|| (obj instanceof MultiEdgeGoal
					&& ((MultiEdgeGoal) obj).edges.equals(edges));
		}

		@Override
		public int hashCode() {
			if (d_hashCode == null) {
				d_hashCode = 0x6238FEE ^ edges.hashCode();
			}
			return d_hashCode;
		}

		@Override
		public Set<WingedEdge> getEdges() {
			return edges;
		}

		@Override
		public boolean isStatic(KB kb) {
			return true;
		}

		private WingedEdge[] getEdgeList() {
			if (d_edgeList == null) {
				d_edgeList = theUtil.toArray(edges, WingedEdge.class);
			}
			return d_edgeList;
		}

        @Override
        public boolean isValid(SplitEdge[] sedges, double radius) {
            for (WingedEdge edge : getEdgeList()) {
                if (isTravellable(sedges, edge)) {
                    return true;
                }
            }
            return false;
        }

		@Override
		public double getMinDistance(SplitEdge[] sedges, Point3d p) {
			// Compares squared distances and takes one square root at the end; infinity is
			// returned untouched when no edge is travellable.
			double minDistSq = Double.POSITIVE_INFINITY;
			for (WingedEdge edge : getEdgeList()) {
			    if (isTravellable(sedges, edge)) {
    				double distSq = Inter3D.distSqToNearestPtOnLineSeg(edge.base.n1.p, edge.base.n2.p, p);
    				if (distSq < minDistSq) {
    					minDistSq = distSq;
    				}
			    }
			}
			return minDistSq == Double.POSITIVE_INFINITY ? minDistSq : Math.sqrt(minDistSq);
		}

		@Override
		public double getDistance(SplitEdge[] sedges, GoalDest goalReached, Point3d p) {
			// Measures only to the edge recorded when the goal was reached, which must be set and
			// travellable.
			assert goalReached.edge != null;
			WingedEdge edge = goalReached.edge;
			assert isTravellable(sedges, edge);
			double distsq = Inter3D.distSqToNearestPtOnLineSeg(edge.base.n1.p, edge.base.n2.p, p);
			return Math.sqrt(distsq);
		}

        /**
         * Returns the travellable edge whose segment lies nearest to p, or null when none is
         * travellable; on equal distance the earlier edge in iteration order wins.
         */
        public WingedEdge getClosest(SplitEdge[] sedges, Point3d p) {
            double minDistSq = Double.MAX_VALUE;
            WingedEdge closestEdge = null;
            for (WingedEdge edge : getEdgeList()) {
                if (isTravellable(sedges, edge)) {
                    double distSq =
                            Inter3D.distSqToNearestPtOnLineSeg(edge.base.n1.p, edge.base.n2.p, p);
                    if (distSq < minDistSq) {
                        minDistSq = distSq;
                        closestEdge = edge;
                    }
                }
            }
            return closestEdge;
        }

		@Override
		public GoalDest testReached(PathChange pc) {
			if (pc.edge != null && edges.contains(pc.edge)) {
				return new GoalDest(pc.edge);
			} else {
				return null;
			}
		}

		@Override
		public TriPoint project(GoalDest reachResult, SplitEdge[] shortenedEdges, Point3d p) {
			// A null reach result falls back to the closest travellable edge.
			return project(reachResult != null ? reachResult.edge : null, shortenedEdges, p);
		}

        /**
         * Clamps p to the edge segment, then to the walkable part of a shortened edge, and tags it
         * with t1 or, if that is null, t2. Returns null when there is no travellable edge or no
         * walkable point.
         */
        public TriPoint project(WingedEdge edge, SplitEdge[] shortenedEdges, Point3d p) {
            if (edge == null) {
                edge = getClosest(shortenedEdges, p);
                if (edge == null) {
                    return null;
                }
            }
            p = Inter3D.nearestPointOnLineSeg(edge.base.n1.p, edge.base.n2.p, p);
            p = getWalkablePointOnEdge(shortenedEdges, edge, p);
            if (p == null) {
                return null;
            }
            Tri tri = edge.t1 != null ? edge.t1 : edge.t2;
            return new TriPoint(tri, p);
        }

        @Override
        public Pair<GoalDest, TriPoint> project(SplitEdge[] shortenedEdges, Point3d p) {
            WingedEdge closestEdge = getClosest(shortenedEdges, p);
            if (closestEdge == null) {
                return null;
            }
            return new Pair<>(new GoalDest(closestEdge), project(closestEdge, shortenedEdges, p));
        }
    }

	/**
	 * Goal satisfied by one specific edge. Equality, hashing and reach tests compare edge ids
	 * rather than object identity.
	 */
	public static class EdgeGoal implements IEdgeGoal {
		static final long serialVersionUID = 1L;

		public final WingedEdge edge;

		public EdgeGoal(WingedEdge edge) {
			this.edge = edge;
		}

		@Override
		public Set<WingedEdge> getEdges() {
			// A new singleton set is created on each call.
			return Collections.singleton(edge);
		}

		@Override
		public boolean equals(Object obj) {
			return obj == this || (obj instanceof EdgeGoal && ((EdgeGoal) obj).edge.id == edge.id);
		}

		@Override
		public int hashCode() {
			return 0x1982f32b ^ edge.id;
		}

        @Override
		public boolean isStatic(KB kb) {
			return true;
		}

        @Override
        public boolean isValid(SplitEdge[] sedges, double radius) {
            return isTravellable(sedges, edge);
        }

        @Override
		public double getMinDistance(SplitEdge[] sedges, Point3d p) {
		    // An untravellable edge reports infinite distance so a search treats the goal as
		    // unreachable from p.
		    if (!isTravellable(sedges, edge)) {
		        return Double.POSITIVE_INFINITY;
		    }
			double distsq = Inter3D.distSqToNearestPtOnLineSeg(edge.base.n1.p, edge.base.n2.p, p);
			return Math.sqrt(distsq);
		}

		@Override
		public double getDistance(SplitEdge[] sedges, GoalDest goalReached, Point3d p) {
			return getMinDistance(sedges, p);
		}

		@Override
		public GoalDest testReached(PathChange pc) {
			if (pc.edge != null && pc.edge.id == edge.id) {
				return new GoalDest(edge);
			} else {
				return null;
			}
		}

		@Override
		public TriPoint project(GoalDest reachResult, SplitEdge[] shortenedEdges, Point3d p) {
			return project(reachResult != null ? reachResult.edge : null, shortenedEdges, p);
		}

        /**
         * The passed edge is not used; the point is always projected onto this goal's own edge.
         * Returns null when the edge has no walkable point near p.
         */
        public TriPoint project(WingedEdge reachedEdge, SplitEdge[] shortenedEdges, Point3d p) {
            p = Inter3D.nearestPointOnLineSeg(edge.base.n1.p, edge.base.n2.p, p);
            p = getWalkablePointOnEdge(shortenedEdges, edge, p);
            if (p == null) {
                return null;
            }
            Tri tri = edge.t1 != null ? edge.t1 : edge.t2;
            return new TriPoint(tri, p);
        }

        @Override
        public Pair<GoalDest, TriPoint> project(SplitEdge[] shortenedEdges, Point3d p) {
            TriPoint tp = project(edge, shortenedEdges, p);
            if (tp == null) {
                return null;
            }
            return new Pair<>(new GoalDest(edge), tp);
        }
    }

	/**
	 * Records how a goal was reached: exactly one of point and edge is set, depending on the
	 * constructor used.
	 */
	public static class GoalDest {
		/** The destination point on the goal. May or may not lie on goal. */
		public final TriPoint point;

		/**
		 * The destination edge on the goal. If null, the {@link #point} should
		 * be used; otherwise the {@link #point} is null.
		 */
		public final WingedEdge edge;

		public GoalDest(TriPoint point) {
			this.point = point;
			this.edge = null;
		}

		public GoalDest(WingedEdge edge) {
			this.edge = edge;
			this.point = null;
		}
	}

	public interface IPathGoal {
		boolean isStatic(KB kb);

		/**
		 * Called to test if the goal can be reached, ie at least one of its
		 * edges is travellable.
		 */
		boolean isValid(SplitEdge[] sedges, double radius);

		/**
		 * Get the minimum distance from p to the goal.
		 */
		double getMinDistance(SplitEdge[] sedges, Point3d p);

		/**
		 * Get the point distance to the goal. This is equivalent to
		 * getMinDistance, except if we know the point lies directly on the goal
		 * and has a 0 distance to it, in which case it may be more efficient.
		 */
		double getDistance(SplitEdge[] sedges, GoalDest goalReached, Point3d p);

		/**
		 * Test whether the provided pathchange results in a goal reached state.
		 */
		GoalDest testReached(PathChange pc);

		/**
		 * Project the provided point onto a point on the goal. For a (multi)
		 * edge goal, the returned point lies on one of the goal edges.
		 */
		TriPoint project(GoalDest goal, SplitEdge[] shortenedEdges, Point3d p);

		/**
		 * Same as {@link #project(GoalDest, SplitEdge[], Point3d)} but called without a goal reached.
		 */
        Pair<GoalDest, TriPoint> project(SplitEdge[] shortenedEdges, Point3d p);

		/**
		 * Generate a path for the goal.
		 */
		Path generatePath(KB kb, OccAgent agent, List<TriPoint> pathPoints, List<TriEdge> pathEdges,
				Predicate<WingedEdge> edgeFilter, boolean isVirtual, DoorDir doorDir,
				DebugInfo dbgInfo);

		@Override
		int hashCode();

		@Override
		boolean equals(Object obj);
	}

	/**
	 * Successful result holding the string-pulled points and the crossed edges; its failure code
	 * is always 0.
	 */
	public static class PathSuccess implements IPathResult {
		public final List<TriPoint> points;
		public final List<TriEdge> edges;

		public PathSuccess(List<TriPoint> points, List<TriEdge> edges) {
			this.points = points;
			this.edges = edges;
		}

		@Override
		public boolean isSuccessful() {
			return true;
		}

		@Override
		public double getLength() {
			return getPathLength(points);
		}

		@Override
		public List<TriEdge> getEdges() {
			return edges;
		}

		@Override
		public List<TriPoint> getPoints() {
			return points;
		}

		@Override
		public int getFailureCodes() {
			return 0;
		}
	}

	/**
	 * Failure causes are bit flags that can be combined into one int.
	 */
	public interface IPathResult {
		public static final int BOUNDARY = 1;
		public static final int PATH_TOO_NARROW = 1<<1;
		public static final int EDGE_FILTERED = 1<<2;
		public static final int TOO_FAR = 1<<3;

		boolean isSuccessful();
		double getLength();
		List<TriPoint> getPoints();
		List<TriEdge> getEdges();
		int getFailureCodes();

		/**
		 * True only when every bit of type is set. With codes BOUNDARY|TOO_FAR (9), test(BOUNDARY)
		 * gives 9&1=1 and is true, while test(BOUNDARY|PATH_TOO_NARROW) gives 9&3=1, not 3, and is
		 * false; test(0) is always true.
		 */
		default boolean test(int type) {
			return (getFailureCodes() & type) == type;
		}

		default boolean testBoundary() {
			return test(BOUNDARY);
		}

		default boolean testPathTooNarrow() {
			return test(PATH_TOO_NARROW);
		}

		default boolean testEdgeFiltered() {
			return test(EDGE_FILTERED);
		}

		default boolean testTooFar() {
			return test(TOO_FAR);
		}
	}

	/**
	 * Failure result: infinite length and null point and edge lists, so callers must check
	 * isSuccessful before reading them.
	 */
	public static class PathFailure implements IPathResult {
		public final int types;

		public PathFailure(int types) {
			this.types = types;
		}

		@Override
		public boolean isSuccessful() {
			return false;
		}

		@Override
		public double getLength() {
			return Double.POSITIVE_INFINITY;
		}

		@Override
		public List<TriEdge> getEdges() {
			return null;
		}

		@Override
		public List<TriPoint> getPoints() {
			return null;
		}

		@Override
		public int getFailureCodes() {
			return types;
		}
	}

	/**
	 * Sums straight 3D distances between consecutive points; an empty or one-point list gives 0.
	 */
	public static double getPathLength(List<TriPoint> pts) {
		double dist = 0;
		TriPoint ptLast = null;
		for (TriPoint pt : pts) {
			if (ptLast != null) {
				dist += ptLast.p.distance(pt.p);
			}
			ptLast = pt;
		}
		return dist;
	}

    /**
     * Keeps the latest info in slot 0 of infos and also passes it to consumer.
     */
    private static void recordDebugInfo(AStar.DebugInfo[] infos, Consumer consumer, DebugInfo info) {
        infos[0] = info;
        consumer.accept(info);
    }

    /**
     * Links a search step to the winged-edge use, the tri and whether the connection is virtual.
     */
    public static class SearchConnection implements Serializable {
        static final long serialVersionUID = 1L;

        public final WingedEdgeUse eu;
        public final Tri tri;
        public final boolean isVirtual;

        public SearchConnection(WingedEdgeUse eu, Tri tri, boolean isVirtual) {
            this.eu = eu;
            this.tri = tri;
            this.isVirtual = isVirtual;
        }
    }

    /**
     * Each constant wraps a lambda implementing IPathGen that forwards all arguments to one
     * planner.
     */
    public enum GeneratorType {
        ASTAR((navMesh, startTri, startEdge, startVertex, startPt, goal, radius, abortDist, pathFilter, dbgInfo) ->
            PathGen.getPathAStar(navMesh, startTri, startEdge, startVertex, startPt, goal, radius, abortDist, pathFilter, dbgInfo)
        ),
        GEODESIC((navMesh, startTri, startEdge, startVertex, startPt, goal, radius, abortDist, pathFilter, dbgInfo) ->
            getPathGeodesic(navMesh, startTri, startEdge, startVertex, startPt, goal, radius, abortDist, pathFilter, dbgInfo)
        );

        public final IPathGen algorithm;

        private GeneratorType(IPathGen algorithm) {
            this.algorithm = algorithm;
        }
    }

    /**
     * Goal satisfied by entering the tri of a point taken from an ITpSource; the point is read
     * from the source on each call, never stored.
     */
    public static class PointGoal implements IPathGoal, Serializable {
        static final long serialVersionUID = 1L;

        private ITpSource d_ptSrc;

        @Override
        public boolean isValid(SplitEdge[] sedges, double radius) {
            // A point goal is always considered reachable, whatever the SplitEdge state.
            return true;
        }

        public PointGoal(TriPoint pt) {
            this(new ConstTpSource(pt));
        }

		public PointGoal(OccAgent agent) {
			this(new AgentTpSource(agent));
		}

		public PointGoal(ITpSource ptSrc) {
			this.d_ptSrc = ptSrc;
		}

		/**
		 * Equality and hash are computed from the source's current TriPoint at call time, not from
		 * the source object.
		 */
		@Override
		public boolean equals(Object obj) {
			return obj == this
					|| (obj instanceof PointGoal
					&& ((PointGoal) obj).d_ptSrc.getTriPoint().equals(d_ptSrc.getTriPoint())) ;
		}

		@Override
		public int hashCode() {
			return 0x23fa3be ^ d_ptSrc.getTriPoint().hashCode();
		}

		@Override
		public boolean isStatic(KB kb) {
			return d_ptSrc.isStatic();
		}

		@Override
		public Path generatePath(KB kb, OccAgent agent, List<TriPoint> pathPoints,
				List<TriEdge> pathEdges, Predicate<WingedEdge> edgeFilter, boolean isVirtual,
				DoorDir doorDir, DebugInfo dbgInfo) {
			ArrayList<IPathSeek> seekPts = new ArrayList<>(pathPoints.size() + 1);
			for (int i = 0; i < pathPoints.size(); ++i) {
				seekPts.add(new WaypointSeek(pathPoints.get(i), edgeFilter));
			}

			seekPts.add(new WaypointSeek(getTriPoint(), edgeFilter));
			return new Path(seekPts, dbgInfo);
		}

		@Override
		public double getMinDistance(SplitEdge[] sedges, Point3d p) {
			return p.distance(d_ptSrc.getTriPoint().p);
		}

		@Override
		public double getDistance(SplitEdge[] sedges, GoalDest goalReached, Point3d p) {
			return getMinDistance(sedges, p);
		}

        /**
         * Distance from the goal point to the nearest point of an edge: the nearest segment
         * parameter is found, moved to the closest allowed value on a shortened edge, and turned
         * back into a point.
         */
        public double getMinDistance(WingedEdge edge, SplitEdge[] sedges) {
            Point3d p = d_ptSrc.getTriPoint().p;
            double neart = Inter3D.nearestTOnLineSeg(edge.base.n1.p, edge.base.n2.p, p);
            SplitEdge sedge = sedges[edge.id];
            if (sedge != null) {
                neart = sedge.findClosest(neart);
            }
            Point3d edgep = Util3D.linesegPoint(edge.base.n1.p, edge.base.n2.p, neart);
            return p.distance(edgep);
        }

		public boolean test(PathChange pc) {
			// Reaching the goal means entering the same tri as the goal point, not coming within
			// any distance of it.
			return pc.tri == d_ptSrc.getTriPoint().tri;
		}

		@Override
		public GoalDest testReached(PathChange pc) {
			if (pc.tri == d_ptSrc.getTriPoint().tri) {
				return new GoalDest(d_ptSrc.getTriPoint());
			} else {
				return null;
			}
		}

		@Override
		public TriPoint project(GoalDest reachResult, SplitEdge[] shortenedEdges, Point3d p) {
			return getTriPoint();
		}

        @Override
        public Pair<GoalDest, TriPoint> project(SplitEdge[] shortenedEdges, Point3d p) {
            TriPoint result = getTriPoint();
            return new Pair<>(new GoalDest(result), result);
        }

        public TriPoint getTriPoint() {
            return d_ptSrc.getTriPoint();
        }
	}

}
