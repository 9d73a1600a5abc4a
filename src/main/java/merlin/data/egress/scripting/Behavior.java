/*
 * Holds an ordered group of behavior actions, together with a distribution for the initial delay
 * and a display color, and accepts only IBehaviorAction members. ChangeBehavior actions link
 * behaviors into a graph of targets. getReferencedBehaviors and deepFlatten collect everything
 * reachable from this behavior. pathsContain checks whether one path or every path reaches a given
 * action type, and tracePath walks actions depth-first until a callback returns a result. Delays
 * are drawn from a Random reseeded from a caller's base seed, so the same base seed gives the same
 * draw.
 */
package merlin.data.egress.scripting;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import merlin.data.Composite;
import merlin.data.GeomComposite;
import merlin.data.ICompElement;
import merlin.data.MerlinData;
import merlin.util.MerlinUtil;

import org.jscience.physics.units.SI;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.IdentityHashSet;
import thunderheadeng.util.LinkedIdentityHashSet;
import thunderheadeng.util.Sets;
import thunderheadeng.util.TypeFilter;
import thunderheadeng.util.stat.ConstantCurve;
import thunderheadeng.util.stat.IDistributedVal;
import thunderheadeng.util.theUtil;

public class Behavior extends GeomComposite<IBehaviorAction> {
    private static final long serialVersionUID = 1L;
    public static final Object PROP_INI_DELAY = "Behavior.INI_DELAY";
    /**
     * Adds the initial-delay and color keys to the inherited property keys; getProperty and
     * setProperty handle these two and pass any other key to the superclass.
     */
    public static final Set<Object> PROP_TYPES = Sets.appendLHS(GeomComposite.PROP_TYPES,
            PROP_INI_DELAY, MerlinData.COLOR);

    /**
     * Delay seed to make sure that a particular behavior has the same initial
     * delay every time
     */
    private static final long s_delaySeed = 275670542901161L;

    private IDistributedVal<UnitDouble> d_initialDelay;
    private Color d_color;

    public Behavior(final String name) {
        // With no delay given, the initial delay is a constant zero seconds.
        this(name, new ConstantCurve<UnitDouble>(new UnitDouble(0,
                SI.SECOND)));
    }

    public Behavior(final String name, final IDistributedVal<UnitDouble> initialDelay) {
        super(name);
        d_initialDelay = initialDelay;

        // Each new behavior gets a random occupant color, so d_color is non-null from construction
        // onward.
        d_color = MerlinUtil.newRandomOccColor();
    }

    public Behavior(final String name, final IBehaviorAction action) {
        this(name);
        add(action);
    }

    /**
     * Constructor method
     *
     * @param name         the name of this behavior
     * @param initialDelay the initial delay of this behavior
     * @param action       the initially added action
     */
    public Behavior(final String name, final IDistributedVal<UnitDouble> initialDelay, final IBehaviorAction action) {
        this(name, initialDelay);
        add(action);
    }

    /**
     * Constructor used to create exact copies with a new name.
     *
     * @param name         the name of the new behavior
     * @param baseBehavior the behavior to copy
     */
    public Behavior(final String name, final Behavior baseBehavior) {
        // The copy shares the base behavior's delay distribution object; only the actions are
        // cloned.
        this(name, baseBehavior.d_initialDelay);

        // Deep clone all of the actions.
        for (ICompElement member : baseBehavior.getMembers()) {
            if (member instanceof IBehaviorAction) {
                member = (IBehaviorAction) ((IBehaviorAction) member).clone();
            }
            // Members that are not IBehaviorAction are passed unchanged, but add drops them, so
            // the copy holds only cloned actions.
            add(member);
        }
    }

    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Streams without a stored color get a fresh random one, which keeps setColor's call to
        // d_color.equals from meeting a null.
        if (d_color == null) {
            d_color = MerlinUtil.newRandomOccColor();
        }
    }

    @Override
    public Predicate<ICompElement> getFilter() {
        return s_filter;
    }

    @Override
    public Composite<?> newGroup(final String name) {
        // Can not support groups.
        return null;
    }

    public void setColor(final Color color) {
        // Color.equals(null) is false, so a null argument passes this check and is then dropped by
        // the next one; the color can never become null.
        if (d_color.equals(color)) {
            return;
        }

        if (color == null) {
            return;
        }

        d_color = color;
        changedEvt(MerlinData.COLOR);
    }

    public Color getColor() {
        return d_color;
    }

    public UnitDouble getDelayVal(final Random rand, final long baseSeed) {
        // XOR seeds together to make them random.
        final long seed = baseSeed ^ s_delaySeed;
        // Reseeding first makes the draw depend only on baseSeed and on the distribution: two
        // calls with the same baseSeed start from the same Random state.
        rand.setSeed(seed);
        return d_initialDelay.getValue(rand);
    }

    @Override
    public void restoreFrom(final Object obj) {
        if (!(obj instanceof Behavior)) {
            return;
        }

        final Behavior behavior = (Behavior) obj;
        pauseUpdates();
        super.restoreFrom(obj);

        // The delay distribution and color are shared with the snapshot rather than copied.
        d_initialDelay = behavior.d_initialDelay;
        d_color = behavior.d_color;
        resumeUpdates();
    }

    @Override
    public void add(final ICompElement obj) {
        // Members of any other type are ignored silently, which matches the type filter returned
        // by getFilter.
        if (!(obj instanceof IBehaviorAction)) {
            return;
        }
        super.add(obj);
    }

    @Override
    public void addAll(final Collection<? extends ICompElement> objs) {
        // The bulk path filters to IBehaviorAction too, so both add paths take actions only.
        super.addAll(theUtil.filter(objs, IBehaviorAction.class));
    }

    public IDistributedVal<UnitDouble> getInitialDelay() {
        return d_initialDelay;
    }

    public void setInitialDelay(final IDistributedVal<UnitDouble> iniDelay) {
        d_initialDelay = iniDelay;
        // Fires a change event on every call, even if the new distribution equals the old one.
        changedEvt();
    }

    @Override
    public Set<Object> getPropTypes(final int options) {
        return PROP_TYPES;
    }

    @Override
    public Object getProperty(final Object property) {
        if (property == PROP_INI_DELAY) {
            return getInitialDelay();
        }
        if (property == MerlinData.COLOR) {
            return getColor();
        }
        return super.getProperty(property);
    }

    @Override
    public <T> void setProperty(final Object property, final T value) {
        if (property == PROP_INI_DELAY) {
            setInitialDelay((IDistributedVal<UnitDouble>) value);
        } else if (property == MerlinData.COLOR) {
            setColor((Color) value);
        } else {
            super.setProperty(property, value);
        }
    }

    public boolean isTerminal() {
        // True when at least one flattened action reports itself terminal.
        final Collection<IBehaviorAction> terminalActions = flatten(IBehaviorAction.class, IBehaviorAction::isTerminal);

        return !terminalActions.isEmpty();
    }

    public void getReferencedBehaviors(final Set<Behavior> allUsedBehaviors) {
        final Collection<ChangeBehavior> changeBehaviorActions = flatten(ChangeBehavior.class);
        for (ChangeBehavior action : changeBehaviorActions) {
            for (Behavior b : action.getAllTargetBehaviors()) {
                // The set doubles as the visited guard: a behavior already in it is not searched
                // again, which stops endless recursion when ChangeBehavior targets form a cycle.
                // This behavior is added only if some target chain leads back to it.
                if (allUsedBehaviors.contains(b)) {
                    continue;
                }

                allUsedBehaviors.add(b);

                b.getReferencedBehaviors(allUsedBehaviors);
            }
        }
    }

    public <T> Collection<T> deepFlatten(final Class<T> type) {
        // Uses an identity-based, insertion-ordered set, so an action reached through several
        // behaviors appears once, in the order it was first met.
        final Set<T> result = new LinkedIdentityHashSet<>();

        deepFlatten(type, result);

        return result;
    }

    public <T> void deepFlatten(final Class<T> type, final Collection<T> result) {
        // Identity set, because Behavior.equals compares name and members, so two separate
        // behaviors that look alike must still both be searched. Seeding it with this includes
        // this behavior's own actions and keeps the recursion from entering it again.
        final Set<Behavior> behaviors = new IdentityHashSet<>();
        behaviors.add(this);
        getReferencedBehaviors(behaviors);

        behaviors.forEach(b -> result.addAll(b.flatten(type)));
    }

    /**
     * Checks if all paths starting from this behavior reach an action of the
     * target type.
     */
    public <T> boolean allPathsContain(final Class<T> type) {
        return pathsContain(type, this, true);
    }

    /**
     * Checks if some path starting from this behavior reaches an action of the
     * target type.
     */
    public <T> boolean somePathsContain(final Class<T> type) {
        return pathsContain(type, this, false);
    }

    /**
     * Depth-first search over ChangeBehavior targets, using the deque as a stack. In all-paths
     * mode, a behavior that has neither the type nor a ChangeBehavior is a dead end and fails the
     * search. So does a behavior reached again through a loop of behaviors without the type; one
     * reached again by a second route has been searched already.
     */
    private static <T> boolean pathsContain(final Class<T> type, final Behavior rootBehavior, final boolean allPaths) {
        // Worked case: root A changes to B or C, B holds the type, and C holds neither the type
        // nor a ChangeBehavior. Some-paths mode returns true when it reaches B; all-paths mode
        // returns false at C, since that path ends without the type.
        final Deque<Behavior> open = new ArrayDeque<>();
        final Set<Behavior> closed = new HashSet<>();

        open.add(rootBehavior);

        while (!open.isEmpty()) {
            final Behavior b = open.pop();

            // A behavior already searched is seen again; in all-paths mode, loopsBack tells a real
            // loop without the type (fail) apart from a second route into a part already checked
            // (skip).
            if (closed.contains(b)) {
                if (allPaths && loopsBack(type, b)) {
                    return false;
                }
                continue;
            }
            closed.add(b);

            final Collection<T> localActions = b.flatten(type);
            if (!localActions.isEmpty()) {
                // In all-paths mode, a behavior holding the type satisfies every path through it,
                // so its own ChangeBehavior targets are not expanded.
                if (allPaths) {
                    continue;
                }
                return true;
            }

            final Collection<ChangeBehavior> changeBehaviorActions = b.flatten(ChangeBehavior.class);
            if (changeBehaviorActions.isEmpty()) {
                if (allPaths) {
                    return false;
                }
                continue;
            }

            for (ChangeBehavior changeBehavior : changeBehaviorActions) {
                changeBehavior.getAllTargetBehaviors().forEach(open::push);
            }
        }

        // All-paths mode succeeds if no dead end or loop was found; some-paths mode fails if no
        // behavior held the type.
        if (allPaths) {
            return true;
        }
        return false;
    }

    /**
     * Checks if a behavior without the target type leads back to itself through ChangeBehavior
     * targets that lack the type too.
     */
    private static <T> boolean loopsBack(final Class<T> type, final Behavior behavior) {
        final Deque<Behavior> open = new ArrayDeque<>();
        final Set<Behavior> closed = new HashSet<>();
        open.add(behavior);
        while (!open.isEmpty()) {
            final Behavior b = open.pop();
            // Behaviors holding the type end the search along that route, and closed.add returning
            // false skips repeats. If the start behavior itself holds the type, the result is
            // false at once.
            if (!b.flatten(type).isEmpty() || !closed.add(b)) {
                continue;
            }
            for (ChangeBehavior changeBehavior : b.flatten(ChangeBehavior.class)) {
                for (Behavior target : changeBehavior.getAllTargetBehaviors()) {
                    // Example: A changes to B and B changes to A, neither holding the type; from A
                    // the search reaches B, sees target A, and returns true.
                    if (target == behavior) {
                        return true;
                    }
                    open.push(target);
                }
            }
        }
        return false;
    }

    /**
     * A cursor in tracePath: the current action, the behavior it belongs to, the iterator shared
     * with its sibling actions, and the parent node whose ChangeBehavior led into this behavior,
     * so a callback can follow parents back to the root.
     */
    public static class BehaviorNode {
        public final BehaviorNode parent;
        public final Behavior behavior;
        public final IBehaviorAction action;
        public final Iterator<IBehaviorAction> actionIt;

        public BehaviorNode(final BehaviorNode parent, final Behavior behavior,
                final Iterator<IBehaviorAction> actionIt, final IBehaviorAction action) {
            this.parent = parent;
            this.behavior = behavior;
            this.action = action;
            this.actionIt = actionIt;
        }
    }

    public <T> T tracePath(final Function<BehaviorNode, T> getResult) {
        // Returns null at once if this behavior has no actions, since there is nothing to trace.
        final Iterator<IBehaviorAction> actionIt = flatten(IBehaviorAction.class).iterator();

        if (!actionIt.hasNext()) {
            return null;
        }

        final Deque<BehaviorNode> open = new ArrayDeque<>();
        final Set<Behavior> closed = new HashSet<>();

        open.push(new BehaviorNode(null, this, actionIt, actionIt.next()));
        // The root counts as visited from the start, so a ChangeBehavior pointing back to it is
        // not followed.
        closed.add(this);
        while (!open.isEmpty()) {
            final BehaviorNode b = open.pop();

            // The first non-null value from the callback ends the whole walk and is returned.
            T result = getResult.apply(b);
            if (result != null) {
                return result;
            }

            // The next sibling is pushed before any ChangeBehavior targets, so the targets are
            // popped first: a target behavior is explored fully before the rest of the current
            // behavior's actions. Each node calls next once, so every action of a behavior is
            // visited exactly once.
            if (b.actionIt.hasNext()) {
                open.push(new BehaviorNode(b.parent, b.behavior, b.actionIt,
                        b.actionIt.next()));
            }

            if (b.action instanceof ChangeBehavior) {
                final ChangeBehavior cb = (ChangeBehavior) b.action;

                for (Behavior behavior : cb.getAllTargetBehaviors()) {
                    // Each behavior is entered at most once, through whichever ChangeBehavior
                    // reaches it first, which keeps cycles from looping forever.
                    if (!closed.add(behavior)) {
                        continue;
                    }

                    final Iterator<IBehaviorAction> nextActionIt = behavior.flatten(IBehaviorAction.class).iterator();
                    // Target behaviors with no actions yield no node and are skipped.
                    if (!nextActionIt.hasNext()) {
                        continue;
                    }

                    open.push(new BehaviorNode(b, behavior, nextActionIt, nextActionIt.next()));
                }
            }
        }

        return null;
    }

    // ===== Implementation Details =====

    private static final Predicate<ICompElement> s_filter = new TypeFilter(IBehaviorAction.class);

    @Override
    public boolean equals(final Object comparable) {
        if (comparable == this) {
            return true;
        }

        if (!(comparable instanceof Behavior)) {
            return false;
        }

        final Behavior comparableBehavior = (Behavior) comparable;

        // Behaviors are equal when their names match, their member counts match, and every member
        // here has an equal member in the other, whatever the order.
        if ((comparableBehavior.getMembers().size() != getMembers().size()) || !getName().equals(
                comparableBehavior.getName())) {
            return false;
        }

        for (ICompElement member : getMembers()) {
            if (comparableBehavior.getMembers().stream().noneMatch(c -> c.equals(member))) {
                return false;
            }
        }
        return true;
    }
}
