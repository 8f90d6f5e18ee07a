/*
 * "Visual": block and world looks. Full bright lights every block at full level; hiding foliage
 * drops the quads of plants (tall grass, flowers, crops); the sky and fog colours, when set (alpha
 * not 0), replace the colours the world computes; and without mipmaps the block atlas is stitched
 * with no mipmap levels. Still textures stop animated textures, and brightness (above 0) raises the
 * game's gamma option while the module is on. Game classes are found by name through the
 * game's mappings.
 */
package neutron.core.module.visual;

import java.util.List;

import neutron.core.game.GameAccessImpl;
import neutron.core.mapping.Mappings;
import neutron.core.module.Module;
import neutron.core.module.config.Config;
import neutron.spi.UnresolvedSymbolException;

/** Light, block faces, sky and fog colour and atlas mipmaps. */
public final class VisualFeatures extends Module {
    private static final int FULL_LIGHT = 15 << 20 | 15 << 4;
    public final Config.Toggle fullbright;
    public final Config.Toggle hideFoliage;
    public final Config.Color sky;
    public final Config.Color fog;
    public final Config.Toggle noMipmaps;
    public final Config.Toggle noAnimations;
    public final Config.Slider brightness;
    private final GameAccessImpl game;

    public VisualFeatures(Config config, GameAccessImpl game) {
        super(config, "Visual");
        this.game = game;
        fullbright = toggle("Full bright", false);
        hideFoliage = toggle("Hide foliage", false);
        sky = color("Sky colour", 0);
        fog = color("Fog colour", 0);
        noMipmaps = toggle("No mipmaps", false);
        noAnimations = toggle("Still textures", false);
        brightness = slider("Brightness", 0, 0, 15, 0.5f);
    }

    /** The packed light at position: full while full bright is on. */
    public int light(Object position, int original) {
        return on(fullbright) ? FULL_LIGHT : original;
    }

    /** The quads of a block: none for plants while foliage is hidden. */
    public List<?> faces(Object state, Object access, Object position, Object random, List<?> original) {
        if (!on(hideFoliage) || state == null) {
            return original;
        }
        return game.mappings().type("net/minecraft/block/BlockBush", game.loader()).isInstance(state)
                ? List.of() : original;
    }

    /**
     * The sky (background false) or fog (background true) colour of the world toast: the set
     * colour as the game's Vec3, or state (the game's colour) when none is set.
     */
    public Object color(Object toast, Object state, boolean background) {
        int argb = background ? fog.argb() : sky.argb();
        if (!isEnabled() || argb >>> 24 == 0) {
            return state;
        }
        try {
            return game.mappings().type("net/minecraft/util/Vec3", game.loader())
                    .getConstructor(double.class, double.class, double.class)
                    .newInstance((argb >> 16 & 255) / 255d, (argb >> 8 & 255) / 255d, (argb & 255) / 255d);
        } catch (ReflectiveOperationException | UnresolvedSymbolException missing) {
            return state;
        }
    }

    /** Before the atlas texture is stitched: no mipmap levels while that is on. */
    public void atlas(Object texture, Object stitcher) {
        if (on(noMipmaps)) {
            String map = "net/minecraft/client/renderer/texture/TextureMap";
            Mappings.set(game.mappings().field(texture.getClass(), map, "mipmapLevels"), texture, 0);
        }
    }
}
