// Stand-in for the maker's thunderheadeng library, which no registry serves: a map of property values over their defaults.
package thunderheadeng.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class PropertySet implements Cloneable, Serializable {
    private HashMap<IPropertySet.Prop<?>, Object> d_values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(IPropertySet.Prop<T> prop) {
        return d_values.containsKey(prop) ? (T) d_values.get(prop) : prop.defaultValue;
    }

    public <T> void set(IPropertySet.Prop<T> prop, T value) {
        d_values.put(prop, value);
    }

    /** Stores the value, or forgets it when it equals the default. */
    public <T> void setIfNotDefault(IPropertySet.Prop<T> prop, T value) {
        if (Objects.equals(value, prop.defaultValue)) {
            d_values.remove(prop);
        } else {
            d_values.put(prop, value);
        }
    }

    @Override
    public PropertySet clone() {
        PropertySet copy = new PropertySet();
        copy.d_values = new HashMap<>(d_values);
        return copy;
    }
}
