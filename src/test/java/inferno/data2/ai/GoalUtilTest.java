/*
 * Checks GoalUtil on the two-room mesh: whether two occupants' goal instances overlap, either
 * through their seek points or through a shared room, and how collections compare and hash as
 * sets.
 */
package inferno.data2.ai;

import static org.junit.jupiter.api.Assertions.*;

import inferno.data2.ANode;
import inferno.data2.Mesh;
import inferno.data2.TriPoint;
import inferno.example.TwoRoomsExample;
import inferno.sim.KB;
import inferno.sim.OccAgent;
import inferno.sim.Occupant;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

class GoalUtilTest {
	final Mesh mesh = TwoRoomsExample.newMesh();
	final KB kb = new KB(mesh);

	TriPoint tp(double x, double y) {
		Point3d p = new Point3d(x, y, 0);
		return new TriPoint(mesh.getTri(p), p);
	}

	/**
	 * A proxy goal instance whose contains always answers false and whose every other method
	 * returns a one-element list holding the room. Any overlap it shows can therefore come only
	 * from that room.
	 */
	static ISeekGoalInstance toRoom(ANode room) {
		return (ISeekGoalInstance) Proxy.newProxyInstance(GoalUtilTest.class.getClassLoader(), new Class<?>[] { ISeekGoalInstance.class },
				(proxy, method, args) -> method.getName().equals("contains") ? false : List.of(room));
	}

	@Test
	void overlapBySeekPointOrSharedRoom() {
		OccAgent a = new OccAgent(new Occupant(1, 1, 0.25), tp(1, 1));
		OccAgent b = new OccAgent(new Occupant(2, 1, 0.25), tp(7, 1));
		// A goal of radius 1 at (3,3) overlaps a small goal at (3,2.5) whichever occupant holds
		// it, but it does not overlap a goal at (7,3) beyond the wall.
		ISeekGoalInstance nearWall = new PointGoal(tp(3, 3), 1).begin(kb, a);
		assertTrue(GoalUtil.overlap(kb, a, nearWall, b, new PointGoal(tp(3, 2.5), 0.1).begin(kb, b)));
		assertTrue(GoalUtil.overlap(kb, a, new PointGoal(tp(3, 2.5), 0.1).begin(kb, a), b, nearWall));
		assertFalse(GoalUtil.overlap(kb, a, nearWall, b, new PointGoal(tp(7, 3), 1).begin(kb, b)));

		ANode room = tp(7, 3).tri.node;
		// Room-based instances overlap when they name the same room and not when their rooms
		// differ.
		assertTrue(GoalUtil.overlap(kb, a, toRoom(room), b, toRoom(room)));
		assertFalse(GoalUtil.overlap(kb, a, toRoom(room), b, toRoom(tp(1, 1).tri.node)));
	}

	@Test
	void listsCompareAsSets() {
		// Order is ignored but duplicates count, so [a, a] differs from [a]. Null equals only
		// null. setHashCode matches Set.hashCode and gives 0 for null.
		assertTrue(GoalUtil.setsEqual(Arrays.asList("a", "b"), Arrays.asList("b", "a")));
		assertFalse(GoalUtil.setsEqual(Arrays.asList("a", "a"), Arrays.asList("a")));
		assertTrue(GoalUtil.setsEqual(Set.of("a"), Set.of("a")));
		assertTrue(GoalUtil.setsEqual(null, null));
		assertFalse(GoalUtil.setsEqual(null, List.of()));
		assertFalse(GoalUtil.setsEqual(List.of(), null));
		assertEquals(Set.of("a", "b").hashCode(), GoalUtil.setHashCode(Arrays.asList("b", "a")));
		assertEquals(0, GoalUtil.setHashCode(null));
	}
}
