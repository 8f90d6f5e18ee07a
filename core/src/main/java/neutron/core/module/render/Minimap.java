/*
 * The minimap's picture: the map colour of the top block of every column in a square of the world
 * around the player, one pixel a column, rows running south (z) and pixels east (x). A column is
 * read through a Surface only while it is dirty: every column the first time the square is placed
 * and those a move of the square brings in (it follows the player once they are a quarter of its
 * size from its centre; the part still inside is kept), and the columns of a region whose blocks
 * changed. An update reads at most a budget of columns, so a big change spreads over frames.
 */
package neutron.core.module.render;

/** The minimap's pixels and which of them need reading again. */
final class Minimap {
    /** Reads one column: the map colour of its top block as RGB, or -1 while its chunk is not loaded. */
    interface Surface {
        int color(int x, int z);
    }

    /** The square's side, in columns. */
    final int size;
    /** ARGB, row by row from the north-west corner (originX, originZ); 0 where nothing is known. */
    final int[] pixels;
    private final boolean[] dirty;
    private int originX;
    private int originZ;
    private boolean placed;

    Minimap(int size) {
        this.size = size;
        pixels = new int[size * size];
        dirty = new boolean[size * size];
    }

    /** Blocks in x minX..maxX and z minZ..maxZ changed: their columns are read again. */
    void dirty(int minX, int minZ, int maxX, int maxZ) {
        for (int z = Math.max(minZ, originZ); z <= Math.min(maxZ, originZ + size - 1); z++) {
            for (int x = Math.max(minX, originX); x <= Math.min(maxX, originX + size - 1); x++) {
                dirty[(z - originZ) * size + x - originX] = true;
            }
        }
    }

    /**
     * Follows the player at block x, z and reads up to budget dirty columns from surface; true when
     * a pixel changed.
     */
    boolean update(Surface surface, int x, int z, int budget) {
        int half = size / 2;
        if (!placed || Math.abs(x - originX - half) > size / 4 || Math.abs(z - originZ - half) > size / 4) {
            move(x - half, z - half);
        }
        boolean changed = false;
        for (int i = 0; i < dirty.length && budget > 0; i++) {
            if (dirty[i]) {
                int color = surface.color(originX + i % size, originZ + i / size);
                pixels[i] = color < 0 ? 0 : 0xFF000000 | color;
                dirty[i] = false;
                changed = true;
                budget--;
            }
        }
        return changed;
    }

    /** Places the square's corner at x, z, keeping the pixels it still covers. */
    private void move(int x, int z) {
        int[] kept = pixels.clone();
        boolean[] stale = dirty.clone();
        for (int row = 0; row < size; row++) {
            for (int column = 0; column < size; column++) {
                int oldColumn = column + x - originX;
                int oldRow = row + z - originZ;
                boolean inside = placed && oldColumn >= 0 && oldColumn < size && oldRow >= 0 && oldRow < size;
                pixels[row * size + column] = inside ? kept[oldRow * size + oldColumn] : 0;
                dirty[row * size + column] = !inside || stale[oldRow * size + oldColumn];
            }
        }
        originX = x;
        originZ = z;
        placed = true;
    }
}
