// Stand-in for the maker's thunderheadeng library, which no registry serves: receives the data's change events.
package thunderheadeng.util;

public interface IEventObserver {
    void update(Events events);
}
