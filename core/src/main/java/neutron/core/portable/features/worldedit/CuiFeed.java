/*
 * The WorldEdit CUI feed: a release's view of the selection messages a WorldEdit server sends, as
 * a feature the adapter offers when its hooks for them are active.
 */
package neutron.core.portable.features.worldedit;

/** Marks the adapter object that feeds WorldEdit CUI messages. */
public interface CuiFeed {
}
