// Stand-in for the maker's thunderheadeng library, which no registry serves: the kind of a dependency link.
package thunderheadeng.dependencies;

public enum DLink {
    WEAK
}
