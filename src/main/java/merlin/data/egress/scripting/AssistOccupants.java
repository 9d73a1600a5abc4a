/*
 * Defines an action tied to an AssistedEvacTeam, with the team held as the only stored property in
 * a PropertySet. Generic property access sends Prop keys to get/set and the NAME key to a
 * read-only name built from the team's name. Each call to getDestination wraps this action in a
 * new inner Destination whose equality and hash depend only on the team, so destinations from
 * different actions with the same team compare equal. Dependency hooks keep a weak link to the
 * team and, when it is replaced, switch to the replacement or to the domain's default team.
 */
package merlin.data.egress.scripting;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import merlin.Intl;
import merlin.data.AMerlinObj;
import merlin.data.AssistedEvacTeam;
import merlin.data.ICompElement;
import merlin.data.MerlinData;
import merlin.data.NamedMerlinObj;
import merlin.data.egress.geom.IEgressComp;

import thunderheadeng.dependencies.DLink;
import thunderheadeng.dependencies.DepList;
import thunderheadeng.dependencies.IDirectDependent;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.PropertySet;
import thunderheadeng.util.Sets;

/**
 *  An action that allows an occupant to assist other occupants.
 */
public class AssistOccupants extends AMerlinObj implements IDestinationAction,
        IDirectDependent {
    private static final long serialVersionUID = 1L;

    /**
     *  Property set field
     *
     *  @see PropertySet
     */
    @SuppressWarnings("serial")
    public static final IPropertySet.Prop<AssistedEvacTeam> TEAM = new IPropertySet.Prop<>(
            "AssistOccupants.TEAM", null);

    /** Map of all field types on this object */
    public static final Set<Object> PROP_TYPES = Sets.fromArrayLHS(
            NamedMerlinObj.NAME,
            TEAM
    );

    /** All properties used by this class */
    public static final List<IPropertySet.Prop<?>> ALL_PROPS =
            IPropertySet.getAllDeclaredPublicStaticProps(AssistOccupants.class);

    /** fields of this object */
    private PropertySet d_props = new PropertySet();

    /**
     * Constructor
     *
     * @param team   the AED team
     */
    public AssistOccupants(AssistedEvacTeam team) {
        // Writes straight into d_props instead of going through set, so constructing an action
        // fires no change event.
        d_props.set(TEAM, team);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by identity, so two actions for the same team stay distinct; only their
        // Destination objects compare by team.
        return obj == this;
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        in.defaultReadObject();

    }

    @Override
    public AssistOccupants clone() {
        try {
            // super.clone copies fields shallowly, so the next line gives the clone its own
            // PropertySet; without it, original and clone would share one d_props and edits to
            // either would show in both.
            AssistOccupants clone = (AssistOccupants) super.clone();

            clone.d_props = d_props.clone();

            return clone;
        } catch (Throwable e) {
            // Goes through rethrow so a checked exception from cloning escapes unwrapped, and the
            // caller can still write throw to end the method.
            throw rethrow(e);
        }
    }

    @Override
    public AssistOccupants getRestoreObj() {
        // The restore snapshot is a full clone, which restoreFrom later reads back property by
        // property.
        return clone();
    }

    @Override
    public void restoreFrom(Object obj) {
        // Snapshots of any other type are ignored and leave this action unchanged.
        if (!(obj instanceof AssistOccupants)) {
            return;
        }

        AssistOccupants ao = (AssistOccupants) obj;

        // Every property listed in ALL_PROPS is copied from the snapshot through setIfNotDefault,
        // with the copy placed between pauseUpdates and resumeUpdates.
        pauseUpdates();

        for (IPropertySet.Prop prop : ALL_PROPS) {
            d_props.setIfNotDefault(prop, ao.d_props.get(prop));
        }

        resumeUpdates();
    }

    @Override
    public boolean isTerminal() {
        return false;
    }

    @Override
    public String getName() {

        // Reads the team's name directly, so a team must be set before the name is asked for.
        return String.format(Intl.intl("Assist <%s>"), get(TEAM).getName());
    }

    @Override
    public void setName(String name) {
        // read-only
    }

    /** Gets valid property types for this object */
    @Override
    public Set<Object> getPropTypes(int options) {
        return PROP_TYPES;
    }

    @Override
    public Object getProperty(Object property) {
        if (property instanceof IPropertySet.Prop<?>) {
            return get((IPropertySet.Prop<?>) property);
        }

        // Reached only when NAME is not itself a Prop; PROP_TYPES advertises it, and the answer is
        // the derived name.
        if (property == NamedMerlinObj.NAME) {
            return getName();
        }

        return ICompElement.NOT_SUPPORTED;
    }

    @Override
    public <T> void setProperty(Object property, T value) {
        if (property instanceof IPropertySet.Prop<?>) {
            set((IPropertySet.Prop<T>) property, value);
        } else if (property == NamedMerlinObj.NAME) {
            setName((String) value);
        }
    }

    public <T> T get(IPropertySet.Prop<T> prop) {
        return (T) d_props.get(prop);
    }

    public <T> void set(IPropertySet.Prop<T> prop, T val) {
        // Compares references, not equals, so storing a different but equal team still fires
        // changedEvt, while storing the same object again fires nothing.
        if (val != d_props.get(prop)) {
            d_props.setIfNotDefault(prop, val);

            changedEvt(prop);
        }
    }

    @Override
    public IDestination getDestination() {
        return new Destination();
    }

    /**
     *  The destination of an assist action, identified by its team.
     */
    public class Destination implements IDestination {

        @Override
        public IUnreachable getUnreachable(IEgressComp source) {
            return null;
        }

        @Override
        public boolean equals(Object obj) {
            // Two destinations match when their actions hold equal teams, even if they come from
            // different AssistOccupants objects.
            return obj == this || (obj instanceof Destination &&
                    ((Destination) obj).getAction().get(TEAM).equals(get(TEAM)));
        }

        @Override
        public int hashCode() {
            // Hash comes only from the team's hash, so it stays consistent with equals, which also
            // looks only at the team.
            return 0xfa9832f ^ getAction().get(TEAM).hashCode();
        }

        /**
         * Gets the associated AED team action
         *
         * @return the associated AED team action
         */
        protected AssistOccupants getAction() {
            // Returns the enclosing action, which is how equals and hashCode reach the team of
            // another destination.
            return AssistOccupants.this;
        }

        @Override
        public Collection<? extends IEgressComp> getExitComponents()
                throws Exception {
            throw new Exception();
        }
    }

    @Override
    public void replaceDependency(Object rep, Object old) {
        assert (old != null);
        // Only a replaced AssistedEvacTeam matters; a null replacement falls back to the domain's
        // default team so the action is never left pointing at the removed one.
        if (old instanceof AssistedEvacTeam) {
            if (rep != null) {
                setProperty(TEAM, rep);
            } else {
                setProperty(TEAM, ((MerlinData) getDomain()).assistedEvacTeams
                        .getDefault());
            }
        }
    }

    public void takeDepSnapshot(DepList deps) {
        // Registers the current team as a weak dependency, which is what later brings
        // replaceDependency calls for it.
        deps.add(DLink.WEAK, getProperty(TEAM));
    }

    /** Rethrows any throwable without wrapping it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the compiler treat any Throwable, checked ones included, as
        // if it were T, so it is rethrown as is; the method never returns normally.
        throw (T) thrown;
    }

}
