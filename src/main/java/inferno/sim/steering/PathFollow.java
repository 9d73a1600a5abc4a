package inferno.sim.steering;

import inferno.sim.path.IPath;

/**
 * The path an occupant follows.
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
