/*
 * Checks that an AssistOccupants action follows its assisted-evacuation team through its name,
 * clone and restore, dependency reporting and destination equality. Team removal is checked
 * through a MerlinData that owns a behavior holding the action.
 */
package merlin.data.egress.scripting;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import merlin.data.AssistedEvacTeam;
import merlin.data.MerlinData;

import thunderheadeng.dependencies.DLink;
import thunderheadeng.dependencies.DepList;

class AssistOccupantsTest {
	@Test
	void nameCloneAndRestoreFollowTheTeam() {
		AssistedEvacTeam red = new AssistedEvacTeam("Red");
		AssistedEvacTeam blue = new AssistedEvacTeam("Blue");
		AssistOccupants action = new AssistOccupants(red);
		assertEquals("Assist <Red>", action.getName());

		AssistOccupants clone = action.clone();
		// Changing TEAM on the clone must leave the original's team alone, so a clone does not
		// share its property values with its source.
		clone.set(AssistOccupants.TEAM, blue);
		assertSame(red, action.get(AssistOccupants.TEAM));

		action.restoreFrom(clone);
		assertEquals("Assist <Blue>", action.getName());
	}

	@Test
	void dependenciesOnTheTeam() {
		MerlinData md = new MerlinData();
		AssistedEvacTeam red = new AssistedEvacTeam("Red");
		AssistedEvacTeam blue = new AssistedEvacTeam("Blue");
		AssistOccupants action = new AssistOccupants(red);
		// The action only reaches the model's default team through this behavior list, which the
		// removal case at the end of this test relies on.
		md.behaviors.add(new Behavior("B", action));

		DepList deps = new DepList();
		action.takeDepSnapshot(deps);
		assertEquals(DLink.WEAK, deps.get(red));

		action.replaceDependency(blue, red);
		assertSame(blue, action.get(AssistOccupants.TEAM));
		// A null replacement means the team was deleted, and the action falls back to
		// md.assistedEvacTeams.getDefault().
		action.replaceDependency(null, blue);
		assertSame(md.assistedEvacTeams.getDefault(), action.get(AssistOccupants.TEAM));
	}

	@Test
	void destinationsAreEqualByTeam() {
		AssistedEvacTeam red = new AssistedEvacTeam("Red");
		IDestination d1 = new AssistOccupants(red).getDestination();
		IDestination d2 = new AssistOccupants(red).getDestination();
		assertEquals(d1, d2);
		assertEquals(d1.hashCode(), d2.hashCode());
		// Destinations compare by team identity, so a second team that is also named "Red" gives
		// an unequal destination.
		assertNotEquals(d1, new AssistOccupants(new AssistedEvacTeam("Red")).getDestination());
		assertThrows(Exception.class, d1::getExitComponents);
	}
}
