package merlin.data;

import java.util.ArrayList;
import java.util.List;

import merlin.Intl;
import merlin.data.egress.agents.OccProfile;
import merlin.data.egress.scripting.Behavior;

import thunderheadeng.util.Events;

/**
 * The model data: its top composites and the hub of its change events.
 */
public class MerlinData {
	public static final Object COLOR = "MerlinData.COLOR";

	public final Composite<Behavior> behaviors = new Composite<>(Intl.intl("Behaviors"));
	public final Teams assistedEvacTeams = new Teams();
	public final Profiles profiles = new Profiles();

	public final Hierarchy hierarchy = new Hierarchy();

	private final Events d_events = new Events();

	public MerlinData() {
		behaviors.setDomain(this);
		assistedEvacTeams.setDomain(this);
		profiles.setDomain(this);
	}

	public Events getEvents() {
		return d_events;
	}

	/** Finds where objects stand in the data's tree. */
	public static class Hierarchy {
		/** The elements from root down to obj, root itself only when asked; empty when obj is not under root. */
		public Object[] getPath(Object obj, Composite<?> root, boolean includeRoot) {
			List<Object> path = new ArrayList<>();
			if (!find(obj, root, path)) {
				return new Object[0];
			}
			return path.subList(includeRoot ? 0 : 1, path.size()).toArray();
		}

		private static boolean find(Object obj, ICompElement node, List<Object> path) {
			path.add(node);
			if (node == obj) {
				return true;
			}
			if (node instanceof Composite) {
				for (ICompElement member : ((Composite<?>) node).getMembers()) {
					if (find(obj, member, path)) {
						return true;
					}
				}
			}
			path.remove(path.size() - 1);
			return false;
		}
	}

	public static class Teams extends Composite<AssistedEvacTeam> {
		private static final long serialVersionUID = 1L;

		private final AssistedEvacTeam d_default = new AssistedEvacTeam(Intl.intl("Default"));

		Teams() {
			super(Intl.intl("Assisted Evacuation Teams"));
			add(d_default);
		}

		/** The team that takes a removed team's place. */
		public AssistedEvacTeam getDefault() {
			return d_default;
		}
	}

	public static class Profiles extends Composite<OccProfile> {
		private static final long serialVersionUID = 1L;

		/** The profile meaning "keep the current one". */
		public final OccProfile NO_CHANGE = new OccProfile(Intl.intl("No Change"));

		Profiles() {
			super(Intl.intl("Profiles"));
		}
	}
}
