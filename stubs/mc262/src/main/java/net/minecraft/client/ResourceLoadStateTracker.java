/*
 * Stand-in of the game's resource reload tracker: whether a reload runs, and how many finished
 * (finishReload has one return, the shape the resource hooks match).
 */
package net.minecraft.client;

/** Stand-in: tracks resource reloads. */
public class ResourceLoadStateTracker {
    private boolean reloading;
    private int finished;

    public void startReload() {
        reloading = true;
    }

    public void finishReload() {
        reloading = false;
        finished++;
    }

    public boolean reloading() {
        return reloading;
    }

    public int finished() {
        return finished;
    }
}
