package inferno.sim;

import java.util.List;

/**
 * Occupants that move together, with an appointed leader or none.
 */
public class OccGroup {
	private final OccAgent d_leader;
	private final List<OccAgent> d_members;

	/** Makes the group of the members; leader may be null. */
	public OccGroup(OccAgent leader, List<OccAgent> members) {
		d_leader = leader;
		d_members = members;
		for (OccAgent member : members) {
			member.getOcc().occupantGroup = this;
		}
	}

	public OccAgent getLeader() {
		return d_leader;
	}

	public List<OccAgent> getMembers() {
		return d_members;
	}
}
