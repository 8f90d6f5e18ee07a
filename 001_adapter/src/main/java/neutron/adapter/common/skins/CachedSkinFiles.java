/*
 * Finds the file the game's skin manager downloaded a skin texture into. The manager registers a
 * downloaded skin under the texture key "skins/<hash>" and keeps its bytes in the skins cache
 * directory as <first two characters of the hash>/<hash>; find turns a key of that form into that
 * path when the file is there, and answers null for any other key or a file not (yet) on disk.
 * The cache directory is read from the client's skin manager on every call.
 */
package neutron.adapter.common.skins;

import java.lang.invoke.MethodHandle;
import java.nio.file.Files;
import java.nio.file.Path;

import neutron.adapter.common.binding.MemberBindings;

/** Skin files in the game's skin cache, by texture key. */
public final class CachedSkinFiles {
    private static final String PREFIX = "skins/";
    private final Object client;
    private final MethodHandle manager, skins, root;

    public CachedSkinFiles(MemberBindings bindings, Object client) {
        this.client = client;
        String resources = "net/minecraft/client/resources/SkinManager";
        manager = bindings.bind("net/minecraft/client/Minecraft#getSkinManager()L" + resources + ";", MemberBindings.Kind.VIRTUAL);
        skins = bindings.bind(resources + "#skinTextures", MemberBindings.Kind.GET);
        root = bindings.bind(resources + "$TextureCache#root", MemberBindings.Kind.GET);
    }

    /** The downloaded file of a skin texture key, or null. "minecraft:skins/ab12…" gives <cache>/ab/ab12…. */
    public Path find(Object key) {
        if (key == null) return null;
        String id = key.toString();
        String path = id.substring(id.indexOf(':') + 1);
        if (!path.startsWith(PREFIX)) return null;
        String hash = path.substring(PREFIX.length());
        // A hash names one file; anything that could leave the cache directory is refused.
        if (hash.isEmpty() || !hash.chars().allMatch(c -> c >= '0' && c <= '9' || c >= 'a' && c <= 'z')) return null;
        Object directory = MemberBindings.call(root, MemberBindings.call(skins, MemberBindings.call(manager, client)));
        if (!(directory instanceof Path cache)) return null;
        Path file = cache.resolve(hash.length() > 2 ? hash.substring(0, 2) : "xx").resolve(hash);
        return Files.isRegularFile(file) ? file : null;
    }
}
