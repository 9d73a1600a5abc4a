/*
 * Drives a queue on the two-room mesh through the calls its goal and the simulation loop make:
 * choosing a line, enqueuing, advancing time in half-unit ticks and moving each agent to the spot
 * the queue assigns it. The tests cover timed service, how each balancing type picks a line, group
 * leadership, progress reporting, the JSON form, and the queue goal's idle and failure paths. The
 * mesh, knowledge base and spacing are fields, so JUnit creates them again for each test.
 */
package inferno.data2;

import static org.junit.jupiter.api.Assertions.*;

import inferno.data2.ai.IProgressNote;
import inferno.data2.ai.ISeekGoalInstance;
import inferno.data2.ai.QueueGoal;
import inferno.example.TwoRoomsExample;
import inferno.sim.KB;
import inferno.sim.OccAgent;
import inferno.sim.OccGroup;
import inferno.sim.Occupant;
import inferno.sim.steering.SteerUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import javax.vecmath.Point3d;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

import thunderheadeng.util.stat.ConstantCurve;
import thunderheadeng.util.stat.IDistributedVal;
import thunderheadeng.util.stat.IUrn;
import thunderheadeng.util.stat.UrnUtil;

class QBaseQueueTest {
	final Mesh mesh = TwoRoomsExample.newMesh();
	final KB kb = new KB(mesh);
	/**
	 * Every line uses this spacing, and the first test expects spots one unit apart along a line.
	 */
	final IDistributedVal<Double> spacing = new ConstantCurve<>(1.0);

	TriPoint tp(double x, double y) {
		Point3d p = new Point3d(x, y, 0);
		// Pairs the point with the mesh triangle found under it.
		return new TriPoint(mesh.getTri(p), p);
	}

	OccAgent agent(int id, double x, double y) {
		return new OccAgent(new Occupant(id, 1.2, 0.25), tp(x, y));
	}

	QPath line(boolean follow, double... xy) {
		List<TriPoint> pts = new ArrayList<>();
		for (int i = 0; i < xy.length; i += 2) pts.add(tp(xy[i], xy[i + 1]));
		return new QPath(pts, follow, spacing);
	}

	QBaseQueue queue(QBalancingType type, IUrn<Integer> urn, List<QServicePoint> services, QPath... lines) {
		// The lists are copied into ArrayLists so the queue receives mutable lists. The fifth
		// constructor argument is left null.
		return new QBaseQueue("Q", Color.RED, new ArrayList<>(services), new ArrayList<>(List.of(lines)), null, type, urn);
	}

	QServicePoint service(double wait) {
		// Every service point stands at (7,1) and holds each occupant for the same constant wait.
		return new QServicePoint(tp(7, 1), new ConstantCurve<>(wait));
	}

	/** Enqueues the occupant the way its goal does, through the queue's own choice. */
	QMetaQueue.ProcessOption join(QBaseQueue q, OccAgent occ) {
		// Enqueues through the option's parentQ rather than through q, as the goal does. Joined
		// occupants count as enqueued only after the next update, as the balancing test shows.
		QMetaQueue.ProcessOption option = q.processOccupant(kb, occ);
		option.parentQ.addUnprocessedOccupant(occ, option);
		return option;
	}

	/** One step of the simulation loop: time, goals, the queue, then each agent walks to its spot. */
	void step(QBaseQueue q, List<OccAgent> agents) {
		// Time advances before the update, so the queue works with the new time. Each agent is
		// then set straight onto its assigned spot, as if it had walked there within the tick.
		kb.advanceSimTime(0.5);
		q.update(kb, 0.5);
		for (OccAgent a : agents) a.setLoc(q.getOccupantTriPoint(a, q.getLeaderOfOcc(a)));
	}

	@Test
	void occupantsWaitQueueAreServedAndReachTheirGoal() {
		// One followed line and a service that holds each occupant for 2. The process delay of 1
		// keeps anyone from being enqueued before time 1.
		QBaseQueue q = queue(QBalancingType.TIME, null, List.of(service(2)), line(true, 6, 1, 6, 3));
		q.setProcessDelay(1);
		List<OccAgent> agents = List.of(agent(1, 1, 1), agent(2, 1, 3));
		Map<OccAgent, ISeekGoalInstance> goals = new LinkedHashMap<>();
		for (OccAgent a : agents) goals.put(a, new QueueGoal(q).begin(kb, a));
		Map<OccAgent, Double> reachedAt = new HashMap<>();
		// 40 ticks of 0.5 reach time 20, which leaves room for both occupants to be served.
		for (int i = 0; i < 40; i++) {
			goals.forEach((a, g) -> {
				// Goals are checked before the step, so reachedAt records the time at the start of
				// the first tick in which isReached held. Later ticks skip that agent.
				if (reachedAt.containsKey(a)) return;
				if (g.isReached(kb, a)) reachedAt.put(a, kb.getCurrentSimTime());
				else if (g.needsNewSteeringBehavior(kb, a)) g.generateSteeringBehavior(kb, a);
			});
			if (kb.getCurrentSimTime() < 1) assertEquals(0, q.getPaths().get(0).getEnqueuedOccCount());
			// The exact comparison with 3 works because every tick adds 0.5, which is exact in
			// binary.
			if (kb.getCurrentSimTime() == 3) assertEquals(tp(6, 2), agents.get(1).getLoc(), "the second walked up a place");
			step(q, new ArrayList<>(goals.keySet()));
		}
		assertEquals(Set.of(agents.get(0), agents.get(1)), reachedAt.keySet());
		// The second occupant must finish at least the 2-unit service wait after the first,
		// because the single service point serves them one at a time.
		assertTrue(reachedAt.get(agents.get(0)) >= 3);
		assertTrue(reachedAt.get(agents.get(1)) - reachedAt.get(agents.get(0)) >= 2, "served one after the other");
		// Leaving the queue clears the occupant's qpath.
		assertNull(agents.get(0).getOcc().qpath);
		// Once both occupants are served, the service point is ready again.
		assertTrue(q.getServicePoints().get(0).isReady());
	}

	@Test
	void timeBalancingTakesTheLowestEstimate() {
		// Both lines are empty, so the estimate favours near, whose points lie closer to an agent
		// at (1,3).
		QPath far = line(false, 6, 1, 6, 3);
		QPath near = line(false, 3, 1, 2, 3);
		QBaseQueue q = queue(QBalancingType.TIME, null, List.of(), far, near);
		assertSame(near, q.processOccupant(kb, agent(1, 1, 3)).chosenQ);
		// Three occupants queued on near push its estimate above that of the empty far line, so
		// the fifth occupant goes to far.
		for (int id = 2; id <= 4; id++) join(q, agent(id, 1, 3));
		q.update(kb, 0);
		assertEquals(3, near.getEnqueuedOccCount());
		assertSame(far, q.processOccupant(kb, agent(5, 1, 3)).chosenQ);

		QPath first = line(false, 6, 1, 6, 3);
		// When two lines have equal estimates, the line listed first wins.
		QBaseQueue tie = queue(QBalancingType.TIME, null, List.of(), first, line(false, 6, 1, 6, 3));
		assertSame(first, tie.processOccupant(kb, agent(1, 1, 3)).chosenQ);
	}

	@Test
	void probabilityDrawsRepeatablyAndProfileChoosesNone() {
		Map<Integer, Double> weights = new LinkedHashMap<>();
		weights.put(0, 1.0);
		weights.put(1, 1.0);
		QBaseQueue q = queue(QBalancingType.PROBABILITY, UrnUtil.newUrn(weights), List.of(), line(false, 6, 1, 6, 3), line(false, 3, 1, 2, 3));
		List<QPath> chosen = new ArrayList<>();
		for (int id = 0; id < 20; id++) {
			OccAgent occ = agent(id, 1, 3);
			QPath c = q.processOccupant(kb, occ).chosenQ;
			// Asking twice for the same occupant at the same time gives the same line, so the draw
			// is repeatable.
			assertSame(c, q.processOccupant(kb, occ).chosenQ);
			chosen.add(c);
		}
		assertEquals(2, new HashSet<>(chosen).size());
		// After 7.5 more units of time, at least one of the 20 draws changes, so the draw also
		// depends on simulated time.
		kb.advanceSimTime(7.5);
		assertTrue(IntStream.range(0, 20).anyMatch(id -> q.processOccupant(kb, agent(id, 1, 3)).chosenQ != chosen.get(id)));
		// PROFILE balancing yields no option at all.
		assertNull(queue(QBalancingType.PROFILE, null, List.of(), line(false, 6, 1, 6, 3)).processOccupant(kb, agent(1, 1, 3)));
	}

	@Test
	void groupsFollowOneLeader() {
		QPath line = line(false, 6, 1, 6, 3);
		QBaseQueue q = queue(QBalancingType.TIME, null, List.of(service(0)), line);
		// five and three stand together at (1,3). near stands at (5,3), closer to the line than
		// farther at (1,3).
		OccAgent five = agent(5, 1, 3), three = agent(3, 1, 3), near = agent(9, 5, 3), farther = agent(4, 1, 3);
		// A null leader leaves the queue to pick one.
		new OccGroup(null, List.of(five, three));
		new OccGroup(null, List.of(near, farther));
		// Members of a group without an appointed leader join as temporary.
		for (OccAgent a : List.of(five, three, near, farther)) assertTrue(join(q, a).temporary);
		q.update(kb, 0);
		assertSame(three, q.getLeaderOfOcc(five), "a tie goes to the lower id");
		assertSame(near, q.getLeaderOfOcc(farther), "the lowest wait wins");
		// Once leaders are set, processing five again returns its leader and that leader's line.
		QMetaQueue.ProcessOption follower = q.processOccupant(kb, five);
		assertSame(three, follower.leader);
		assertSame(line, follower.chosenQ);

		OccAgent leader = agent(7, 1, 3), member = agent(8, 1, 3);
		// With an appointed leader, a member gets no line until the leader has joined and an
		// update has run.
		new OccGroup(leader, List.of(leader, member));
		QBaseQueue appointed = queue(QBalancingType.TIME, null, List.of(service(0)), line(false, 6, 1, 6, 3));
		assertNull(appointed.processOccupant(kb, member).chosenQ);
		join(appointed, leader);
		appointed.update(kb, 0);
		assertSame(appointed.getPaths().get(0), appointed.processOccupant(kb, member).chosenQ);
		// With a zero service wait, four ticks are enough for the leader to be discharged.
		for (int i = 0; i < 4; i++) step(appointed, List.of(leader));
		assertTrue(appointed.getOccupantReady(member, false), "a discharge marks every member ready");
		assertTrue(appointed.getOccupantReady(leader, false));
	}

	@Test
	void progressStopsWhenTheHeadWaitsUntaken() {
		// There are no service points, so the head of the line waits with nothing to take it.
		QBaseQueue q = queue(QBalancingType.TIME, null, List.of(), line(false, 6, 1, 6, 3));
		OccAgent occ = agent(1, 1, 3);
		join(q, occ);
		q.update(kb, 0);
		// Progress is reported right after joining, but after two ticks with nobody served it
		// stops.
		assertSame(IProgressNote.PROGRESSING, q.checkProgress());
		step(q, List.of(occ));
		step(q, List.of(occ));
		assertSame(IProgressNote.NOT_PROGRESSING, q.checkProgress());

		// A wait of 100 keeps the first occupant at the service point for the rest of the test.
		QBaseQueue served = queue(QBalancingType.TIME, null, List.of(service(100)), line(false, 6, 1, 6, 3));
		OccAgent first = agent(1, 1, 3), second = agent(2, 1, 3);
		join(served, first);
		join(served, second);
		// After six ticks the first occupant is being serviced and the head of the line counts as
		// stuck, yet the queue still reports progress.
		for (int i = 0; i < 6; i++) step(served, List.of(first, second));
		assertSame(first, served.getServicePoints().get(0).getServicingOcc());
		assertTrue(served.getPaths().get(0).isOccHeadStuck(kb));
		assertSame(IProgressNote.PROGRESSING, served.checkProgress());
	}

	@Test
	void toJsonWritesLinesServicesAndSorting() {
		QServicePoint s = service(2);
		// toJSON writes these indexes in place of the distributions: spacing 0, service wait 1,
		// urn 2.
		IUrn<Integer> urn = UrnUtil.newUrn(Map.of(0, 1.0));
		QBaseQueue q = queue(QBalancingType.PROBABILITY, urn, List.of(s), line(true, 6, 1, 6, 3));
		Map<IDistributedVal<?>, Integer> dists = Map.of(spacing, 0, s.getWaitTimeDist(), 1, urn, 2);
		JSONObject json = q.toJSON(dists);
		assertEquals("Q", json.get("name"));
		// Color.RED written as red, green, blue and alpha.
		assertEquals(List.of(255, 0, 0, 255), json.get("color"));
		JSONObject path = (JSONObject) ((JSONArray) json.get("paths")).get(0);
		assertEquals(true, path.get("followpath"));
		// The spacing and service indexes are written as strings, while the sort index is written
		// as an integer.
		assertEquals("0", path.get("spacingIndex"));
		assertEquals(List.of("(6.0, 1.0, 0.0)", "(6.0, 3.0, 0.0)"), path.get("points"));
		JSONObject service = (JSONObject) ((JSONArray) json.get("services")).get(0);
		assertEquals("(7.0, 1.0, 0.0)", service.get("point"));
		assertEquals("1", service.get("distindex"));
		// PROBABILITY balancing is written as dist together with the urn's index. TIME balancing
		// is written as auto.
		assertEquals("dist", json.get("sorting"));
		assertEquals(2, json.get("sortindex"));
		assertEquals("auto", queue(QBalancingType.TIME, null, List.of(), line(true, 6, 1, 6, 3)).toJSON(dists).get("sorting"));
	}

	@Test
	void queueGoalIdlesUntilItsTimeAndEndsOnAFailedChoice() {
		QBaseQueue q = queue(QBalancingType.TIME, null, List.of(), line(false, 6, 1, 6, 3));
		// Goals compare by their queue. Two goals on one queue are equal, but a goal on a second
		// queue built the same way is not.
		assertEquals(new QueueGoal(q), new QueueGoal(q));
		assertEquals(new QueueGoal(q).hashCode(), new QueueGoal(q).hashCode());
		assertNotEquals(new QueueGoal(q), new QueueGoal(queue(QBalancingType.TIME, null, List.of(), line(false, 6, 1, 6, 3))));

		// Until the delay of 5 has passed, the goal keeps the occupant idling where it stands and
		// enqueues nobody.
		q.setProcessDelay(5);
		OccAgent occ = agent(1, 1, 3);
		ISeekGoalInstance inst = new QueueGoal(q).begin(kb, occ);
		assertFalse(inst.needsNewSteeringBehavior(kb, occ));
		SteerUtil.IdleSteer idle = (SteerUtil.IdleSteer) inst.generateSteeringBehavior(kb, occ);
		assertEquals(occ.getLoc(), idle.center.getTriPoint());
		assertEquals(0, q.getPaths().get(0).getEnqueuedOccCount());
		// Once time reaches 5, the goal seeks its line.
		kb.advanceSimTime(5);
		assertInstanceOf(SteerUtil.SeekSteer.class, inst.generateSteeringBehavior(kb, occ));

		// PROFILE gives no line, so the first steering call ends the goal and isReached turns
		// true.
		QBaseQueue profile = queue(QBalancingType.PROFILE, null, List.of(), line(false, 6, 1, 6, 3));
		ISeekGoalInstance failed = new QueueGoal(profile).begin(kb, occ);
		assertFalse(failed.isReached(kb, occ));
		failed.generateSteeringBehavior(kb, occ);
		assertTrue(failed.isReached(kb, occ));
	}
}
