/*
 * Checks ChangeProfile's name, change events and cloning, and how its profile distribution changes
 * when a profile it depends on is replaced or deleted.
 */
package merlin.data.egress.scripting;

import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import merlin.data.MerlinData;
import merlin.data.egress.agents.OccProfile;

import thunderheadeng.dependencies.DLink;
import thunderheadeng.dependencies.DepList;
import thunderheadeng.util.stat.IUrn;
import thunderheadeng.util.stat.UrnUtil;

class ChangeProfileTest {
	private final OccProfile a = new OccProfile("A");
	private final OccProfile b = new OccProfile("B");

	/**
	 * Takes alternating profile and weight arguments; an odd count fails with an index error, and
	 * LinkedHashMap keeps their order.
	 */
	private static IUrn<OccProfile> urn(Object... profilesAndWeights) {
		Map<OccProfile, Double> weights = new LinkedHashMap<>();
		for (int i = 0; i < profilesAndWeights.length; i += 2) {
			weights.put((OccProfile) profilesAndWeights[i], (Double) profilesAndWeights[i + 1]);
		}
		return UrnUtil.newUrn(weights);
	}

	@Test
	void nameSetAndClone() {
		MerlinData md = new MerlinData();
		ChangeProfile action = new ChangeProfile(urn(a, 1.0));
		md.behaviors.add(new Behavior("B", action));
		assertEquals("Change Profile <A>", action.getName());

		int[] events = new int[1];
		md.getEvents().addObserver(e -> events[0]++);
		// An urn equal to the current one raises no event; the different urn after it raises
		// exactly one.
		action.set(ChangeProfile.PROP_PROFILE_DIST, urn(a, 1.0));
		assertEquals(0, events[0]);
		action.set(ChangeProfile.PROP_PROFILE_DIST, urn(a, 1.0, b, 2.0));
		assertEquals(1, events[0]);
		// With more than one profile in the urn, the name drops the "<profile>" suffix.
		assertEquals("Change Profile", action.getName());

		// The clone holds its own urn: equal to the original's but not the same object.
		ChangeProfile clone = (ChangeProfile) action.clone();
		IUrn<OccProfile> original = action.get(ChangeProfile.PROP_PROFILE_DIST);
		assertNotSame(original, clone.get(ChangeProfile.PROP_PROFILE_DIST));
		assertEquals(original, clone.get(ChangeProfile.PROP_PROFILE_DIST));
	}

	@Test
	void replacedOrDeletedProfilesMoveTheirWeight() {
		MerlinData md = new MerlinData();
		OccProfile noChange = md.profiles.NO_CHANGE;
		OccProfile c = new OccProfile("C");
		// Weights 0.3, 0.2 and 0.5 make the moved weight easy to trace.
		ChangeProfile action = new ChangeProfile(urn(a, 0.3, noChange, 0.2, b, 0.5));
		md.behaviors.add(new Behavior("B", action));

		DepList deps = new DepList();
		action.takeDepSnapshot(deps);
		assertEquals(DLink.WEAK, deps.get(a));
		// Three dependencies means NO_CHANGE is reported along with a and b.
		assertEquals(3, deps.size());

		// A replacement takes over the old profile's weight, so c gets b's 0.5 and the other
		// entries stay as they were.
		action.replaceDependency(c, b);
		assertEquals(urn(a, 0.3, noChange, 0.2, c, 0.5), action.get(ChangeProfile.PROP_PROFILE_DIST));
		// Deleting a moves its 0.3 onto NO_CHANGE, which becomes 0.2 + 0.3 = 0.5, and a leaves the
		// urn.
		action.replaceDependency(null, a);
		assertEquals(urn(noChange, 0.5, c, 0.5), action.get(ChangeProfile.PROP_PROFILE_DIST));
	}
}
