// Stand-in for the maker's thunderheadeng library, which no registry serves: listeners taken off a component for a while.
package thunderheadeng.gui;

public interface IListenerStripper {
    /** Puts the listeners back. */
    void restore();
}
