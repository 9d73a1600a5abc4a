package merlin.data.egress.scripting;

import java.util.Collections;
import java.util.Set;

import merlin.Intl;
import merlin.data.NamedMerlinObj;

import thunderheadeng.util.stat.IUrn;
import thunderheadeng.util.stat.UrnUtil;

/**
 * An action that switches the occupant to one of the target behaviors, drawn from a urn.
 */
public class ChangeBehavior extends NamedMerlinObj implements IBehaviorAction {
    private static final long serialVersionUID = 1L;

    private final IUrn<Behavior> d_behaviorDist;

    public ChangeBehavior(final IUrn<Behavior> behaviorDistribution) {
        super(Intl.intl("Change Behavior"));
        d_behaviorDist = behaviorDistribution;
    }

    /**
     * Read-only view of the urn's behaviors; empty when no urn is set.
     */
    public Set<Behavior> getAllTargetBehaviors() {
        return d_behaviorDist != null ?
                Collections.unmodifiableSet(d_behaviorDist.getWeights().keySet()) :
                Collections.emptySet();
    }

    @Override
    public boolean isTerminal() {
        return false;
    }

    @Override
    public Object clone() {
        return new ChangeBehavior(d_behaviorDist != null ? UrnUtil.newUrn(d_behaviorDist.getWeights()) : null);
    }
}
