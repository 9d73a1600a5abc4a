package inferno.sim.steering;

import inferno.data2.TriPoint;
import inferno.sim.OccAgent;

import java.io.Serializable;

/**
 * Gives a point on the mesh, fixed or following something that moves.
 */
public interface ITpSource extends Serializable {
	TriPoint getTriPoint();

	/** Whether the point never moves. */
	boolean isStatic();

	class ConstTpSource implements ITpSource {
		static final long serialVersionUID = 1L;

		private final TriPoint d_tp;

		public ConstTpSource(TriPoint tp) {
			d_tp = tp;
		}

		@Override
		public TriPoint getTriPoint() {
			return d_tp;
		}

		@Override
		public boolean isStatic() {
			return true;
		}
	}

	/** Where an agent is now. */
	class AgentTpSource implements ITpSource {
		static final long serialVersionUID = 1L;

		private final transient OccAgent d_agent;

		public AgentTpSource(OccAgent agent) {
			d_agent = agent;
		}

		@Override
		public TriPoint getTriPoint() {
			return d_agent.getLoc();
		}

		@Override
		public boolean isStatic() {
			return false;
		}
	}
}
