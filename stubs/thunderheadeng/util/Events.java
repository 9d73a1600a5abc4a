// Stand-in for the maker's thunderheadeng library, which no registry serves: a hub that hands change events to its observers; each event names the changed objects.
package thunderheadeng.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Events {
    private final List<IEventObserver> d_observers = new ArrayList<>();
    private final List<Object> d_changed;

    public Events() {
        this(new Object[0]);
    }

    private Events(Object[] changed) {
        d_changed = Arrays.asList(changed);
    }

    public void addObserver(IEventObserver observer) {
        d_observers.add(observer);
    }

    /** Tells every observer that the given objects changed. */
    public void fire(Object... changed) {
        Events event = new Events(changed);
        for (IEventObserver observer : new ArrayList<>(d_observers)) {
            observer.update(event);
        }
    }

    /** Whether an object of the class is among the changed ones. */
    public boolean isAffected(Class<?> clazz) {
        return d_changed.stream().anyMatch(clazz::isInstance);
    }
}
