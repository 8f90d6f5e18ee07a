/*
 * Stand-in of the 1.8.9 game's map colours, those of the stand-in's blocks.
 */
package net.minecraft.block.material;

/** Stand-in: a colour on maps. */
public class MapColor {
    public static final MapColor AIR = new MapColor(0);
    public static final MapColor GRASS = new MapColor(0x5DA130);
    public static final MapColor STONE = new MapColor(0x808080);
    public final int colorValue;

    private MapColor(int color) {
        colorValue = color;
    }
}
