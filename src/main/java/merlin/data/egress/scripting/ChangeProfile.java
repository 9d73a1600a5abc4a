/*
 * Defines a behavior action that changes an occupant's profile according to an IUrn of weighted
 * OccProfile choices, kept as the single property in a PropertySet. Its name is read-only and
 * comes from the targets: it shows the profile when exactly one is possible and a generic label
 * otherwise. Cloning and snapshots rebuild the urn from its weights. When a target profile is
 * replaced, its weight moves to the replacement, or into the domain's NO_CHANGE profile if the
 * replacement is null.
 */
package merlin.data.egress.scripting;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import merlin.Intl;
import merlin.data.ICompElement;
import merlin.data.MerlinData;
import merlin.data.NamedMerlinObj;
import merlin.data.egress.agents.OccProfile;

import thunderheadeng.dependencies.DLink;
import thunderheadeng.dependencies.DepList;
import thunderheadeng.dependencies.IDirectDependent;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.PropertySet;
import thunderheadeng.util.Sets;
import thunderheadeng.util.stat.IUrn;
import thunderheadeng.util.stat.UrnUtil;

public class ChangeProfile extends NamedMerlinObj implements IBehaviorAction, IDirectDependent {
    private static final long serialVersionUID = 1L;

    /**
     * Key for the weighted profile distribution; its default is null, which means no target
     * profiles.
     */
    public static final IPropertySet.Prop<IUrn<OccProfile>> PROP_PROFILE_DIST =
            new IPropertySet.Prop<>("ChangeProfile.PROFILE_DIST", null);

    public static final Set<Object> PROP_TYPES = Sets.fromArrayLHS(NAME, PROP_PROFILE_DIST);

    /** All properties used by this class */
    public static final List<IPropertySet.Prop<?>> ALL_PROPS = IPropertySet.getAllDeclaredPublicStaticProps(
            ChangeProfile.class);

    private PropertySet d_props = new PropertySet();

    public ChangeProfile(final IUrn<OccProfile> profileDistribution) {
        // Goes through setProperty, so construction with a non-null distribution fires a change
        // event.
        setProperty(PROP_PROFILE_DIST, profileDistribution);
    }

    @Override
    public Set<Object> getPropTypes(final int options) {
        return PROP_TYPES;
    }

    @Override
    public <T> void setProperty(final Object property, final T value) {
        if (property instanceof IPropertySet.Prop<?>) {
            set((IPropertySet.Prop<T>) property, value);
        } else if (property == NAME) {
            setName((String) value);
        }
    }

    public <T> void set(final IPropertySet.Prop<T> prop, final T value) {
        // Compares with Objects.equals, so storing an equal urn fires no event and null is handled
        // on either side.
        if (!Objects.equals(value, d_props.get(prop))) {
            d_props.setIfNotDefault(prop, value);

            changedEvt(prop);
        }
    }

    @Override
    public Object getProperty(final Object property) {
        if (property instanceof IPropertySet.Prop<?>) {
            return get((IPropertySet.Prop<?>) property);
        }

        if (property == NAME) {
            return getName();
        }

        return ICompElement.NOT_SUPPORTED;
    }

    public <T> T get(final IPropertySet.Prop<T> prop) {
        return (T) d_props.get(prop);
    }

    @Override
    public void restoreFrom(final Object obj) {
        if (!(obj instanceof ChangeProfile)) {
            return;
        }

        final ChangeProfile changeProfile = (ChangeProfile) obj;

        pauseUpdates();

        // Copies every property in ALL_PROPS from the snapshot through setIfNotDefault, between
        // pauseUpdates and resumeUpdates; a snapshot of any other type is ignored.
        for (IPropertySet.Prop prop : ALL_PROPS) {
            d_props.setIfNotDefault(prop, changeProfile.d_props.get(prop));
        }

        resumeUpdates();
    }

    @Override
    public Object getRestoreObj() {
        return clone();
    }

    @Override
    public Object clone() {
        // Builds a new ChangeProfile instead of calling super.clone, with a new urn made from the
        // same weights map; a null distribution stays null.
        final IUrn<OccProfile> profiles = get(PROP_PROFILE_DIST);
        IUrn<OccProfile> newProfiles = null;
        if (profiles != null) {
            newProfiles = UrnUtil.newUrn(profiles.getWeights());
        }

        return new ChangeProfile(newProfiles);
    }

    @Override
    public boolean isTerminal() {
        return false;
    }

    @Override
    public String getName() {
        final Set<OccProfile> targetProfiles = getAllTargetProfiles();
        // Exactly one target gives a name such as "Change Profile <P>"; zero or several targets
        // give the plain label.
        if (targetProfiles.size() == 1) {
            return String.format(Intl.intl("Change Profile <%s>"), targetProfiles.iterator().next().getName());
        }

        return Intl.intl("Change Profile");
    }

    @Override
    public void setName(final String name) {
        // read-only
    }

    public Set<OccProfile> getAllTargetProfiles() {
        final IUrn<OccProfile> profileUrn = get(PROP_PROFILE_DIST);

        // Returns a read-only view of the urn's weight keys, or an empty set when no distribution
        // is set.
        return profileUrn != null ?
                Collections.unmodifiableSet(profileUrn.getWeights().keySet()) :
                Collections.emptySet();
    }

    @Override
    public void replaceDependency(final Object rep, final Object old) {
        assert (old != null);

        if (old instanceof OccProfile) {
            final OccProfile replacementProfile = (OccProfile) rep;
            final OccProfile noChange = ((MerlinData) getDomain()).profiles.NO_CHANGE;
            // Edits the weights map returned by the current urn and then wraps it in a new urn.
            // This assumes a distribution is set.
            final Map<OccProfile, Double> profiles = get(PROP_PROFILE_DIST).getWeights();
            final Double val = profiles.get(old);
            profiles.remove(old);

            if (replacementProfile != null) {
                profiles.put(replacementProfile, val);
            } else {
                // Worked case: weights {P: 0.3, Q: 0.7} with P removed and no replacement give {Q:
                // 0.7, NO_CHANGE: 0.3}; if NO_CHANGE already had 0.2, it ends with 0.5.
                profiles.put(noChange,
                        val + (profiles.get(noChange) == null ? 0 : profiles.get(noChange)));
            }

            setProperty(PROP_PROFILE_DIST, UrnUtil.newUrn(profiles));
        }
    }

    public void takeDepSnapshot(final DepList deps) {
        // Registers the whole set of target profiles as a weak dependency, which is what leads to
        // replaceDependency calls for them.
        deps.add(DLink.WEAK, getAllTargetProfiles());
    }

}
