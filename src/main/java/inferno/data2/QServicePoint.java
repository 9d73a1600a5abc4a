package inferno.data2;

import inferno.sim.KB;
import inferno.sim.OccAgent;

import java.io.Serializable;
import java.util.Random;

import thunderheadeng.util.stat.IDistributedVal;

/**
 * A service at a location: it serves one occupant at a time for a wait drawn from its
 * distribution, in seconds, then discharges the occupant through its queue.
 */
public class QServicePoint implements Serializable {
	static final long serialVersionUID = 1L;

	private static final long WAIT_SEED = 0x5e41ce;
	private static final int AVG_SAMPLES = 1000;

	private final TriPoint d_location;
	private final IDistributedVal<Double> d_waitTimeDist;
	private QBaseQueue d_parent;
	private boolean d_ready = true;
	private OccAgent d_servicingOcc;
	/** The sim time the service ends, once its occupant has arrived. */
	private double d_serviceEnd = Double.NaN;

	public QServicePoint(TriPoint location, IDistributedVal<Double> waitTimeDist) {
		d_location = location;
		d_waitTimeDist = waitTimeDist;
	}

	public void setParent(QBaseQueue parent) {
		d_parent = parent;
	}

	/** The mean of the wait distribution, from a fixed set of draws. */
	public double getAvgWaitTime() {
		Random rand = new Random(WAIT_SEED);
		double sum = 0;
		for (int i = 0; i < AVG_SAMPLES; i++) {
			sum += d_waitTimeDist.getValue(rand);
		}
		return sum / AVG_SAMPLES;
	}

	public TriPoint getLocation() {
		return d_location;
	}

	public IDistributedVal<Double> getWaitTimeDist() {
		return d_waitTimeDist;
	}

	public boolean isReady() {
		return d_ready;
	}

	public void setReady(boolean ready) {
		d_ready = ready;
	}

	public OccAgent getServicingOcc() {
		return d_servicingOcc;
	}

	public void setServicingOcc(OccAgent occ) {
		d_servicingOcc = occ;
		d_serviceEnd = Double.NaN;
	}

	/**
	 * Starts the wait once the occupant is at the service; when it has passed, discharges the
	 * occupant and is ready again.
	 */
	public void update(KB kb, double dt) {
		if (d_servicingOcc == null) {
			return;
		}
		double now = kb.getCurrentSimTime();
		if (Double.isNaN(d_serviceEnd)) {
			if (d_servicingOcc.getLoc().p.distance(d_location.p) <= d_parent.getEndPointRadius(d_servicingOcc)) {
				d_serviceEnd = now + d_waitTimeDist.getValue(kb.getTimeBasedRandom(d_servicingOcc.getOcc(), WAIT_SEED));
			}
		} else if (now >= d_serviceEnd && d_parent.tryDischargeOccupant(d_servicingOcc)) {
			setServicingOcc(null);
			d_ready = true;
		}
	}
}
