package inferno.sim.path;

import inferno.data2.WingedEdge;

import java.util.function.Predicate;

import thunderheadeng.util.Predicates;

/**
 * Filters of the edges a walk may cross.
 */
public class EdgeFilters {
	public static Predicate<WingedEdge> acceptAll() {
		return Predicates.alwaysTrue();
	}
}
