package inferno.sim;

import inferno.data2.TriPoint;
import inferno.sim.path.IPath;
import inferno.sim.path.PathGen;
import inferno.sim.steering.PathFollow;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * An occupant in the running simulation, at its place on the mesh.
 */
public class OccAgent {
	private final Occupant d_occ;
	private TriPoint d_loc;
	private PathFollow d_pathFollow;

	public OccAgent(Occupant occ, TriPoint loc) {
		d_occ = occ;
		d_loc = loc;
	}

	public TriPoint getLoc() {
		return d_loc;
	}

	/** Moves the agent; the simulation loop calls this. */
	public void setLoc(TriPoint loc) {
		d_loc = loc;
	}

	public double getGeometryRadius() {
		return d_occ.bodyShape.getGeomRadius();
	}

	public Occupant getOcc() {
		return d_occ;
	}

	public Optional<OccGroup> getGroup() {
		return Optional.ofNullable(d_occ.occupantGroup);
	}

	public PathFollow getPathFollow() {
		return d_pathFollow;
	}

	public void setPathFollow(PathFollow pathFollow) {
		d_pathFollow = pathFollow;
	}

	/** The distance from here along the followed path to its end; NaN without a path or points. */
	public double getRemainingDistance() {
		IPath path = d_pathFollow != null ? d_pathFollow.getPath() : null;
		if (path == null || path.getNumPoints(false) == 0) {
			return Double.NaN;
		}
		List<TriPoint> pts = new ArrayList<>();
		pts.add(d_loc);
		for (int i = 0; i < path.getNumPoints(false); i++) {
			pts.add(path.pointAt(i).getSeekPt());
		}
		return PathGen.getPathLength(pts);
	}
}
