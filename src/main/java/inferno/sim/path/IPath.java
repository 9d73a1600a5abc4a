package inferno.sim.path;

/**
 * A path as the seeks that an occupant follows, point after point.
 */
public interface IPath {
	/** The number of points; remainingOnly counts only those not yet passed. */
	int getNumPoints(boolean remainingOnly);

	IPathSeek pointAt(int ix);

	AStar.DebugInfo getDebugInfo();
}
