package inferno.data2;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.Inter3D;

/**
 * The parts of an edge that a body of some radius can cross.
 */
public class SplitEdge {
	public final WingedEdge edge;
	/** Pairs of t ranges, (t1, t2) after each other; empty when nothing is usable. */
	public final double[] splits;

	public SplitEdge(WingedEdge edge, double[] splits) {
		this.edge = edge;
		this.splits = splits;
	}

	public boolean isTravellable() {
		return splits.length > 0;
	}

	/** The usable t nearest t, or NaN when nothing is usable. */
	public double findClosest(double t) {
		double best = Double.NaN;
		for (int i = 0; i < splits.length; i += 2) {
			double c = Math.max(splits[i], Math.min(splits[i + 1], t));
			if (Double.isNaN(best) || Math.abs(c - t) < Math.abs(best - t)) {
				best = c;
			}
		}
		return best;
	}

	/** The usable point nearest p, or null when nothing is usable. */
	public Point3d findClosest(Point3d p) {
		double t = findClosest(Inter3D.nearestTOnLineSeg(edge.base.n1.p, edge.base.n2.p, p));
		return Double.isNaN(t) ? null : get(t);
	}

	public Point3d get(double t) {
		return edge.base.get(t);
	}
}
