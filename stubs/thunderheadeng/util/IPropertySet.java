// Stand-in for the maker's thunderheadeng library, which no registry serves: typed property keys.
package thunderheadeng.util;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public interface IPropertySet {
    /** A property key with its default value; keys compare by name, so a key read back from a stream finds its value. */
    class Prop<T> implements Serializable {
        public final String name;
        public final T defaultValue;

        public Prop(String name, T defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Prop && ((Prop<?>) obj).name.equals(name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** The public static Prop fields declared by the class itself, in declaration order. */
    static List<Prop<?>> getAllDeclaredPublicStaticProps(Class<?> clazz) {
        List<Prop<?>> props = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (Modifier.isPublic(mod) && Modifier.isStatic(mod) && Prop.class.isAssignableFrom(field.getType())) {
                try {
                    props.add((Prop<?>) field.get(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return props;
    }
}
