package inferno.data2;

/**
 * How occupants choose among a queue's lines.
 */
public enum QBalancingType {
	/** The line with the lowest estimated time. */
	TIME,
	/** A line drawn from the queue's urn. */
	PROBABILITY,
	/** The line the occupant's profile names. */
	PROFILE
}
