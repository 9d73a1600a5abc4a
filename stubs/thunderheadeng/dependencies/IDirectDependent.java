// Stand-in for the maker's thunderheadeng library, which no registry serves: an object that names its dependencies and follows their replacement or removal.
package thunderheadeng.dependencies;

public interface IDirectDependent {
    /** rep replaces old; a null rep means old was removed. */
    void replaceDependency(Object rep, Object old);

    void takeDepSnapshot(DepList deps);
}
