// Stand-in for the maker's thunderheadeng library, which no registry serves: a timer, only named by the path search.
package thunderheadeng.util;

public class theTimer {
}
