// Stand-in for the maker's thunderheadeng library, which no registry serves: an editor part that knows whether it was edited.
package thunderheadeng.gui;

public interface Modifiable {
    void setModified(boolean modified);

    boolean isModified();
}
