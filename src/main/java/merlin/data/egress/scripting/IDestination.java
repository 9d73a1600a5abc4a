package merlin.data.egress.scripting;

import java.util.Collection;

import merlin.data.egress.geom.IEgressComp;

/**
 * Where a destination action sends the occupant.
 */
public interface IDestination {
    /** What makes the destination unreachable from the source, or null. */
    IUnreachable getUnreachable(IEgressComp source);

    Collection<? extends IEgressComp> getExitComponents() throws Exception;
}
