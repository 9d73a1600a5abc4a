/*
 * A named occupant profile that holds nothing beyond the name it inherits.
 */
package merlin.data.egress.agents;

import merlin.data.NamedMerlinObj;

/**
 * An occupant profile.
 */
public class OccProfile extends NamedMerlinObj {
	private static final long serialVersionUID = 1L;

	public OccProfile(String name) {
		super(name);
	}
}
