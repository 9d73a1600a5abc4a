package merlin.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import thunderheadeng.util.LinkedIdentityHashSet;

/**
 * A named group of elements; a member may itself be a group.
 */
public class Composite<T extends ICompElement> extends NamedMerlinObj {
	private static final long serialVersionUID = 1L;

	private ArrayList<ICompElement> d_members = new ArrayList<>();

	public Composite(String name) {
		super(name);
	}

	public List<ICompElement> getMembers() {
		return Collections.unmodifiableList(d_members);
	}

	/** Which elements this composite takes; all by default. */
	public Predicate<ICompElement> getFilter() {
		return e -> true;
	}

	/** Adds an element that the filter takes; the element joins this composite's data. */
	public void add(ICompElement obj) {
		if (!getFilter().test(obj)) {
			return;
		}
		d_members.add(obj);
		if (obj instanceof AMerlinObj) {
			((AMerlinObj) obj).setDomain((MerlinData) getDomain());
			((AMerlinObj) obj).changedEvt();
		}
		changedEvt();
		if (obj instanceof Composite) {
			membersChangedEvt(((Composite<?>) obj).flatten(Object.class));
		}
	}

	public void addAll(Collection<? extends ICompElement> objs) {
		for (ICompElement obj : objs) {
			add(obj);
		}
	}

	/** Adds and returns a nested group. */
	public Composite<?> newGroup(String name) {
		Composite<T> group = new Composite<>(name);
		add(group);
		return group;
	}

	@Override
	void setDomain(MerlinData domain) {
		super.setDomain(domain);
		for (ICompElement member : d_members) {
			if (member instanceof AMerlinObj) {
				((AMerlinObj) member).setDomain(domain);
			}
		}
	}

	/** Every element of the type anywhere in the member tree, in order. */
	public <X> List<X> flatten(Class<X> type) {
		return flatten(type, x -> true);
	}

	public <X> List<X> flatten(Class<X> type, Predicate<? super X> filter) {
		List<X> result = new ArrayList<>();
		for (ICompElement member : d_members) {
			if (type.isInstance(member) && filter.test(type.cast(member))) {
				result.add(type.cast(member));
			}
			if (member instanceof Composite) {
				result.addAll(((Composite<?>) member).flatten(type, filter));
			}
		}
		return result;
	}

	/** The same walk as flatten: every element of the class in the member tree. */
	public <X> List<X> getDeepMembers(Class<X> type) {
		return flatten(type);
	}

	@Override
	public void restoreFrom(Object obj) {
		if (!(obj instanceof Composite)) {
			return;
		}
		Set<Object> before = new LinkedIdentityHashSet<>(flatten(Object.class));
		pauseUpdates();
		super.restoreFrom(obj);
		d_members = new ArrayList<>(((Composite<?>) obj).d_members);
		setDomain((MerlinData) getDomain());
		changedEvt();
		resumeUpdates();
		Set<Object> after = new LinkedIdentityHashSet<>(flatten(Object.class));
		Set<Object> joinedOrLeft = new LinkedIdentityHashSet<>(before);
		joinedOrLeft.addAll(after);
		joinedOrLeft.removeIf(o -> before.contains(o) && after.contains(o));
		membersChangedEvt(joinedOrLeft);
	}

	/**
	 * Names the members that joined or left this composite's tree in one change event, so that
	 * observers of their class hear of them.
	 */
	private void membersChangedEvt(Collection<?> members) {
		if (getDomain() != null && !members.isEmpty()) {
			((MerlinData) getDomain()).getEvents().fire(members.toArray());
		}
	}

	@Override
	public Object clone() {
		Composite<?> copy = (Composite<?>) super.clone();
		copy.d_members = new ArrayList<>(d_members);
		return copy;
	}
}
