/*
 * Tests path generation on the two-room mesh and on small meshes built inline. It checks the
 * points and lengths of found paths, the failure codes, door, edge and exit goals, agreement
 * between the other searches and default A*, terrain costs, pruning, door directions, obstruction,
 * touching edges, and a room whose node has the second flag set. The fixture's door is the edge
 * between vertices 2 and 3, and the exit is the edge between 7 and 8.
 */
package inferno.sim.path;

import static org.junit.jupiter.api.Assertions.*;

import inferno.data2.ANode;
import inferno.data2.DoorDir;
import inferno.data2.Mesh;
import inferno.data2.SpeedModifier;
import inferno.data2.Tri;
import inferno.data2.TriEdge;
import inferno.data2.TriPoint;
import inferno.data2.Vertex;
import inferno.data2.WingedEdge;
import inferno.example.TwoRoomsExample;
import inferno.sim.KB;
import inferno.sim.OccAgent;
import inferno.sim.Occupant;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

class PathGenTest {
	final Mesh mesh = TwoRoomsExample.newMesh();
	final WingedEdge door = mesh.getEdge(2, 3);
	final WingedEdge exit = mesh.getEdge(7, 8);
	final KB kb = new KB(mesh);

	static TriPoint tp(Mesh mesh, double x, double y) {
		Point3d p = new Point3d(x, y, 0);
		return new TriPoint(mesh.getTri(p), p);
	}

	TriPoint tp(double x, double y) {
		return tp(mesh, x, y);
	}

	/**
	 * Calls the full getPath with the given search type. The fourth argument names a start vertex
	 * when there is one, as the fromVertex case passes.
	 */
	static PathGen.IPathResult path(Mesh mesh, TriPoint from, PathGen.IPathGoal goal, double radius, double abortDist,
			Predicate<PathChange> filter, PathGen.GeneratorType type) {
		return PathGen.getPath(mesh, from.tri, null, null, from.p, goal, radius, abortDist, filter, null, type);
	}

	PathGen.IPathResult path(TriPoint from, PathGen.IPathGoal goal, double radius) {
		// The common case is A* with no abort distance and no edge filtered.
		return path(mesh, from, goal, radius, Double.MAX_VALUE, pc -> true, PathGen.GeneratorType.ASTAR);
	}

	static List<Point3d> points(PathGen.IPathResult result) {
		List<Point3d> pts = new ArrayList<>();
		result.getPoints().forEach(tp -> pts.add(tp.p));
		return pts;
	}

	@Test
	void pointToPointBendsAtTheDoorCorner() {
		// The path bends once, at (4,1.75). Each leg is 3.25 long (3 across and 1.25 up or down),
		// so the total is 6.5, and the door is among the crossed edges.
		PathGen.IPathResult result = PathGen.getPath(mesh, tp(1, 3).tri, null, null, new Point3d(1, 3, 0),
				new PathGen.PointGoal(tp(7, 3)), 0.25, Double.MAX_VALUE, pc -> true, null);
		assertInstanceOf(PathGen.PathSuccess.class, result);
		assertEquals(List.of(new Point3d(1, 3, 0), new Point3d(4, 1.75, 0), new Point3d(7, 3, 0)), points(result));
		assertTrue(result.getEdges().stream().anyMatch(te -> te.edge == door));
		assertEquals(6.5, result.getLength(), 1e-9);

		// A start and goal with nothing between them give a two-point path.
		assertEquals(List.of(new Point3d(1, 0.5, 0), new Point3d(3, 3.5, 0)),
				points(path(tp(1, 0.5), new PathGen.PointGoal(tp(3, 3.5)), 0.25)));
	}

	@Test
	void failuresCarryTheirCodes() {
		PathGen.PointGoal goal = new PathGen.PointGoal(tp(7, 3));
		// A radius of 0.6 is too wide to pass the door.
		assertTrue(path(tp(1, 3), goal, 0.6).testPathTooNarrow());
		// Filtering out the door edge leaves no way through.
		assertTrue(path(mesh, tp(1, 3), goal, 0.25, Double.MAX_VALUE, pc -> pc.edge != door, PathGen.GeneratorType.ASTAR).testEdgeFiltered());
		// An abort distance of 5 is below the 6.5 the path needs, so the search gives up as too
		// far.
		assertTrue(path(mesh, tp(1, 3), goal, 0.25, 5, pc -> true, PathGen.GeneratorType.ASTAR).testTooFar());
		// A start with no triangle is also reported as too far.
		assertTrue(path(mesh, new TriPoint(null, new Point3d(1, 3, 0)), goal, 0.25, 100, pc -> true, PathGen.GeneratorType.ASTAR).testTooFar());

		// Two triangles with no shared edge, so the goal's triangle cannot be reached and BOUNDARY
		// is the only failure code.
		Mesh apart = new Mesh(new double[][] { { 0, 0, 0 }, { 1, 0, 0 }, { 0, 1, 0 }, { 5, 0, 0 }, { 6, 0, 0 }, { 5, 1, 0 } },
				new int[][] { { 0, 1, 2 }, { 3, 4, 5 } });
		PathGen.IPathResult cutOff = path(apart, tp(apart, 0.2, 0.2), new PathGen.PointGoal(tp(apart, 5.2, 0.2)), 0, 100,
				pc -> true, PathGen.GeneratorType.ASTAR);
		assertFalse(cutOff.isSuccessful());
		assertEquals(PathGen.IPathResult.BOUNDARY, cutOff.getFailureCodes());
	}

	@Test
	void doorEdgeAndExitGoals() {
		// A door goal stops at the door corner, and its last crossed edge is the door.
		ANode doorNode = door.getDoorNode();
		PathGen.IPathResult toDoor = path(tp(1, 3), PathGen.newDoorGoal(doorNode), 0.25);
		assertEquals(List.of(new Point3d(1, 3, 0), new Point3d(4, 1.75, 0)), points(toDoor));
		assertSame(door, toDoor.getEdges().get(toDoor.getEdges().size() - 1).edge);

		// Two edges make a MultiEdgeGoal, which ends at whichever edge the start reaches. From
		// (1,3) the path still passes the door corner. From (7,3) it runs straight to (8,3) on the
		// exit.
		PathGen.IEdgeGoal either = PathGen.newEdgeGoal(door, exit);
		assertInstanceOf(PathGen.MultiEdgeGoal.class, either);
		assertEquals(new Point3d(4, 1.75, 0), points(path(tp(1, 3), either, 0.25)).get(1));
		PathGen.IPathResult toExit = path(tp(7, 3), either, 0.25);
		assertEquals(List.of(new Point3d(7, 3, 0), new Point3d(8, 3, 0)), points(toExit));

		OccAgent agent = new OccAgent(new Occupant(1, 1.2, 0.25), tp(1, 3));
		PathGen.PointGoal pointGoal = new PathGen.PointGoal(tp(7, 3));
		PathGen.IPathResult toPoint = path(tp(1, 3), pointGoal, 0.25);
		// Turned into a followable path, a point goal ends in a WaypointSeek at the goal point.
		IPath seeks = pointGoal.generatePath(kb, agent, toPoint.getPoints(), toPoint.getEdges(), EdgeFilters.acceptAll(), false, null, null);
		assertInstanceOf(WaypointSeek.class, seeks.pointAt(seeks.getNumPoints(false) - 1));
		assertEquals(tp(7, 3), seeks.pointAt(seeks.getNumPoints(false) - 1).getSeekPt());

		// A door goal ends in a DoorSeek that pairs the door node with the door's direction toward
		// the seek point's triangle, which lies in the room named Right room.
		IPath doorSeeks = PathGen.newDoorGoal(doorNode).generatePath(kb, agent, toDoor.getPoints(), toDoor.getEdges(),
				EdgeFilters.acceptAll(), false, null, null);
		IPathSeek last = doorSeeks.pointAt(doorSeeks.getNumPoints(false) - 1);
		assertInstanceOf(DoorSeek.class, last);
		assertSame(doorNode, last.getTargetDoor().v1);
		assertEquals("Right room", last.getSeekPt().tri.node.name);
		assertSame(door.getDir(last.getSeekPt().tri), last.getTargetDoor().v2);

		// An exit edge goal ends in an ExitSeek on the exit's door node.
		IPath exitSeeks = PathGen.newEdgeGoal(exit).generatePath(kb, agent, toExit.getPoints(), toExit.getEdges(),
				EdgeFilters.acceptAll(), false, null, null);
		IPathSeek exitSeek = exitSeeks.pointAt(exitSeeks.getNumPoints(false) - 1);
		assertInstanceOf(ExitSeek.class, exitSeek);
		assertSame(exit.getDoorNode(), exitSeek.getTargetDoor().v1);
	}

	@Test
	void otherSearchesFindNoShorterPath() {
		TriPoint from = tp(1, 3);
		PathGen.PointGoal goal = new PathGen.PointGoal(tp(7, 3));
		// The geodesic search gives the same 6.5 length and fails with the same narrow-path code
		// at radius 0.6.
		double shortest = path(from, goal, 0.25).getLength();
		PathGen.IPathResult geodesic = path(mesh, from, goal, 0.25, Double.MAX_VALUE, pc -> true, PathGen.GeneratorType.GEODESIC);
		assertInstanceOf(PathGen.PathSuccess.class, geodesic);
		assertEquals(shortest, geodesic.getLength(), 1e-9);
		assertTrue(path(mesh, from, goal, 0.6, Double.MAX_VALUE, pc -> true, PathGen.GeneratorType.GEODESIC).testPathTooNarrow());

		// The sampled and string-pulled A* searches, plus one single A* for each next-node type.
		List<AStar.IAStar> searches = new ArrayList<>(List.of(new AStar.AStarSampled(), new AStar.AStarStringPull()));
		for (AStar.NextNodeType type : AStar.NextNodeType.values()) searches.add(new AStar.AStarSingle(type.getNextNode));
		// At an abort distance of 10 some samples are pruned on an edge that the search reaches again.
		for (AStar.IAStar search : searches) for (double abortDist : new double[] { Double.MAX_VALUE, 10 }) {
			// Each search's raw result is string-pulled from the fixed start and must match the
			// default length. The search's name labels a failure.
			AStar.AStarSuccess r = (AStar.AStarSuccess) search.generatePath(mesh, from.tri, null, null, from.p, goal, 0.25,
					abortDist, pc -> true, null);
			List<TriPoint> pulled = StringPull.stringPullFixedStartPoint(mesh, AStar.getPathEdgePoints(r.node), r.goalReached, from, goal, 0.25);
			assertEquals(shortest, PathGen.getPathLength(pulled), 1e-9, search.toString());
		}
		// testPath returns the raw A* success type.
		assertInstanceOf(AStar.AStarSuccess.class, PathGen.testPath(mesh, from.tri, null, null, from.p, goal, 0.25, Double.MAX_VALUE, pc -> true, null));
	}

	@Test
	void slowTerrainLosesToALongerClearWay() {
		// A 4 by 4 grid of vertices 2 apart. Vertex i sits at (2·(i%4), 2·(i/4)), so vertex 5 is
		// at (2,2).
		double[][] pts = new double[16][];
		for (int i = 0; i < 16; i++) pts[i] = new double[] { 2 * (i % 4), 2 * (i / 4), 0 };
		int[][] tris = new int[18][];
		// Each of the 9 cells has lower-left vertex v = c%3 + 4·(c/3) and splits along its
		// diagonal from v to v+5. For example, cell 4 has v = 5 and becomes triangles 8 and 9.
		for (int c = 0; c < 9; c++) {
			int v = c % 3 + 4 * (c / 3);
			tris[2 * c] = new int[] { v, v + 1, v + 5 };
			tris[2 * c + 1] = new int[] { v, v + 5, v + 4 };
		}
		Mesh grid = new Mesh(pts, tris);
		PathGen.PointGoal goal = new PathGen.PointGoal(tp(grid, 5, 3));
		// The straight line from (1,3) to (5,3) runs 4 across the centre cell.
		assertEquals(4, path(grid, tp(grid, 1, 3), goal, 0, 100, pc -> true, PathGen.GeneratorType.ASTAR).getLength(), 1e-9);

		// Triangles 8 and 9 make up the centre cell, from (2,2) to (4,4), which now moves at a
		// tenth of normal speed.
		Tri[] slow = { grid.tris.get(8), grid.tris.get(9) };
		for (Tri t : slow) t.terrain = new SpeedModifier(SpeedModifier.Type.FACTOR, 0.1);
		PathGen.IPathResult around = path(grid, tp(grid, 1, 3), goal, 0, 100, pc -> true, PathGen.GeneratorType.ASTAR);
		// The detour runs √2 to a corner of the centre cell, 2 along one of its sides and √2 to
		// the goal, and touches neither slow triangle.
		assertEquals(2 + 2 * Math.sqrt(2), around.getLength(), 1e-9);
		assertTrue(around.getEdges().stream().noneMatch(te -> te.tri == slow[0] || te.tri == slow[1]));
	}

	@Test
	void pruningDoorDirectionsObstructionAndTouchingEdges() {
		// Three waypoints on the line y = 1.5, then a turn up to (7,3).
		List<IPathSeek> seeks = new ArrayList<>();
		for (double[] p : new double[][] { { 1, 1.5 }, { 4, 1.5 }, { 7, 1.5 }, { 7, 3 } }) {
			seeks.add(new WaypointSeek(tp(p[0], p[1]), EdgeFilters.acceptAll()));
		}
		Path path = new Path(seeks, null);
		// Without pruning, all four points stay. With pruning, the one at (4,1.5) drops, so
		// (7,1.5) becomes the second point.
		assertEquals(4, PathGen.getPrunedPath(kb, path, false).getNumPoints(false));
		IPath pruned = PathGen.getPrunedPath(kb, path, true);
		assertEquals(3, pruned.getNumPoints(false));
		assertEquals(new Point3d(7, 1.5, 0), pruned.pointAt(1).getSeekPt().p);

		// With a path edge in the right room's triangle, the door's inferred direction leads into
		// that triangle. With no edges, the exit falls back to its exit direction and the door to
		// POSITIVE.
		Tri right = tp(4.5, 1.5).tri;
		DoorDir dir = PathGen.getInferredEdgeDir(List.of(new TriEdge(right, door)), door);
		assertSame(right, door.getDestTri(dir));
		assertSame(exit.getExitDir(), PathGen.getInferredEdgeDir(List.of(), exit));
		assertSame(DoorDir.POSITIVE, PathGen.getInferredEdgeDir(List.of(), door));

		// (1,3) to (7,3) hits a wall. The line along y = 1.5 passes through the door unless the
		// filter rejects the door, or a radius of 0.6 at y = 1.2 or 1.2 at y = 1.5 is too wide for
		// it.
		assertTrue(mesh.isPathObstructed(tp(1, 3), tp(7, 3), 0, EdgeFilters.acceptAll()));
		assertFalse(mesh.isPathObstructed(tp(1, 1.5), tp(7, 1.5), 0, EdgeFilters.acceptAll()));
		assertTrue(mesh.isPathObstructed(tp(1, 1.5), tp(7, 1.5), 0, e -> e != door));
		assertTrue(mesh.isPathObstructed(tp(1, 1.2), tp(7, 1.2), 0.6, EdgeFilters.acceptAll()));
		assertTrue(mesh.isPathObstructed(tp(1, 1.5), tp(7, 1.5), 1.2, EdgeFilters.acceptAll()));

		// A point on the door touches it from both of its triangles.
		TriEdge[] onDoor = Mesh.getTouchingEdges(tp(4, 1.5).tri, door, null, new Point3d(4, 1.5, 0));
		assertEquals(2, onDoor.length);
		assertTrue(onDoor[0].edge == door && onDoor[1].edge == door && onDoor[0].tri != onDoor[1].tri);
		// Vertex 2 touches eight triangle edges, each of which ends at it.
		Vertex corner = mesh.vertices.get(2);
		TriEdge[] onVertex = Mesh.getTouchingEdges(tp(3.9, 0.9).tri, null, corner, corner.p);
		assertEquals(8, onVertex.length);
		for (TriEdge te : onVertex) assertTrue(te.edge.base.n1 == corner || te.edge.base.n2 == corner);
		// A point inside a triangle touches no edge.
		assertEquals(0, Mesh.getTouchingEdges(tp(1, 1).tri, null, null, new Point3d(1, 1, 0)).length);

		// Starting on the vertex, the path is one straight run from the vertex to (7,3).
		PathGen.IPathResult fromVertex = PathGen.getPath(mesh, tp(3.9, 0.9).tri, null, corner, corner.p,
				new PathGen.PointGoal(tp(7, 3)), 0, 100, pc -> true, null);
		assertEquals(corner.p.distance(new Point3d(7, 3, 0)), fromVertex.getLength(), 1e-9);
	}

	/** Rooms A, B and C in a row, B with free vertices inside it, joined by doors D1 and D2, the exit above C. */
	static Mesh corridorMesh(boolean liftInB) {
		// Points 6, 11 and 16 repeat points 1, 4 and 8. As a result, A and B share only vertices 2
		// and 3, B and C share only 9 and 10, and the closet shares none.
		double[][] xy = { { 0, 0 }, { 4, 0 }, { 4, 2.5 }, { 4, 3.5 }, { 4, 4 }, { 0, 4 }, { 4, 0 }, { 10, 0 }, { 10, 4 }, { 9.5, 4 },
				{ 8, 4 }, { 4, 4 }, { 6, 1 }, { 8, 1 }, { 7, 3 }, { 6, 4 }, { 10, 4 }, { 10, 8 }, { 9, 8 }, { 7, 8 }, { 6, 8 },
				{ 0, 5 }, { 3, 5 }, { 3, 7 }, { 0, 7 } };
		double[][] pts = new double[xy.length][];
		for (int i = 0; i < xy.length; i++) pts[i] = new double[] { xy[i][0], xy[i][1], 0 };
		Mesh m = new Mesh(pts, new int[][] { { 0, 1, 2 }, { 0, 2, 3 }, { 0, 3, 4 }, { 0, 4, 5 }, { 6, 7, 13 }, { 6, 13, 12 },
				{ 7, 8, 13 }, { 13, 8, 9 }, { 13, 9, 10 }, { 13, 10, 14 }, { 14, 10, 11 }, { 14, 11, 3 }, { 14, 3, 2 },
				{ 14, 2, 12 }, { 12, 2, 6 }, { 12, 13, 14 }, { 15, 10, 19 }, { 10, 9, 19 }, { 9, 18, 19 }, { 9, 16, 18 },
				{ 16, 17, 18 }, { 15, 19, 20 }, { 21, 22, 23 }, { 21, 23, 24 } });
		ANode[] rooms = { new ANode("A", false), new ANode("B", liftInB), new ANode("C", false), new ANode("Closet", false) };
		// Triangles 0–3 are A, 4–15 are B, 16–21 are C, and 22–23 are the closet.
		for (Tri t : m.tris) t.node = rooms[t.id < 4 ? 0 : t.id < 16 ? 1 : t.id < 22 ? 2 : 3];
		// D1 lies on edge 2–3 between A and B, D2 on edge 9–10 between B and C, and Exit on edge
		// 18–19 along C's top at y = 8.
		new ANode("D1", false, List.of(m.getEdge(2, 3)));
		new ANode("D2", false, List.of(m.getEdge(9, 10)));
		new ANode("Exit", true, List.of(m.getEdge(18, 19)));
		return m;
	}

	static PathGen.IPathResult path(Mesh m, double radius, double[] fromTo, PathGen.GeneratorType type) {
		return path(m, tp(m, fromTo[0], fromTo[1]), new PathGen.PointGoal(tp(m, fromTo[2], fromTo[3])), radius, Double.MAX_VALUE,
				pc -> true, type);
	}

	@Test
	void defaultSearchBendsAtCornersTerrainAndTransportRooms() {
		Mesh m = corridorMesh(false);
		// Each row gives the radius, the start x and y, the goal x and y, and the expected length,
		// checked to 1e-4.
		double[][] cases = { { 0, 2, 1, 7, 7, 9.9343 }, { 0.25, 6.5378, 4.4503, 7.1103, 0.8346, 5.1753 },
				{ 0, 2.1005, 0.2431, 9.3773, 1.6084, 8.4006 }, { 0.25, 1, 1, 9, 7, 11.0421 }, { 0.25, 2, 1, 7, 7, 10.3842 } };
		for (double[] c : cases) {
			double[] fromTo = { c[1], c[2], c[3], c[4] };
			assertEquals(c[5], path(m, c[0], fromTo, PathGen.GeneratorType.ASTAR).getLength(), 1e-4);
		}

		// Triangle 15, with corners (6,1), (8,1) and (7,3), lies across the run at y = 1.5. At
		// factor 0.87, crossing it still keeps the straight length of 4. At 0.86 the path goes
		// under it through (6,1) and (8,1): √1.25 + 2 + √1.25.
		Tri slow = m.tris.get(15);
		slow.terrain = new SpeedModifier(SpeedModifier.Type.FACTOR, 0.87);
		double[] across = { 5, 1.5, 9, 1.5 };
		assertEquals(4, path(m, 0, across, PathGen.GeneratorType.ASTAR).getLength(), 1e-9);
		slow.terrain = new SpeedModifier(SpeedModifier.Type.FACTOR, 0.86);
		assertEquals(2 + 2 * Math.sqrt(1.25), path(m, 0, across, PathGen.GeneratorType.ASTAR).getLength(), 1e-9);

		// With the flag set on B's node, both A* and the geodesic search from (2,1) in A to (7,7)
		// in C fail with BOUNDARY alone.
		Mesh lift = corridorMesh(true);
		for (PathGen.GeneratorType type : List.of(PathGen.GeneratorType.ASTAR, PathGen.GeneratorType.GEODESIC)) {
			assertEquals(PathGen.IPathResult.BOUNDARY, path(lift, 0, new double[] { 2, 1, 7, 7 }, type).getFailureCodes(), type.toString());
		}
	}
}
