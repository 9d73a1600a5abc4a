package merlin.data;

/**
 * A team of occupants that assists others in evacuating.
 */
public class AssistedEvacTeam extends NamedMerlinObj {
	private static final long serialVersionUID = 1L;

	public AssistedEvacTeam(String name) {
		super(name);
	}
}
