package inferno.data2;

import inferno.sim.KB;
import inferno.sim.OccAgent;

import java.io.Serializable;

import thunderheadeng.util.stat.IUrn;

/**
 * A queue that takes occupants in, with the way it balances them over its lines.
 */
public abstract class QMetaQueue implements Serializable {
	static final long serialVersionUID = 1L;

	private final QBalancingType d_balancingType;
	private final IUrn<Integer> d_distributionUrn;
	private QMetaQueue d_next;
	private double d_processDelay;

	/**
	 * A choice of line for an occupant: a temporary one waits for its group's leader election;
	 * leader is the occupant whose line the group follows.
	 */
	public static class ProcessOption implements Serializable {
		static final long serialVersionUID = 1L;

		public final boolean temporary;
		public final OccAgent leader;
		public final QPath chosenQ;
		public final double waitTime;
		/** The queue whose line was chosen. */
		public final QBaseQueue parentQ;

		public ProcessOption(boolean temporary, OccAgent leader, QPath chosenQ, double waitTime) {
			this.temporary = temporary;
			this.leader = leader;
			this.chosenQ = chosenQ;
			this.waitTime = waitTime;
			this.parentQ = chosenQ != null ? chosenQ.getParent() : null;
		}
	}

	public QMetaQueue(QBalancingType balancingType, IUrn<Integer> distributionUrn) {
		d_balancingType = balancingType;
		d_distributionUrn = distributionUrn;
	}

	public QBalancingType getBalancingType() {
		return d_balancingType;
	}

	/** Draws a line index, for PROBABILITY balancing. */
	public IUrn<Integer> getDistributionUrn() {
		return d_distributionUrn;
	}

	/** The queue occupants go on to after this one, or null when this one ends the chain. */
	public QMetaQueue getNext() {
		return d_next;
	}

	public void setNext(QMetaQueue next) {
		d_next = next;
	}

	/** How long after it arrives an occupant is processed. */
	public void setProcessDelay(double processDelay) {
		d_processDelay = processDelay;
	}

	/** The sim time at which the occupant, arriving now, is processed. */
	public double getProcessTime(KB kb, OccAgent occ) {
		return kb.getCurrentSimTime() + d_processDelay;
	}

	public abstract int getNumPaths();

	/** Chooses a line for the occupant; null when none can be chosen. */
	public abstract ProcessOption processOccupant(KB kb, OccAgent occ);
}
