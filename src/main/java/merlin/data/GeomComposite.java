/*
 * A composite of model elements that keeps a name and lists the name as its only property type.
 */
package merlin.data;

import java.util.Set;

import thunderheadeng.util.Sets;

/**
 * A composite of model elements with geometry.
 */
public class GeomComposite<T extends ICompElement> extends Composite<T> {
	private static final long serialVersionUID = 1L;

	public static final Set<Object> PROP_TYPES = Sets.fromArrayLHS(NAME);

	public GeomComposite(String name) {
		super(name);
	}
}
