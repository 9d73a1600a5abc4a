package inferno.sim.path;

import java.io.Serializable;
import java.util.List;

/**
 * A path of seeks. It keeps no progress of its own, so every point counts as remaining.
 */
public class Path implements IPath, Serializable {
	static final long serialVersionUID = 1L;

	private final List<IPathSeek> d_seeks;
	private final AStar.DebugInfo d_dbgInfo;

	public Path(List<IPathSeek> seeks, AStar.DebugInfo dbgInfo) {
		d_seeks = seeks;
		d_dbgInfo = dbgInfo;
	}

	@Override
	public int getNumPoints(boolean remainingOnly) {
		return d_seeks.size();
	}

	@Override
	public IPathSeek pointAt(int ix) {
		return d_seeks.get(ix);
	}

	@Override
	public AStar.DebugInfo getDebugInfo() {
		return d_dbgInfo;
	}
}
