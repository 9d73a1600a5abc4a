// Stand-in for the maker's thunderheadeng library, which no registry serves: a panel of an editor, which tells the editor through its comm when it was edited.
package thunderheadeng.gui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JPanel;

public class guiPanel extends JPanel implements Modifiable {
    private boolean d_modified;
    private final Comm d_comm = new Comm();

    /** The line from a panel to the editor that encloses it. */
    public static class Comm {
        private final List<Consumer<Component>> d_listeners = new ArrayList<>();

        public void addTouchListener(Consumer<Component> listener) {
            d_listeners.add(listener);
        }

        /** Tells the editor that the source was edited. */
        public void touch(Component source) {
            d_listeners.forEach(l -> l.accept(source));
        }
    }

    public Comm getComm() {
        return d_comm;
    }

    @Override
    public void setModified(boolean modified) {
        d_modified = modified;
    }

    @Override
    public boolean isModified() {
        return d_modified;
    }
}
