package inferno.sim;

import inferno.data2.Mesh;

import java.util.Random;

/**
 * What the simulation knows: the navigation mesh and the sim time, which the simulation loop
 * advances.
 */
public class KB {
	private final Mesh d_mesh;
	private double d_simTime;

	public KB(Mesh mesh) {
		d_mesh = mesh;
	}

	public Mesh getMesh() {
		return d_mesh;
	}

	public double getCurrentSimTime() {
		return d_simTime;
	}

	public void advanceSimTime(double dt) {
		d_simTime += dt;
	}

	/**
	 * A generator that gives the same draws for the same occupant, sim time and seed. Random keeps
	 * only the low 48 bits of its seed, so the time's bits are folded into the low 32.
	 */
	public Random getTimeBasedRandom(Occupant occ, long seed) {
		return new Random(seed ^ (occ.id * 0x9E3779B97F4A7C15L) ^ Double.hashCode(d_simTime));
	}
}
