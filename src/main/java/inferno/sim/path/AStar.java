/*
 * Runs an A* search over a triangulated navigation mesh, where each search node records the
 * crossing of one mesh edge at a chosen point, with accumulated cost g and estimate f = g + h. All
 * three search classes seed the open set through getStartNodes. Each expands a polled node through
 * its destination tri's searchConnections, skipping boundary edges, edges too narrow for the
 * radius and edges the filters reject, and stops at the first polled node for which
 * goal.testReached returns a GoalDest. Successor placement is pluggable through IGetNextNode: edge
 * midpoint, closest point, corner-tracking string pull or full string pull. Distances are divided
 * by terrain FACTOR speed modifiers. Success yields an AStarSuccess whose goal node's parent chain
 * getPathEdgePoints walks to recover the crossed edges; failure returns accumulated reason bits.
 */
package inferno.sim.path;

import inferno.data2.ANode;
import inferno.data2.Mesh;
import inferno.data2.SpeedModifier;
import inferno.data2.SplitEdge;
import inferno.data2.Tri;
import inferno.data2.TriEdge;
import inferno.data2.TriPoint;
import inferno.data2.Vertex;
import inferno.data2.WingedEdge;
import inferno.util.IdSet;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.GeomConstants;
import thunderheadeng.geometry.Inter3D;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.util.APredicate;
import thunderheadeng.util.IdentityHashSet;
import thunderheadeng.util.LinkedIdentityHashMap;
import thunderheadeng.util.Pair;
import thunderheadeng.util.Predicates;
import thunderheadeng.util.theUtil;

/**
 * Implements path search algorithm.
 */
public class AStar {
	/**
	 * Each constant maps a placement strategy to the function that builds a successor node on a
	 * crossed edge; AStarSingle calls the chosen function through its nextNode field.
	 */
	public enum NextNodeType {
		MIDPOINT(AStar::getNextNodeMidpoint),
		CLOSEST_POINT(AStar::getNextNodeClosestPoint),
		STRING_PULL_FAST(AStar::getNextNodeStringPull),
		STRING_PULL_FULL(AStar::getNextNodeStringPullFull);
		
		public final IGetNextNode getNextNode;
		
		private NextNodeType(IGetNextNode getNextNode) {
			this.getNextNode = getNextNode;
		}
	}
	/**
	 * The no-argument AStarSingle constructor uses this, so default searches place nodes with the
	 * corner-tracking string pull.
	 */
	private static final NextNodeType DEFAULT_NEXT_NODE = NextNodeType.STRING_PULL_FAST;
	/**
	 * AStarSingle keeps all per-search state in locals of generatePath and has only a final field,
	 * so this one instance serves every getPathAStarDetailed call.
	 */
	public static final IAStar DEFAULT_ASTAR_TYPE = new AStarSingle();
	/**
	 * The three defaults feed the no-argument AStarSampled constructor: target spacing along an
	 * edge, and the upper and lower bounds on samples per passable range.
	 */
	private static final double DEF_SAMPLE_DIST = 0.5;
	private static final int DEF_MAX_SAMPLE_SEGS = 3;
	private static final int DEF_MIN_SAMPLE_SEGS = 1;
	
	/**
	 * Returns the crossed edges in start-to-goal order, each paired with the tri the crossing
	 * enters.
	 */
	public static ArrayList<TriEdge> getPathEdgePoints(MTSearchNode goalNode) {
		ArrayList<TriEdge> path = new ArrayList<>();
		getPathEdgePoints(goalNode, path);
		return path;
	}
	
	/**
	 * Same walk as getPathEdgePoints, but it also returns the root node, the start of the search,
	 * alongside the edges.
	 */
	public static Pair<MTSearchNode, List<TriEdge>> getPathEdgePointsAndRootNode(MTSearchNode goalNode) {
		ArrayList<TriEdge> path = new ArrayList<>();
		MTSearchNode root = getPathEdgePoints(goalNode, path);
		return new Pair<>(root, path);
	}
	
	/**
	 * Walks from the goal up the parent chain and prepends each crossing, so the list ends up in
	 * start-first order. The last node visited is the root. A null goalNode gives a null root and
	 * leaves the list unchanged.
	 */
	private static MTSearchNode getPathEdgePoints(MTSearchNode goalNode, List<TriEdge> path) {
		MTSearchNode root = null;
		while(goalNode != null) {
			root = goalNode;
			goalNode.prependCrossedEdges(path);
			goalNode = goalNode.parent;
		}
		return root;
	}
	
	/**
	 * A string-pull corner: the edge it lies on, its location, the cost g up to it, and the goal
	 * destination and goal point projected from it. getNextNodeStringPull measures costs from the
	 * corner and aims the string at nearestGoalPt.
	 */
	public static class CornerNode implements Serializable {
		static final long serialVersionUID = 1;
		public final WingedEdge edge;
		public final Point3d loc;
		public final double g;
		public final PathGen.GoalDest nearestGoal;
		public final TriPoint nearestGoalPt;
		
		public CornerNode(WingedEdge edge, Point3d loc, double g, PathGen.GoalDest nearestGoal, TriPoint nearestGoalPt) {
			this.edge = edge;
			this.loc = loc;
			this.g = g;
			this.nearestGoal = nearestGoal;
			this.nearestGoalPt = nearestGoalPt;
		}
		
		@Override
		public boolean equals(Object obj) {
			// Equality needs the same edge instance, exactly the same g and an equal location.
			return obj == this || (obj instanceof CornerNode && ((CornerNode)obj).edge == this.edge && ((CornerNode)obj).g == this.g && ((CornerNode)obj).loc.equals(this.loc));
		}
	}
	
	/**
	 * The parent chain of a node forms one candidate path. dstTri may be null when a filter allows
	 * crossing the edge but not entering the tri beyond it; such a node can satisfy the goal but
	 * is never expanded.
	 */
	public static class MTSearchNode implements Comparable<MTSearchNode>, IPathHistory, Serializable {
		static final long serialVersionUID = 1;

		public final int id;
		public final MTSearchNode parent;
		public final int pathCount;
		public final double g;
		public final double f;
		public final WingedEdge edge;
		/**
		 * Not final because generatePath may fill it in after the goal is reached on a crossing
		 * that had no destination tri.
		 */
		public Tri dstTri;
		
		public final Point3d destpt;
		public final CornerNode corner;
		/**
		 * Starts as always-true at the root and is copied from the parent; applyEdgeFilter may
		 * replace it after construction, and descendants then inherit the replacement.
		 */
		public Predicate<PathGen.SearchConnection> edgeFilter;
		
		public MTSearchNode(int id, MTSearchNode parent,Tri dstTri, WingedEdge edge, Point3d dstPt, CornerNode corner, double g, double h) {
			this.id = id;
			this.parent = parent;
			// Counts nodes from the root inclusive: root 1, its child 2, and so on. compareTo uses
			// it to break ties.
			this.pathCount = parent != null ? parent.pathCount + 1 : 1;
			this.edge = edge;
			this.dstTri = dstTri;
			this.destpt = dstPt;
			this.corner = corner;
			this.g = g;
			this.f = g + h;
			this.edgeFilter = parent != null ? parent.edgeFilter: Predicates.alwaysTrue();
		}
		
		/**
		 * Checks only the ancestors, starting at the parent, for a destination tri that belongs to
		 * the given room node. The node's own tri does not count.
		 */
		@Override
		public boolean isVisited(ANode room) {
			MTSearchNode node = this.parent;
			while(node != null) {
				if(node.destTri() != null && node.destTri().node == room) return true;
				node = node.parent;
			}
			return false;
		}

		/**
		 * Unlike isVisited, includes this node itself and compares edges by identity.
		 * AStarStringPull uses it so a path never re-crosses one of its own edges.
		 */
		public boolean contains(WingedEdge edge) {
			MTSearchNode p = this;
			while(p != null) {
				if(edge == p.edge) return true;
				p = p.parent;
			}
			return false;
		}
		
		/**
		 * A root with no edge adds nothing. An edge equal to the one already at the front is not
		 * added again, so consecutive nodes on the same edge give one entry.
		 */
		public void prependCrossedEdges(List<TriEdge> edges) {
			if(edge == null) return;
			if(edges.size() > 0 && edge.equals(edges.get(0).edge)) return;
			edges.add(0, new TriEdge(dstTri, edge));
		}
		
		public Tri destTri() {
			return dstTri;
		}
		
		public WingedEdge destEdge() {
			return edge;
		}
		
		public Point3d destPt() {
			return destpt;
		}
		
		/**
		 * Plain straight-line distance from the parent's point, with no speed scaling; 0 for the
		 * root.
		 */
		public double distToDest() {
			return parent != null ? parent.destpt.distance(destpt) : 0.0;
		}
		
		public int getPathCount() {
			return pathCount;
		}
		
		/**
		 * TreeSet treats compareTo == 0 as a duplicate and would drop the node. Distinct nodes
		 * with equal f are therefore ordered by path count, fewer nodes first, and then by id.
		 * Example: equal f 5.0 with counts 3 and 4 gives -1.
		 */
		@Override
		public int compareTo(MTSearchNode o) {
			int r = Double.compare(f, o.f);
			if(r == 0) {
				if(equals(o)) return 0;
				
				int count1 = getPathCount();
				int count2 = o.getPathCount();
				// Ids differ among nodes in one open set because each search advances its counter
				// whenever it adds a node.
				assert this.id != o.id;
				return count1 == count2 ? Integer.signum(this.id - o.id) : Integer.signum(count1 - count2);
			}
			return r;
		}
		
		/**
		 * Value equality on costs, tri, edge and point; the parent is not compared, so nodes
		 * reached through different histories can be equal.
		 */
		@Override
		public boolean equals(Object obj) {
			if(obj == this) return true;
			if(!(obj instanceof MTSearchNode)) return false;
			MTSearchNode n = (MTSearchNode)obj;
			boolean r = this.g == n.g
					&& this.f == n.f
					&& theUtil.equal(this.dstTri, n.dstTri)
					&& theUtil.equal(this.edge, n.edge)
					&& this.destpt.equals(n.destpt);
			return r;
		}

		/**
		 * Prints f truncated to two decimals; the "..." prefix marks a node that has a parent.
		 */
		@Override
		public String toString() {
			if(this.parent == null) {
				return "Node[" + "f=" + s(f) + " pt=" + this.destPt().toString() + "]";
			} else {
				return "..." + "Node[" + "f=" + s(f) + " pt=" + this.destPt().toString() + "]";
			}
		}
		
		/**
		 * Truncates toward zero to two decimals: 3.14159 gives 314 and 3.14; -1.239 gives -123 and
		 * -1.23.
		 */
		private double s(double d) {
			int i = (int)(100 * d);
			return i / 100.0;
		}
	}
	
	/**
	 * g already divides distances by terrain speed factors, so a path crossing a FACTOR 0.5 tri
	 * reports more than its geometric length.
	 */
	public static double getPathLength(MTSearchNode pathEnd) {
		return pathEnd.g;
	}

	/**
	 * Carries only the goal node and the goal reached. getEdges and getPoints return null, so
	 * callers rebuild geometry from node, for example with getPathEdgePoints.
	 */
	public static class AStarSuccess implements PathGen.IPathResult {
		public final MTSearchNode node;
		public final PathGen.GoalDest goalReached;
		
		public AStarSuccess(MTSearchNode node, PathGen.GoalDest goalReached) {
			this.node = node;
			this.goalReached = goalReached;
		}

		@Override
		public boolean isSuccessful() {
			return true;
		}
		
		@Override
		public double getLength() {
			return node.g;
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
			return 0;
		}
	}

	/**
	 * Prints one mapped value per node in goal-to-root order.
	 */
	private static <T> void printNodeData(MTSearchNode node, Function<MTSearchNode, T> mapper) {
		while(node != null) {
			System.out.println(mapper.apply(node));
			node = node.parent;
		}
	}
	
	private static void printPoints(MTSearchNode node) {
		printNodeData(node, n -> n.destpt);
	}
	
	@SuppressWarnings("unused")
	private static void printEdges(MTSearchNode node) {
		printNodeData(node, n -> n.edge);
	}
	
	@SuppressWarnings("unused")
	private static void printGs(MTSearchNode node) {
		printNodeData(node, n -> n.g);
	}
	
	@SuppressWarnings("unused")
	private static void printFs(MTSearchNode node) {
		printNodeData(node, n -> n.f);
	}

	/**
	 * Builds the successor of parent for crossing edge into dstTri (null when entering is filtered
	 * out), using the shortened edges, the fixed start point and the given id.
	 */
	public static interface IGetNextNode {
		MTSearchNode get(Mesh mesh, SplitEdge[] sedges, TriPoint startPt, PathGen.IPathGoal goal, double radius, int id, MTSearchNode parent, Tri dstTri, WingedEdge edge);
	}
	
	public static interface IAStar extends PathGen.IPathGen {
		@Override
		PathGen.IPathResult generatePath(Mesh navMesh, Tri startTri,
				WingedEdge startEdge, Vertex startVertex, Point3d startPt,
				PathGen.IPathGoal goal, double radius, double abortDist,
				Predicate<PathChange> pathFilter,
				Consumer<DebugInfo> dbgInfo);
	}
	
	public static PathGen.IPathResult getPathAStarDetailed(Mesh navMesh, Tri startTri, WingedEdge startEdge, Vertex startVertex, Point3d startPt,
			PathGen.IPathGoal goal, double radius, double abortDist, Predicate<PathChange> pathFilter, Consumer<DebugInfo> dbgInfo) {
		return DEFAULT_ASTAR_TYPE.generatePath(navMesh, startTri, startEdge, startVertex, startPt, goal, radius, abortDist, pathFilter, dbgInfo);
	}
	
	/**
	 * Seeds the open set. If the start touches no edge, a single edgeless root is placed in
	 * startTri, provided the filter allows it. Otherwise one root per touching edge crosses into
	 * that edge's tri, or crosses with no tri when only that is allowed. Edges with a
	 * non-travellable shortened form are skipped. Seeded edges go into closed, so AStarSingle
	 * never crosses them again. Returns the next unused id, one past the last node added.
	 */
	private static int getStartNodes(SplitEdge[] sedges, int startid, Point3d startPt, Tri startTri, WingedEdge startEdge, Vertex startVertex, PathGen.IPathGoal goal, Predicate<PathChange> pathFilter, Collection<MTSearchNode> open, Set<WingedEdge> closed) {
		TriEdge[] edges = Mesh.getTouchingEdges(startTri, startEdge, startVertex, startPt);
		if(edges.length == 0) {
			if(pathFilter.test(new PathChange(startTri, null))) {
				open.add(getStartNode(sedges, startid++, goal, startTri, null, startPt));
			}
		} else {
			PathChange pc = new PathChange();
			for(TriEdge edge : edges) {
				Tri dstTri = edge.tri;
				// pc is reused for each filter test, and its first tri-and-edge test decides
				// whether the second, tri-less test is tried.
				if(!pathFilter.test(pc.set(dstTri, edge.edge))) {
					if(pathFilter.test(pc.set(null, edge.edge))) {
						dstTri = null;
					} else {
						continue;
					}
				}
				
				// A null shortened edge means the radius did not shorten that edge, so it is used
				// whole.
				if(sedges[edge.edge.id] == null || sedges[edge.edge.id].isTravellable()) {
					closed.add(edge.edge);
					open.add(getStartNode(sedges, startid++, goal, dstTri, edge.edge, startPt));
				}
			}
		}
		return startid;
	}
	
	/**
	 * One node per edge: edgeNodes holds the cheapest open node per edge, and closed holds edges
	 * already expanded, so each edge is expanded at most once.
	 */
	public static class AStarSingle implements IAStar, Serializable {
		private static final long serialVersionUID = 1;
		
		public final IGetNextNode nextNode;

		public AStarSingle() {
			this(DEFAULT_NEXT_NODE.getNextNode);
		}
		
		public AStarSingle(IGetNextNode nextNode) {
			this.nextNode = nextNode;
		}
		
		@Override
		public PathGen.IPathResult generatePath(Mesh navMesh, Tri startTri, WingedEdge startEdge, Vertex startVertex, Point3d startPt, PathGen.IPathGoal goal, double radius, double abortDist, Predicate<PathChange> pathFilter, Consumer<DebugInfo> dbgInfo) {
			// A missing start tri is reported as TOO_FAR.
			if(startTri == null) return new PathGen.PathFailure(PathGen.IPathResult.TOO_FAR);
			
			// Indexed by edge id. A null entry leaves the edge whole; splits holds pairs of
			// parameters bounding the passable ranges along edge.base, and an empty splits means
			// nothing on the edge is passable at this radius.
			SplitEdge[] sedges = navMesh.getShortenedEdges(radius);
			double minStartDist = goal.getMinDistance(sedges, startPt);
			// A goal out of reach, or farther than abortDist, fails before any search.
			if(Double.isInfinite(minStartDist)) return new PathGen.PathFailure(PathGen.IPathResult.PATH_TOO_NARROW);
			if(minStartDist > abortDist) return new PathGen.PathFailure(PathGen.IPathResult.TOO_FAR);

			// The DebugInfo is handed to the caller before the search, so its list fills in
			// afterwards as nodes are polled.
			Consumer<MTSearchNode> debugNodes = openedNode -> {};
			if(dbgInfo != null){
				final DebugInfo di = new DebugInfo(goal);
				debugNodes = openedNode -> { di.openedNodes.add(openedNode); };
				dbgInfo.accept(di);
			}
			
		    // Ordered by compareTo, so pollFirst returns the lowest f and breaks ties by shorter
		    // path and then lower id.
		    TreeSet<MTSearchNode> open = new TreeSet<MTSearchNode>();
		    Set<WingedEdge> closed = new IdSet<WingedEdge>();
		    // Keyed by edge identity; it lets a cheaper route to an edge replace the queued node.
		    Map<WingedEdge, MTSearchNode> edgeNodes = new LinkedIdentityHashMap<WingedEdge, MTSearchNode>();
		    int failures = 0;
		    MTSearchNode goalNode = null;
		    PathGen.GoalDest reachResult = null;
		    int nodeid = 0;

		    nodeid = getStartNodes(sedges, nodeid, startPt, startTri, startEdge, startVertex, goal, pathFilter, open, closed);
		    
			PathChange pc = new PathChange();
		    while (open.isEmpty() == false) {
		        MTSearchNode node = open.pollFirst();
		        
		        debugNodes.accept(node);
		        
		        Tri destTri = node.destTri();
		        WingedEdge crossedEdge = node.destEdge();
		        
		        // The goal is tested when a node is polled, not when it is generated, so the
		        // accepted node is the lowest-f candidate in the open set at that time.
		        PathGen.GoalDest result = goal.testReached(pc.set(destTri, crossedEdge, node));
		        if(result == null) {
			        // A crossing with no destination tri has nothing to expand.
			        if(destTri == null) continue;
			        if(crossedEdge != null) {
			        	closed.add(crossedEdge);
			        	// Once an edge is closed it is skipped below, so its best-node entry is
			        	// no longer needed for g comparisons.
			        	edgeNodes.remove(crossedEdge);
			        }
			        
			        for (PathGen.SearchConnection connection : node.dstTri.searchConnections) {
			        	// Set by applyEdgeFilter after a transport door is crossed; it rejects
			        	// doors around that transport node.
			        	if(!node.edgeFilter.test(connection)) continue;
			        	WingedEdge edge = connection.eu.wedge;
			        	
			        	// Never go straight back through the edge just crossed.
			        	if(edge == crossedEdge) continue;
			            if(closed.contains(edge)) continue;
			            
			            if(edge.isBoundary()) {
			            	// Failure bits accumulate across the search. TOO_FAR is used for a
			            	// missing start tri or exceeding abortDist.
			            	failures |= PathGen.IPathResult.BOUNDARY;
			            	continue;
			            }
			            
			            // Example: a doorway narrower than twice the radius may shorten to an
			            // empty splits array, which is recorded as PATH_TOO_NARROW.
			            SplitEdge sedge = sedges[edge.id];
			            if(sedge != null && sedge.splits.length == 0) {
			            	failures |= PathGen.IPathResult.PATH_TOO_NARROW;
			            	continue;
			            }
			            
			        	Tri adjTri = connection.tri;
			        	// If entering adjTri is rejected, crossing the edge with no destination
			        	// tri is tried. Such a node can still satisfy the goal but is never
			        	// expanded.
			        	if(!pathFilter.test(pc.set(adjTri, edge, node))) {
			        		if(adjTri != null && pathFilter.test(pc.set(null, edge, node))) {
			        			adjTri = null;
			        		} else {
				            	failures |= PathGen.IPathResult.EDGE_FILTERED;
				            	continue;
			        		}
			        	}
			            
		            	// The start point travels with every call because the full string-pull
		            	// placement re-pulls the corridor from it.
		            	MTSearchNode tentativeNode = nextNode.get(navMesh, sedges, new TriPoint(startTri, startPt), goal, radius, nodeid, node, adjTri, edge);
		                // Candidates beyond abortDist are dropped without setting any failure bit.
		                if(tentativeNode.f > abortDist) {
		                	continue;
		                }
			            
			            // Standard relaxation: keep the lower g per edge. Example: a queued g of 7
			            // is replaced by a new g of 5, while an equal g keeps the queued node. The
			            // old node is removed from open first so the set never holds two nodes for
			            // the edge.
			            MTSearchNode existingNode = edgeNodes.get(edge);
			            if(existingNode == null || tentativeNode.g < existingNode.g) {
			            	if(existingNode != null) open.remove(existingNode);
			                open.add(tentativeNode);
			                edgeNodes.put(edge, tentativeNode);
			                // The counter advances only when a node is queued; a rejected
			                // candidate's id is reused.
			                nodeid++;
			            }
			        }
		        } else {
		        	// On success, a crossing with no destination tri over an edge that is not an
		        	// exit gets the tri across the edge from the one before it: the parent's tri,
		        	// or startTri at the root.
		        	if(destTri == null && !crossedEdge.isExit()) {
		        		Tri triBefore = node.parent != null ? node.parent.dstTri : startTri;
		        		node.dstTri = crossedEdge.getAdjTri(triBefore);
		        	}
		        	goalNode = node;
		        	reachResult = result;
		            break;
		        }
		    }
		    
		    if(goalNode != null) {
		    	return new AStarSuccess(goalNode, reachResult);
		    }
		    
		    // Zero when the search ran out without a recorded reason, for example when every
		    // candidate exceeded abortDist.
		    return new PathGen.PathFailure(failures);
		}
	}
	
	/**
	 * No closed set and no per-edge dedupe: every accepted successor is queued, placed by
	 * getNextNodeStringPullFull, so the open set may hold many nodes for one edge reached by
	 * different routes.
	 */
	public static class AStarStringPull implements IAStar, Serializable {
		private static final long serialVersionUID = 1;

		@Override
		public PathGen.IPathResult generatePath(Mesh navMesh, Tri startTri, WingedEdge startEdge, Vertex startVertex, Point3d startPt, PathGen.IPathGoal goal, double radius, double abortDist, Predicate<PathChange> pathFilter, Consumer<DebugInfo> dbgInfo) {
			if(startTri == null) return new PathGen.PathFailure(PathGen.IPathResult.TOO_FAR);
			
			SplitEdge[] sedges = navMesh.getShortenedEdges(radius);
			double minStartDist = goal.getMinDistance(sedges, startPt);
			if(Double.isInfinite(minStartDist)) return new PathGen.PathFailure(PathGen.IPathResult.PATH_TOO_NARROW);
			if(minStartDist > abortDist) return new PathGen.PathFailure(PathGen.IPathResult.TOO_FAR);

			Consumer<MTSearchNode> debugNodes = openedNode -> {};
			if(dbgInfo != null){
				final DebugInfo di = new DebugInfo(goal);
				debugNodes = openedNode -> { di.openedNodes.add(openedNode); };
				dbgInfo.accept(di);
			}
			
		    TreeSet<MTSearchNode> open = new TreeSet<MTSearchNode>();
		    int failures = 0;
		    MTSearchNode goalNode = null;
		    PathGen.GoalDest reachResult = null;
		    int nodeid = 0;

		    // The closed set is discarded; start edges are excluded only by each path's own
		    // contains check.
		    nodeid = getStartNodes(sedges, nodeid, startPt, startTri, startEdge, startVertex, goal, pathFilter, open, new IdentityHashSet<WingedEdge>());
		    
			PathChange pc = new PathChange();
		    while (open.isEmpty() == false) {
		        MTSearchNode node = open.pollFirst();
		        
		        debugNodes.accept(node);
		        
		        Tri destTri = node.destTri();
		        WingedEdge crossedEdge = node.destEdge();
		        
		        PathGen.GoalDest result = goal.testReached(pc.set(destTri, crossedEdge, node));
		        if(result == null) {
			        if(destTri == null) continue;
			        
			        for (PathGen.SearchConnection connection : node.dstTri.searchConnections) {
			        	if(!node.edgeFilter.test(connection)) continue;
			        	WingedEdge edge = connection.eu.wedge;
			        	
			            // Re-crossing is prevented only along this node's own ancestry, not across
			            // the whole search.
			            if(node.contains(edge)) continue;
			            
			            if(edge.isBoundary()) {
			            	failures |= PathGen.IPathResult.BOUNDARY;
			            	continue;
			            }
			            
			            SplitEdge sedge = sedges[edge.id];
			            if(sedge != null && sedge.splits.length == 0) {
			            	failures |= PathGen.IPathResult.PATH_TOO_NARROW;
			            	continue;
			            }
			            
			        	Tri adjTri = connection.tri;
			        	if(!pathFilter.test(pc.set(adjTri, edge, node))) {
			        		if(adjTri != null && pathFilter.test(pc.set(null, edge, node))) {
			        			adjTri = null;
			        		} else {
				            	failures |= PathGen.IPathResult.EDGE_FILTERED;
				            	continue;
			        		}
			        	}
			            
		            	// Always the full string pull, whatever NextNodeType is configured
		            	// elsewhere.
		            	MTSearchNode tentativeNode = getNextNodeStringPullFull(navMesh, sedges, new TriPoint(startTri, startPt), goal, radius, nodeid, node, adjTri, edge);
		                if(tentativeNode.f > abortDist) {
		                	continue;
		                }
			            
	                	open.add(tentativeNode);
		                nodeid++;
			    }
		        } else {
		        	if(destTri == null && !crossedEdge.isExit()) {
		        		Tri triBefore = node.parent != null ? node.parent.dstTri : startTri;
		        		node.dstTri = crossedEdge.getAdjTri(triBefore);
		        	}
		        	goalNode = node;
		        	reachResult = result;
		        	break;
		        }
		    }
		    
		    if(goalNode != null) {
		    	return new AStarSuccess(goalNode, reachResult);
		    }
		    
		    return new PathGen.PathFailure(failures);
		}
	}

	/**
	 * Places several nodes per edge, at evenly spaced samples inside each passable range, and
	 * keeps the cheapest node per sample.
	 */
	public static class AStarSampled implements IAStar, Serializable {
		private static final long serialVersionUID = 1;
		
		/**
		 * Lower bound on samples per passable range.
		 */
		public final int minSamples;
		/**
		 * Upper bound on samples per passable range; it caps the count even when sampleDist asks
		 * for more.
		 */
		public final int maxSamples;
		/**
		 * Target spacing between samples, in edge length units.
		 */
		public final double sampleDist;
		
		public AStarSampled() {
			this(DEF_MIN_SAMPLE_SEGS, DEF_MAX_SAMPLE_SEGS, DEF_SAMPLE_DIST);
		}
		
		public AStarSampled(int minSamples, int maxSamples, double sampleDist) {
			this.minSamples = minSamples;
			this.maxSamples = maxSamples;
			this.sampleDist = sampleDist;
		}
		
		@Override
		public PathGen.IPathResult generatePath(Mesh navMesh, Tri startTri, WingedEdge startEdge, Vertex startVertex, Point3d startPt, PathGen.IPathGoal goal, double radius, double abortDist, Predicate<PathChange> pathFilter, Consumer<DebugInfo> dbgInfo) {
			if(startTri == null) return new PathGen.PathFailure(PathGen.IPathResult.TOO_FAR);
			
			SplitEdge[] sedges = navMesh.getShortenedEdges(radius);
			double minStartDist = goal.getMinDistance(sedges, startPt);
			if(Double.isInfinite(minStartDist)) return new PathGen.PathFailure(PathGen.IPathResult.PATH_TOO_NARROW);
			if(minStartDist > abortDist) return new PathGen.PathFailure(PathGen.IPathResult.TOO_FAR);


			Consumer<MTSearchNode> debugNodes = openedNode -> {};
			if(dbgInfo != null){
				final DebugInfo di = new DebugInfo(goal);
				debugNodes = openedNode -> { di.openedNodes.add(openedNode); };
				dbgInfo.accept(di);
			}
			
		    TreeSet<MTSearchNode> open = new TreeSet<MTSearchNode>();
		    Map<WingedEdge, List<MTSearchNode>> edgeNodes = new HashMap<WingedEdge, List<MTSearchNode>>();
		    int failures = 0;
		    MTSearchNode goalNode = null;
		    PathGen.GoalDest reachResult = null;
		    int nodeid = 0;
		    
		    nodeid = getStartNodes(sedges, nodeid, startPt, startTri, startEdge, startVertex, goal, pathFilter, open, new IdentityHashSet<WingedEdge>());
		    
		    // An edge left whole by the radius is sampled over its full parameter range from 0 to
		    // 1.
		    double[] fullSeg = new double[] { 0.0, 1.0 };
		    
			PathChange pc = new PathChange();
		    while (open.isEmpty() == false) {
		        MTSearchNode node = open.pollFirst();
		        
		        debugNodes.accept(node);
		        
		        Tri destTri = node.destTri();
		        WingedEdge crossedEdge = node.destEdge();
		        
		        PathGen.GoalDest result = goal.testReached(pc.set(destTri, crossedEdge, node));
		        if(result == null) {
			        if(destTri == null) continue;
			        
			        for (PathGen.SearchConnection c : node.dstTri.searchConnections) {
			        	if(!node.edgeFilter.test(c)) continue;
			        	WingedEdge edge = c.eu.wedge;
			        	
			            // Only an immediate back-crossing is excluded; the per-sample g comparison
			            // below keeps a revisit from queueing a node unless it is cheaper.
			            if(edge == crossedEdge) continue;
			            
			            if(edge.isBoundary()) {
			            	failures |= PathGen.IPathResult.BOUNDARY;
			            	continue;
			            }
			            
			            SplitEdge sedge = sedges[edge.id];
			            if(sedge != null && sedge.splits.length == 0) {
			            	failures |= PathGen.IPathResult.PATH_TOO_NARROW;
			            	continue;
			            }
			            
			            Tri adjTri = c.tri;
			        	if(!pathFilter.test(pc.set(adjTri, edge, node))) {
			        		if(adjTri != null && pathFilter.test(pc.set(null, edge, node))) {
			        			adjTri = null;
			        		} else {
				            	failures |= PathGen.IPathResult.EDGE_FILTERED;
				            	continue;
			        		}
			        	}
			            
			            // Each edge keeps one node per sample point, indexed by ix across all
			            // ranges. An empty list means the edge has not been reached yet, so new
			            // nodes are appended rather than replaced; a sample pruned then keeps its
			            // place as null.
			            List<MTSearchNode> newEdgeNodes = edgeNodes.computeIfAbsent(edge, e -> new ArrayList<MTSearchNode>());
			            // Null on the first visit to the edge, which switches the loop below from
			            // replacing entries to appending them.
			            List<MTSearchNode> existingEdgeNodes = newEdgeNodes.isEmpty() ? null : newEdgeNodes;
			            int ix = 0;
			            // Read in pairs, each pair being the start and end parameters of one
			            // passable range.
			            double[] segs = sedge == null ? fullSeg : sedge.splits;
			            for(int m = 0; m < segs.length; ) {
			            	double t1 = segs[m++];
			            	double t2 = segs[m++];
			            	double elen = edge.base.length();
			            	// Example: t1 0.2, t2 0.8, length 4, spacing 0.5 gives 0.6 * 4 / 0.5 =
			            	// 4.8, ceiling 5, at least 1, capped at 3 samples.
			            	int nsegs = Math.min(Math.max(minSamples, (int)Math.ceil((t2 - t1) * elen / sampleDist)), maxSamples);
			            	// Samples sit at the centres of nsegs equal sub-ranges: with 3 samples
			            	// the fractions are 1/6, 1/2 and 5/6, so t1 0.2 and t2 0.8 give t =
			            	// 0.3, 0.5 and 0.7.
			            	double toffset = 0.5 / nsegs;
			            	double insamples = 1.0 / nsegs;
				            for(int n = 0; n < nsegs; ++n, ++ix) {
				            	double t = theUtil.lerp(t1, t2, toffset + n * insamples);
				            	Point3d p = edge.base.get(t);
				            	MTSearchNode existingNode = existingEdgeNodes != null ? existingEdgeNodes.get(ix) : null;
				            	// The leg from the parent's point to the sample crosses the
				            	// parent's tri, so that tri's speed factor scales it.
				            	double g = node.g + getModifiedDistToDest(node.dstTri, node.destpt.distance(p));
				            	// The same sample point always has the same estimate, so an
				            	// existing node's h is reused instead of asking the goal again.
				            	double h = existingNode != null ? existingNode.f - existingNode.g : goal.getMinDistance(sedges, p);
				            	double f = g + h;
				                if(f > abortDist) {
				                	// On a first visit a pruned sample still takes a null slot so
				                	// later indices stay aligned.
				                	if(existingEdgeNodes == null) newEdgeNodes.add(null);
				                	continue;
				                }
				                if(existingNode == null) {
					            	// The parent's corner is passed on unchanged; this search does
					            	// no corner tracking.
					            	MTSearchNode tentativeNode = new MTSearchNode(nodeid++, node, adjTri, edge, p, node.corner, g, h);
					                open.add(tentativeNode);
					                if(existingEdgeNodes == null) newEdgeNodes.add(tentativeNode);
					                else existingEdgeNodes.set(ix, tentativeNode);
					            } else if(g < existingNode.g) {
					            	open.remove(existingNode);
					            	MTSearchNode tentativeNode = new MTSearchNode(nodeid++, node, adjTri, edge, p, node.corner, g, h);
					                open.add(tentativeNode);
					                existingEdgeNodes.set(ix, tentativeNode);
					            }
				            }
			            }
			        }
		        } else {
		        	if(destTri == null && !crossedEdge.isExit()) {
		        		Tri triBefore = node.parent != null ? node.parent.dstTri : startTri;
		        		node.dstTri = crossedEdge.getAdjTri(triBefore);
		        	}
		        	goalNode = node;
		        	reachResult = result;
		            break;
		        }
		    }
		    
		    if(goalNode != null) {
		    	return new AStarSuccess(goalNode, reachResult);
		    }
		    
		    return new PathGen.PathFailure(failures);
		}
	}

	
	/**
	 * Places the node at the passable point of the edge nearest the parent's point; g adds that
	 * leg scaled by the parent's tri, and h is the goal's minimum distance from the new point.
	 */
	private static MTSearchNode getNextNodeClosestPoint(Mesh mesh, SplitEdge[] sedges, TriPoint startPt, PathGen.IPathGoal goal, double radius, int id, MTSearchNode parent, Tri dstTri, WingedEdge edge) {
    	Point3d dstPt = getClosestPointOnEdge(edge, sedges[edge.id], parent.destpt);
    	return new MTSearchNode(id, parent, dstTri, edge, dstPt, parent.corner, parent.g + getModifiedDistToDest(parent.dstTri, parent.destpt.distance(dstPt)), goal.getMinDistance(sedges, dstPt));
	}
	
	/**
	 * Places the node at the edge midpoint, or at the passable parameter nearest 0.5 on a
	 * shortened edge, with costs as in getNextNodeClosestPoint.
	 */
	private static MTSearchNode getNextNodeMidpoint(Mesh mesh, SplitEdge[] sedges, TriPoint startPt, PathGen.IPathGoal goal, double radius, int id, MTSearchNode parent, Tri dstTri, WingedEdge edge) {
    	Point3d dstPt = getMidpointOnEdge(edge, sedges[edge.id]);
    	return new MTSearchNode(id, parent, dstTri, edge, dstPt, parent.corner, parent.g + getModifiedDistToDest(parent.dstTri, parent.destpt.distance(dstPt)), goal.getMinDistance(sedges, dstPt));
	}
	
	/**
	 * Only FACTOR modifiers on tris with terrain scale the distance, by division: a factor of 0.5
	 * turns a distance of 3 into 6. Any other tri returns the distance unchanged.
	 */
	private static double getModifiedDistToDest(Tri crossedTri, double distToDest) {
		if(crossedTri != null && crossedTri.terrain != null && crossedTri.getSpeedModifier().type == SpeedModifier.Type.FACTOR) return distToDest / crossedTri.getSpeedModifier().value;
		else return distToDest;
	}
	
	/**
	 * Rebuilds the whole corridor of crossed edges from the start through the new edge and
	 * string-pulls it from the fixed start point. Because ancestors are prepended, the corridor is
	 * in start-first order, and the root's null edge is left out.
	 */
	private static MTSearchNode getNextNodeStringPullFull(Mesh mesh, SplitEdge[] sedges, TriPoint startPt, PathGen.IPathGoal goal, double radius, int id, MTSearchNode parent, Tri dstTri, WingedEdge edge) {
    	Deque<TriEdge> edges = new ArrayDeque<>();
    	edges.addFirst(new TriEdge(dstTri, edge));
    	MTSearchNode node = parent;
    	while(node != null) {
    		if(node.edge != null) {
    			edges.addFirst(new TriEdge(node.dstTri, node.edge));
    		}
    		node = node.parent;
    	}
    	
    	// Asks whether crossing the new edge alone reaches a goal; the answer tells the string
    	// pull where to end.
    	PathGen.GoalDest goalReached = goal.testReached(new PathChange(dstTri, edge, null));
    	List<TriPoint> points = StringPull.stringPullFixedStartPoint(mesh, new ArrayList<>(edges), goalReached, startPt, goal, radius);
    	TriPoint dstPt;
    	double g;
    	double h;
    	if(!points.isEmpty()) {
    		// If the new edge itself reaches the goal, the pulled path is complete: its last point
    		// is the destination, g is its full length and h is 0.
    		if(goalReached != null && goalReached.edge == edge) {
    			dstPt = points.get(points.size() - 1);
    			g = PathGen.getPathLength(points);
    			h = 0;
    		} else {
    			// Otherwise the last pulled point is treated as the remaining target. With only
    			// one point the node stays at the start with g 0 and h the distance to that point;
    			// with more, the node sits at the second-to-last point, with g the length up to it
    			// and h the straight distance to the last point.
    			if(points.size() < 2) {
    				dstPt = startPt;
    				g = 0.0;
    				h = dstPt.p.distance(points.get(0).p);
    			} else {
    				dstPt = points.get(points.size() - 2);
    				g = PathGen.getPathLength(points.subList(0, points.size() - 1));
    				h = dstPt.p.distance(points.get(points.size() - 1).p);
    			}
    		}
    	} else {
    		// An empty pull leaves the node at the start with the goal's minimum distance as h.
    		g = 0;
    		h = goal.getMinDistance(sedges, startPt.p);
    		dstPt = startPt;
    	}
    	return new MTSearchNode(id, parent, dstTri, edge, dstPt.p, parent.corner, g, h);
	}
	
	/**
	 * Finds the last corner the string still bends around and the point on the new edge seen from
	 * it, then measures g from that corner with calcG and h from the point to the corner's nearest
	 * goal. The transport-door filter is applied last, so it reaches this node's descendants.
	 */
	private static MTSearchNode getNextNodeStringPull(Mesh mesh, SplitEdge[] sedges, TriPoint startPt, PathGen.IPathGoal goal, double radius, int id, MTSearchNode parent, Tri dstTri, WingedEdge edge) {
    	Pair<CornerNode, Point3d> spresult = stringPullQuickAndDirty(mesh, sedges, goal, parent, edge);
    	CornerNode corner = spresult.v1;
    	Point3d dstPt = spresult.v2;
    	double g = calcG(sedges, parent, dstPt, corner);
    	double h = goal.getDistance(sedges, corner.nearestGoal, dstPt);
		
    	MTSearchNode node = new MTSearchNode(id, parent, dstTri, edge, dstPt,corner, g, h);
    	applyEdgeFilter(node, dstTri, edge);
    	return node;
	}

	private static Pair<CornerNode, Point3d> stringPullQuickAndDirty(Mesh mesh, SplitEdge[] sedges, PathGen.IPathGoal goal, MTSearchNode parent, WingedEdge edge) {
		MTSearchNode testNode = new MTSearchNode(-1, parent, null, edge, GeomConstants.PNT3D_ORIGIN, parent.corner, 0.0, 0.0);
		CornerNode corner = testNode.parent.corner;
		
		while(corner.edge != testNode.edge) {
			NextCorner nextCorner = findNextCorner(mesh, sedges, corner, goal, testNode);
			if(nextCorner == null) {
				Point3d dstPt = getClosestPointOnEdge(testNode.edge, sedges[testNode.edge.id], corner.nearestGoalPt.p);
				return new Pair<>(corner, dstPt);
			}
			
			WingedEdge nextCornerEdge = nextCorner.edge;
			Point3d nextCornerPt = nextCorner.edgePt;
			if(nextCornerEdge == testNode.edge) {
				return new Pair<>(corner, nextCornerPt);
			}
			
			// The new corner gets its own goal projection, which becomes the string's target on
			// the next pass.
			Pair<PathGen.GoalDest, TriPoint> projected = goal.project(sedges, nextCornerPt);
			assert projected != null;
			MTSearchNode cornerNode = parent;
			while(cornerNode != null && cornerNode.edge != nextCornerEdge) cornerNode = cornerNode.parent;
			assert cornerNode != null;
			// g at the new corner is measured from the previous corner through the ancestor that
			// crossed the corner's edge. The fallback is an unscaled straight leg.
			double cornerG = cornerNode != null ? calcG(sedges, cornerNode, nextCornerPt, corner) : (corner.g + corner.loc.distance(nextCornerPt));
			corner = new CornerNode(nextCornerEdge, nextCornerPt, cornerG, projected.v1, projected.v2);
		}
		assert false;
		return new Pair<>(corner, corner.loc);
	}

	/**
	 * The edge where the string bends and the bend point on it.
	 */
	private static class NextCorner {
		public final WingedEdge edge;
		public final Point3d edgePt;
		
		public NextCorner(WingedEdge edge, Point3d edgePt) {
			this.edge =edge;
			this.edgePt = edgePt;
		}
	}
	
	/**
	 * Collects every node polled from the open set, in polling order, together with the goal
	 * searched for.
	 */
	public static class DebugInfo implements Serializable {
		private static final long serialVersionUID = 1;

		public final List<MTSearchNode> openedNodes = new ArrayList<>();
		public final PathGen.IPathGoal goal;
		
		public DebugInfo(PathGen.IPathGoal goal) {
			this.goal = goal;
		}
	}
	
	/**
	 * Pulls a string from the corner toward endPt, which starts as the corner's goal point, and
	 * walks back from nextNode through the ancestors until reaching the corner's edge. When
	 * classifySPEdge returns true, its point becomes the new string end and that edge the
	 * candidate bend, so the candidate kept is the one nearest the corner. A false result with no
	 * candidate yet means the string leaves through nextNode's edge; a false result after a
	 * candidate ends the walk. Null means no bend was found.
	 */
	private static NextCorner findNextCorner(Mesh mesh, SplitEdge[] sedges, CornerNode prevCorner, PathGen.IPathGoal goal, MTSearchNode nextNode) {
		Point3d endPt = prevCorner.nearestGoalPt.p;
		WingedEdge cornerEdge = prevCorner.edge;
		MTSearchNode node = nextNode;
		// Scratch array for classifySPEdge, reused for every edge.
		double[] st = new double[2];
		while(node != null && node.edge != null && node.edge != prevCorner.edge) {
			Pair<Boolean, Point3d> cresult = StringPull.classifySPEdge(prevCorner.loc, endPt, node.edge, sedges, st);
			assert cresult != null;
			if(cresult.v1) {
				endPt = cresult.v2;
				cornerEdge = node.edge;
			} else {
				if(cornerEdge == prevCorner.edge) {
					// For the first edge checked the classifier's point is used directly;
					// otherwise the passable point of the new edge nearest the current string end
					// is used.
					Point3d testEdgePt = nextNode == node ? cresult.v2 : getClosestPointOnEdge(nextNode.edge, sedges[nextNode.edge.id], endPt);
					return new NextCorner(nextNode.edge, testEdgePt);
				} else {
					break;
				}
			}
			node = node.parent;
		}
		
		if(cornerEdge != prevCorner.edge) {
			return new NextCorner(cornerEdge, endPt);
		} else {
			return null;
		}
	}

	/**
	 * Cost from startCorner to endPt along the straight string, split wherever the speed modifier
	 * changes. Walking back from node, each crossed edge whose previous tri differs in modifier is
	 * intersected with the string, and the piece beyond it is divided by the current factor.
	 * Example: 2 units in a FACTOR 0.5 tri and then 3 unmodified gives 2 / 0.5 + 3 = 7, added to
	 * the corner's g.
	 */
	private static double calcG(SplitEdge[] sedges, MTSearchNode node, Point3d endPt, CornerNode startCorner) {
		double[] st = new double[2];
		// The last leg ends inside node's destination tri, so that tri's modifier applies first.
		SpeedModifier speedModifier = getModifier(node.dstTri);
		double totDist = 0.0;
		// The walk stops at the root, at an edgeless node, or at the corner's own edge, where the
		// last piece starts.
		while(node.edge != null && node.edge != startCorner.edge && node.parent != null) {
			Tri crossedTri = node.parent.dstTri;
			SpeedModifier triMod = getModifier(crossedTri);
			if(!theUtil.equal(triMod, speedModifier)) {
				Pair<Boolean, Point3d> cresult = StringPull.classifySPEdge(startCorner.loc, endPt, node.edge, sedges, st);
				Point3d isectPt = cresult.v2;
				double segmentDist = isectPt.distance(endPt);
				totDist += segmentDist / getModFactor(speedModifier);
				speedModifier = triMod;
				endPt = isectPt;
			}
			node = node.parent;
		}
		
		double finalDist = startCorner.loc.distance(endPt);
		totDist += finalDist / getModFactor(speedModifier);
		return startCorner.g + totDist;
	}
	
	/**
	 * Null stands for no scaling; only FACTOR modifiers on tris with terrain count.
	 */
	private static SpeedModifier getModifier(Tri tri) {
		if(tri != null && tri.terrain != null && tri.getSpeedModifier().type == SpeedModifier.Type.FACTOR) return tri.getSpeedModifier();
		else return null;
	}
	
	/**
	 * A missing modifier divides by 1, so distances pass through unchanged.
	 */
	private static double getModFactor(SpeedModifier modifier) {
		return modifier != null ? modifier.value : 1.0;
	}
	
	/**
	 * Finds the nearest parameter on the full edge segment; on a shortened edge it is moved to the
	 * closest passable parameter.
	 */
	private static Point3d getClosestPointOnEdge(WingedEdge edge, SplitEdge sedge, Point3d p) {
		double neart = Inter3D.nearestTOnLineSeg(edge.base.n1.p, edge.base.n2.p, p);
    	if(sedge == null) {
    		return Util3D.linesegPoint(edge.base.n1.p, edge.base.n2.p, neart);
    	} else {
        	double sedget = sedge.findClosest(neart);
        	assert !Double.isNaN(sedget);
        	return sedge.get(sedget);
    	}
	}
	
	/**
	 * On a shortened edge the midpoint becomes the passable parameter nearest 0.5.
	 */
	private static Point3d getMidpointOnEdge(WingedEdge edge, SplitEdge sedge) {
    	if(sedge == null) {
    		return edge.base.midpoint();
    	} else {
        	double sedget = sedge.findClosest(0.5);
        	assert !Double.isNaN(sedget);
        	return sedge.get(sedget);
    	}
	}
	
	/**
	 * The root's corner sits at the start with g 0 and the goal projection of the start point; h
	 * is the goal distance from the start to that projected destination.
	 */
	private static MTSearchNode getStartNode(SplitEdge[] sedges, int id, PathGen.IPathGoal goal, Tri startTri, WingedEdge startEdge, Point3d startPt) {
		Pair<PathGen.GoalDest, TriPoint> projected = goal.project(sedges, startPt);
		assert projected != null;
		MTSearchNode node = new MTSearchNode(id, null, startTri, startEdge, startPt, new CornerNode(startEdge, startPt, 0.0, projected.v1, projected.v2), 0, goal.getDistance(sedges, projected.v1, startPt));
		applyEdgeFilter(node, startTri, startEdge);
		return node;
	}
	
	/**
	 * After crossing a transport door into a transport node, all descendants reject doors adjacent
	 * to that node. The filter is inherited through the MTSearchNode constructor.
	 */
	private static void applyEdgeFilter(MTSearchNode node, Tri tri, WingedEdge edge) {
		if(tri != null && tri.node != null && tri.node.isTransportNode() && edge != null && edge.isTransportDoor()) {
			// The new filter replaces the inherited one rather than combining with it, so an
			// earlier transport restriction no longer applies to this node or its descendants.
			node.edgeFilter = rejectAllConnectedDoors(tri.node);
		}
	}
	
	/**
	 * Rejects connections through doors adjacent to the given node.
	 */
	public static Predicate<PathGen.SearchConnection> rejectAllConnectedDoors(ANode node) {
		return new APredicate<PathGen.SearchConnection>() {
			private static final long serialVersionUID = 1L;
			
			@Override
			public boolean test(PathGen.SearchConnection connection) {
				return !connection.eu.wedge.isDoor() || !connection.eu.wedge.isAdjacent(node);
			}
		};
	}
}
