package inferno.sim;

import inferno.data2.TriPoint;

/**
 * An occupant in the running simulation, at its place on the mesh.
 */
public class OccAgent {
	private final Occupant d_occ;
	private TriPoint d_loc;

	public OccAgent(Occupant occ, TriPoint loc) {
		d_occ = occ;
		d_loc = loc;
	}

	public TriPoint getLoc() {
		return d_loc;
	}

	public double getGeometryRadius() {
		return d_occ.bodyShape.getGeomRadius();
	}
}
