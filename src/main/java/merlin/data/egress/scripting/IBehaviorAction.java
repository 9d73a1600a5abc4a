package merlin.data.egress.scripting;

import merlin.data.ICompElement;

/**
 * One step of a behavior.
 */
public interface IBehaviorAction extends ICompElement {
    /** Whether the occupant's script ends with this action. */
    boolean isTerminal();

    Object clone();
}
