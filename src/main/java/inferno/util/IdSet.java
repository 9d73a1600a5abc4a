/*
 * A set that decides membership by getId(), not by equals: two distinct objects with the same id
 * count as one element. Iteration follows the backing HashMap, not insertion order, and contains
 * or remove returns false for any object that is not an Element.
 */
package inferno.util;

import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A set keyed by its elements' ids.
 */
public class IdSet<T extends IdSet.Element> extends AbstractSet<T> {
	/** An element with an id of its own. */
	public interface Element {
		int getId();
	}

	private final HashMap<Integer, T> d_elements = new HashMap<>();

	@Override
	public boolean add(T element) {
		// putIfAbsent returns null only for a new id, so a duplicate id keeps the first element
		// and returns false.
		return d_elements.putIfAbsent(element.getId(), element) == null;
	}

	@Override
	public boolean contains(Object obj) {
		return obj instanceof Element && d_elements.containsKey(((Element) obj).getId());
	}

	@Override
	public boolean remove(Object obj) {
		return obj instanceof Element && d_elements.remove(((Element) obj).getId()) != null;
	}

	@Override
	public Iterator<T> iterator() {
		return d_elements.values().iterator();
	}

	@Override
	public int size() {
		return d_elements.size();
	}
}
