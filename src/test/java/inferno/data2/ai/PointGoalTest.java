/*
 * Tests point goals on the two-room mesh. It checks equality, when an occupant counts as arrived,
 * which planner steering and idle seeks use, and how progress is read from the path an occupant
 * follows.
 */
package inferno.data2.ai;

import static org.junit.jupiter.api.Assertions.*;

import inferno.data2.Mesh;
import inferno.data2.TriPoint;
import inferno.example.TwoRoomsExample;
import inferno.sim.KB;
import inferno.sim.OccAgent;
import inferno.sim.OccGroup;
import inferno.sim.Occupant;
import inferno.sim.path.EdgeFilters;
import inferno.sim.path.IPath;
import inferno.sim.path.Path;
import inferno.sim.path.PathGen;
import inferno.sim.steering.ITpSource;
import inferno.sim.steering.PathFollow;
import inferno.sim.steering.RegroupPlanner;
import inferno.sim.steering.Shortest;
import inferno.sim.steering.SteerUtil;
import inferno.sim.steering.inverse.Seek;
import inferno.sim.steering.locallyquickest.LocallyQuickest;

import java.util.List;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

class PointGoalTest {
	final Mesh mesh = TwoRoomsExample.newMesh();
	final KB kb = new KB(mesh);

	TriPoint tp(double x, double y) {
		Point3d p = new Point3d(x, y, 0);
		return new TriPoint(mesh.getTri(p), p);
	}

	OccAgent agent(double x, double y) {
		return new OccAgent(new Occupant(1, 1.2, 0.25), tp(x, y));
	}

	@Test
	void equalByPointAndRadius() {
		// A goal built from a constant point source with the flag that selects Shortest equals the
		// plain goal at the same point and radius. The flag therefore takes no part in equality or
		// the hash.
		PointGoal goal = new PointGoal(tp(7, 3), 1);
		PointGoal shortest = new PointGoal(new ITpSource.ConstTpSource(tp(7, 3)), 1, true);
		assertEquals(goal, shortest);
		assertEquals(goal.hashCode(), shortest.hashCode());
		assertNotEquals(goal, new PointGoal(tp(7, 3), 2));
		assertNotEquals(goal, new PointGoal(tp(7, 2), 1));
	}

	@Test
	void reachedOnlyInsideTheRadiusAndInSight() {
		// Radius 2 around (5,3). (4.5,3) lies 0.5 away and in sight. (2,3) lies 3 away. (3.5,3)
		// lies only 1.5 away but behind a wall.
		ISeekGoalInstance inst = new PointGoal(tp(5, 3), 2).begin(kb, agent(1, 3));
		assertTrue(inst.isReached(kb, agent(4.5, 3)));
		assertFalse(inst.isReached(kb, agent(2, 3)));
		assertFalse(inst.isReached(kb, agent(3.5, 3)), "a wall stands between");
		// contains tests the given point, not the agent's place. (5,1) is exactly 2 from the
		// centre and counts, while (5,0.9) is 2.1 away and does not, so the radius is inclusive.
		assertTrue(inst.contains(kb, agent(1, 1), tp(5, 1)));
		assertFalse(inst.contains(kb, agent(1, 1), tp(5, 0.9)));
	}

	@Test
	void steeringAndIdleSeekPickTheirPlanners() {
		OccAgent agent = agent(1, 3);
		// The plain goal steers with LocallyQuickest, and setting the flag switches it to
		// Shortest.
		SteerUtil.SeekSteer quickest = (SteerUtil.SeekSteer) new PointGoal(tp(7, 3), 1).begin(kb, agent).generateSteeringBehavior(kb, agent);
		assertInstanceOf(LocallyQuickest.class, quickest.planner);
		ITpSource src = new ITpSource.ConstTpSource(tp(7, 3));
		SteerUtil.SeekSteer shortest = (SteerUtil.SeekSteer) new PointGoal(src, 1, true).begin(kb, agent).generateSteeringBehavior(kb, agent);
		assertInstanceOf(Shortest.class, shortest.planner);

		ISeekGoalInstance inst = new PointGoal(tp(7, 3), 1).begin(kb, agent);
		// An idle seek uses Shortest and keeps the goal's radius of 1.
		Seek alone = (Seek) inst.getIdleSeek(kb, agent);
		assertInstanceOf(Shortest.class, alone.planner);
		assertEquals(1, alone.radius);
		// Once the agent belongs to a group, the idle seek wraps its planner in RegroupPlanner,
		// which keeps the same planner class the agent used alone.
		new OccGroup(null, List.of(agent));
		Seek grouped = (Seek) inst.getIdleSeek(kb, agent);
		assertInstanceOf(RegroupPlanner.class, grouped.planner);
		assertSame(alone.planner.getClass(), ((RegroupPlanner) grouped.planner).planner.getClass());
	}

	@Test
	void progressFollowsThePath() {
		OccAgent agent = agent(1, 3);
		ISeekGoalInstance inst = new PointGoal(tp(7, 3), 1).begin(kb, agent);
		// With no path to follow yet, progress is the bare PROGRESSING note.
		assertSame(IProgressNote.PROGRESSING, inst.getProgress(kb, agent));

		// Finds a path from the agent to the door edge and makes the agent follow it, so progress
		// can be measured along that path.
		PathGen.IEdgeGoal doorGoal = PathGen.newEdgeGoal(mesh.getEdge(TwoRoomsExample.DOOR[0], TwoRoomsExample.DOOR[1]));
		PathGen.IPathResult result = PathGen.getPath(mesh, agent.getLoc().tri, null, null, agent.getLoc().p, doorGoal, 0.25,
				100, pc -> true, null);
		IPath path = doorGoal.generatePath(kb, agent, result.getPoints(), result.getEdges(), EdgeFilters.acceptAll(), false, null, null);
		agent.setPathFollow(new PathFollow(path));
		// 3.25 is the straight run from (1,3) to the door corner at (4,1.75): the square root of
		// 3² plus 1.25². The first read counts as progressing. A second read without moving does
		// not, because the remaining distance is no smaller.
		SeekProgressNote note = (SeekProgressNote) inst.getProgress(kb, agent);
		assertSame(mesh.getEdge(TwoRoomsExample.DOOR[0], TwoRoomsExample.DOOR[1]).getDoorNode(), note.firstDoor);
		assertEquals(3.25, note.remainingDist, 1e-9);
		assertTrue(note.progressing);
		assertFalse(((SeekProgressNote) inst.getProgress(kb, agent)).progressing, "no nearer than before");

		// An empty path leaves the remaining distance infinite.
		agent.setPathFollow(new PathFollow(new Path(List.of(), null)));
		assertEquals(Double.POSITIVE_INFINITY, ((SeekProgressNote) inst.getProgress(kb, agent)).remainingDist);
	}
}
