/*
 * The WorldEdit CUI feed: a release's view of the selection messages a WorldEdit server sends, as
 * a feature the adapter offers when its hooks for them are active.
 */
package neutron.core.portable.features.worldedit;

import java.util.function.Consumer;

/** The adapter object that feeds WorldEdit CUI messages. */
public interface CuiFeed {

    /**
     * Sets the listener given each CUI message the server sends while a level is open, as its text
     * ("p|0|1|64|-3|..."), on the network thread; null for none.
     */
    void listen(Consumer<String> listener);
}
