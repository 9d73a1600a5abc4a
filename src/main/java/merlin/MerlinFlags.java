/*
 * Feature flags that turn on when a JVM system property with the constant's name is defined.
 */
package merlin;

public enum MerlinFlags {
    FEATURE_COPY_PASTE;

    public boolean isActive() {
        // The flag is active for any value, even an empty one; only an unset property leaves it
        // off.
        String value = System.getProperty(name());
        return value!=null;
    }
}
