package inferno.sim;

import inferno.data2.QPath;

import java.io.Serializable;

/**
 * A simulated person: its id, top speed and body.
 */
public class Occupant implements Serializable {
	static final long serialVersionUID = 1L;

	/** The body's shape, as far as the simulation sizes it. */
	public static class BodyShape implements Serializable {
		static final long serialVersionUID = 1L;

		private final double d_radius;

		public BodyShape(double radius) {
			d_radius = radius;
		}

		public double getGeomRadius() {
			return d_radius;
		}
	}

	public final int id;
	public final double maxVel;
	public final BodyShape bodyShape;
	/** The group the occupant moves with, or null. */
	public OccGroup occupantGroup;
	/** The queue line the occupant stands in, or null. */
	public QPath qpath;

	public Occupant(int id, double maxVel, double radius) {
		this.id = id;
		this.maxVel = maxVel;
		this.bodyShape = new BodyShape(radius);
	}
}
