/*
 * Checks how Behavior follows ChangeBehavior targets when searching paths, tracing, flattening and
 * collecting references, including cycles between behaviors. Also checks member filtering, change
 * events with pausing, copying and restoring, delay sampling, equality, and Java serialization.
 * Helpers build ChangeBehavior actions with equal weights and AssistOccupants actions with
 * throwaway teams.
 */
package merlin.data.egress.scripting;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;

import merlin.data.AssistedEvacTeam;
import merlin.data.MerlinData;
import merlin.data.NamedMerlinObj;
import merlin.data.egress.agents.OccProfile;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.stat.ConstantCurve;
import thunderheadeng.util.stat.UrnUtil;

class BehaviorTest {
	/**
	 * Minimal action whose only behavior is isTerminal() returning true; adding it makes a
	 * behavior terminal.
	 */
	static class Terminal extends NamedMerlinObj implements IBehaviorAction {
		@Override
		public boolean isTerminal() {
			return true;
		}
	}

	private static ChangeBehavior changeTo(Behavior... targets) {
		// A LinkedHashMap keeps the targets in the order given, which the visiting order checked
		// in the tracing test depends on.
		Map<Behavior, Double> weights = new LinkedHashMap<>();
		for (Behavior b : targets) weights.put(b, 1.0);
		return new ChangeBehavior(UrnUtil.newUrn(weights));
	}

	private static AssistOccupants assist() {
		return new AssistOccupants(new AssistedEvacTeam("T"));
	}

	@Test
	void pathSearchesOverChangeBehaviorTargets() {
		Behavior reaches = new Behavior("reaches", assist());
		Behavior deadEnd = new Behavior("deadEnd");
		// One target reaches an AssistOccupants and the other ends without one, so some paths
		// contain it but not all of them.
		Behavior both = new Behavior("both", changeTo(reaches, deadEnd));
		assertTrue(both.somePathsContain(AssistOccupants.class));
		assertFalse(both.allPathsContain(AssistOccupants.class));

		Behavior one = new Behavior("one", changeTo(reaches));
		assertTrue(one.allPathsContain(AssistOccupants.class));
		// Both branches of the diamond end in the same behavior, so every path contains the
		// action.
		Behavior diamond = new Behavior("diamond", changeTo(new Behavior("left", changeTo(reaches)), new Behavior("right", changeTo(reaches))));
		assertTrue(diamond.allPathsContain(AssistOccupants.class));

		Behavior x = new Behavior("x");
		Behavior y = new Behavior("y", changeTo(x));
		// x and y change to each other and hold nothing else, so both searches must stop on the
		// cycle and report false.
		x.add(changeTo(y));
		assertFalse(x.somePathsContain(AssistOccupants.class));
		assertFalse(x.allPathsContain(AssistOccupants.class));
	}

	@Test
	void tracePathIsDepthFirstAndFollowsTargetsFirst() {
		AssistOccupants inB = assist();
		Behavior b = new Behavior("B", inB);
		Behavior a = new Behavior("A");
		// cb targets b first and then a, which is the behavior being traced, so the walk has to
		// skip a when it meets it again.
		ChangeBehavior cb = changeTo(b, a);
		AssistOccupants second = assist();
		a.add(cb);
		a.add(second);

		List<IBehaviorAction> order = new ArrayList<>();
		// A visitor that returns null keeps the walk going. The order cb, inB, second shows that
		// cb's targets are walked before a's next action and that a is not visited twice.
		assertNull(a.tracePath(n -> { order.add(n.action); return null; }));
		assertEquals(List.of(cb, inB, second), order);

		// A non-null return stops the walk and is returned. Its parent chain leads back to the
		// node in a through which b was reached.
		Behavior.BehaviorNode found = a.tracePath(n -> n.action == inB ? n : null);
		assertSame(b, found.behavior);
		assertSame(a, found.parent.behavior);
		assertNull(new Behavior("empty").tracePath(n -> n));
	}

	@Test
	void deepFlattenAndReferencesEndOnCycles() {
		AssistOccupants inA = assist();
		AssistOccupants inB = assist();
		Behavior a = new Behavior("A", inA);
		Behavior b = new Behavior("B", inB);
		// a and b change to each other, so flattening and collecting references must end on the
		// cycle.
		a.add(changeTo(b));
		b.add(changeTo(a));

		// Each action appears once even though the cycle could lead back to it.
		assertEquals(Set.of(inA, inB), new HashSet<>(a.deepFlatten(AssistOccupants.class)));
		Set<Behavior> refs = new HashSet<>();
		a.getReferencedBehaviors(refs);
		// The collected references include a itself as well as b.
		assertEquals(Set.of(a, b), refs);

		assertFalse(a.isTerminal());
		a.add(new Terminal());
		assertTrue(a.isTerminal());
	}

	@Test
	void editingKeepsActionsAndRaisesEvents() {
		MerlinData md = new MerlinData();
		Behavior b = new Behavior("B");
		md.behaviors.add(b);
		int[] events = new int[1];
		// A one-element array lets the lambda count events that affect Behavior.
		md.getEvents().addObserver(e -> { if (e.isAffected(Behavior.class)) events[0]++; });

		AssistOccupants action = assist();
		// AssistedEvacTeam is not an action, so both addAll and add drop it and only the action
		// stays.
		b.addAll(List.of(new AssistedEvacTeam("not an action"), action));
		b.add(new AssistedEvacTeam("not an action"));
		assertEquals(List.of(action), b.getMembers());

		events[0] = 0;
		// Setting the color to its current value raises no event.
		b.setColor(b.getColor());
		assertEquals(0, events[0]);
		b.setColor(Color.RED);
		b.setInitialDelay(b.getInitialDelay());
		// RED and re-setting the initial delay together raise two events, unlike the unchanged
		// color above.
		assertEquals(2, events[0]);

		// While updates are paused, the two property changes raise nothing; resuming raises one
		// event for both, so the count goes from 2 to 3.
		b.pauseUpdates();
		b.setProperty(MerlinData.COLOR, Color.BLUE);
		b.setProperty(Behavior.PROP_INI_DELAY, new ConstantCurve<>(new UnitDouble(3, org.jscience.physics.units.SI.SECOND)));
		assertEquals(2, events[0]);
		b.resumeUpdates();
		assertEquals(3, events[0]);
		assertEquals(Color.BLUE, b.getProperty(MerlinData.COLOR));
		assertEquals(3.0, ((ConstantCurve<UnitDouble>) b.getProperty(Behavior.PROP_INI_DELAY)).getValue(null).value);
	}

	@Test
	void copyRestoreDelayAndEquality() {
		AssistOccupants action = assist();
		Map<UnitDouble, Double> delays = new LinkedHashMap<>();
		// Ten delays of 0 to 9 seconds, each with weight 1.0, go into the urn the behavior samples
		// from.
		for (int i = 0; i < 10; i++) delays.put(new UnitDouble(i, org.jscience.physics.units.SI.SECOND), 1.0);
		Behavior b = new Behavior("B", UrnUtil.newUrn(delays), action);

		// The copy constructor gives the copy its own name and new action objects, but the copied
		// action still points to the same team.
		Behavior copy = new Behavior("copy", b);
		assertEquals("copy", copy.getName());
		AssistOccupants copied = (AssistOccupants) copy.getMembers().get(0);
		assertNotSame(action, copied);
		assertSame(action.get(AssistOccupants.TEAM), copied.get(AssistOccupants.TEAM));

		// Two different Random objects give the same result for index 42, so the sample depends on
		// the int argument and not on the Random passed.
		assertSame(b.getDelayVal(new Random(), 42), b.getDelayVal(new Random(7), 42));

		Behavior snapshot = new Behavior("B", b);
		b.add(assist());
		// Restoring from the snapshot removes the action added after it was taken, leaving one
		// member.
		b.restoreFrom(snapshot);
		assertEquals(1, b.getMembers().size());
		assertEquals(snapshot.getColor(), b.getColor());

		// Equality needs the same name and the same action instances; another name, or a new
		// action for a similar team, is unequal.
		Behavior same = new Behavior("B", action);
		assertEquals(same, new Behavior("B", action));
		assertNotEquals(same, new Behavior("C", action));
		assertNotEquals(same, new Behavior("B", assist()));
	}

	@Test
	void actionsKeepTheirValuesThroughAStream() throws Exception {
		ChangeProfile change = new ChangeProfile(UrnUtil.newUrn(Map.of(new OccProfile("Slow"), 1.0)));
		Behavior carry = new Behavior("Carry", new AssistOccupants(new AssistedEvacTeam("Lift Marshals")));
		carry.add(change);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A round trip through Java object serialization must keep each action's team and profile
		// so that their names can be rebuilt.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(carry);
		}
		Behavior read = (Behavior) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("Assist <Lift Marshals>", read.getMembers().get(0).getName());
		assertEquals("Change Profile <Slow>", read.getMembers().get(1).getName());
	}
}
