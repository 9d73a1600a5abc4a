package inferno.sim.steering;

import inferno.sim.path.IPath;

/**
 * The path an occupant follows.
 * A carrier: it holds what the goals hand it; the simulation loop that runs it is not part
 * of this code.
 */
public class PathFollow {
	private final IPath d_path;

	public PathFollow(IPath path) {
		d_path = path;
	}

	public IPath getPath() {
		return d_path;
	}
}
