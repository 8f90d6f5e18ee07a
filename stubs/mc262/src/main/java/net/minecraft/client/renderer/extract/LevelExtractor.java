/*
 * Stand-in of the game's level extractor: allChanged marks every loaded section for rebuilding,
 * counted here in place of the rebuild.
 */
package net.minecraft.client.renderer.extract;

/** Stand-in: extracts the level for drawing. */
public class LevelExtractor {
    private volatile int rebuilds;

    public void allChanged() {
        rebuilds++;
    }

    /** How many times the whole level was marked for rebuilding. */
    public int rebuilds() {
        return rebuilds;
    }
}
