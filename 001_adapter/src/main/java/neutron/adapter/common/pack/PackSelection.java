/*
 * Finds the topmost eligible pack in the client's selected pack list through bound handles and
 * describes it with a name, a summary and an optional icon. The chosen pack is passed to
 * assets.metadata together with read, which opens the pack's resources, subsamples pack.png so
 * neither side exceeds 512 pixels, re-encodes it as PNG and stores it in the assets. The returned
 * entry asks the assets whether its icon is still present each time it is queried.
 */
package neutron.adapter.common.pack;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.util.Collection;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Canvas;
import neutron.spi.Host;
import neutron.spi.port.SelectedPackAccess;

/** Resolves, downsamples and describes the top resource pack selected by the player or the server. */
public final class PackSelection implements SelectedPackAccess {
    private final Object client;
    private final PackAssets assets;
    private final Host host;
    private final MethodHandle repository;
    private final MethodHandle selected;
    private final MethodHandle id;
    private final MethodHandle title;
    private final MethodHandle description;
    private final MethodHandle source;
    private final MethodHandle required;
    private final MethodHandle localSource;
    private final MethodHandle serverSource;
    private final MethodHandle open;
    private final MethodHandle root;
    private final MethodHandle stream;
    private final MethodHandle text;

    public PackSelection(MemberBindings bindings, Object client, PackAssets assets, Host host) {
        this.client = client;
        this.assets = assets;
        this.host = host;
        // Releases 26.3 and 26.4 open packs through openMetadata and PackMetadataResources; every
        // other release binds open and PackResources.
        boolean metadata = "26.3".equals(host.releaseId()) || "26.4".equals(host.releaseId());
        repository = bindings.bind("net/minecraft/client/Minecraft#getResourcePackRepository()Lnet/minecraft/server/packs/repository/PackRepository;", MemberBindings.Kind.VIRTUAL);
        selected = bindings.bind("net/minecraft/server/packs/repository/PackRepository#getSelectedPacks()Ljava/util/Collection;", MemberBindings.Kind.VIRTUAL);
        id = bindings.bind("net/minecraft/server/packs/repository/Pack#getId()Ljava/lang/String;", MemberBindings.Kind.VIRTUAL);
        title = bindings.bind("net/minecraft/server/packs/repository/Pack#getTitle()Lnet/minecraft/network/chat/Component;", MemberBindings.Kind.VIRTUAL);
        description = bindings.bind("net/minecraft/server/packs/repository/Pack#getDescription()Lnet/minecraft/network/chat/Component;", MemberBindings.Kind.VIRTUAL);
        source = bindings.bind("net/minecraft/server/packs/repository/Pack#getPackSource()Lnet/minecraft/server/packs/repository/PackSource;", MemberBindings.Kind.VIRTUAL);
        required = bindings.bind("net/minecraft/server/packs/repository/Pack#isRequired()Z", MemberBindings.Kind.VIRTUAL);
        localSource = bindings.bind("net/minecraft/server/packs/repository/PackSource#DEFAULT", MemberBindings.Kind.GET_STATIC);
        serverSource = bindings.bind("net/minecraft/server/packs/repository/PackSource#SERVER", MemberBindings.Kind.GET_STATIC);
        open = bindings.bind(metadata
                ? "net/minecraft/server/packs/repository/Pack#openMetadata()Lnet/minecraft/server/packs/PackMetadataResources;"
                : "net/minecraft/server/packs/repository/Pack#open()Lnet/minecraft/server/packs/PackResources;", MemberBindings.Kind.VIRTUAL);
        root = bindings.bind(metadata
                ? "net/minecraft/server/packs/PackMetadataResources#getRootResource([Ljava/lang/String;)Lnet/minecraft/server/packs/resources/IoSupplier;"
                : "net/minecraft/server/packs/PackResources#getRootResource([Ljava/lang/String;)Lnet/minecraft/server/packs/resources/IoSupplier;", MemberBindings.Kind.VIRTUAL).asFixedArity();
        stream = bindings.bind("net/minecraft/server/packs/resources/IoSupplier#get()Ljava/lang/Object;", MemberBindings.Kind.VIRTUAL);
        text = bindings.bind("net/minecraft/network/chat/Component#getString()Ljava/lang/String;", MemberBindings.Kind.VIRTUAL);
    }

    @Override
    public Pack topPack(boolean ignoreServerPack) {
        Collection<?> packs = (Collection<?>) MemberBindings.call(selected, MemberBindings.call(repository, client));
        Object server = MemberBindings.call(serverSource);
        Object local = MemberBindings.call(localSource);
        Object top = null;
        // Every match overwrites top, so the last eligible pack in collection order wins.
        for (Object pack : packs) {
            Object kind = MemberBindings.call(source, pack);
            // A user pack has the DEFAULT source, is not required and has an id starting with
            // file/; source values are compared by identity with the bound static fields.
            boolean user = kind == local && !(Boolean) MemberBindings.call(required, pack)
                    && ((String) MemberBindings.call(id, pack)).startsWith("file/");
            // Example: for a required DEFAULT pack, an unrequired DEFAULT pack file/a and a SERVER
            // pack in that order, false selects the server pack and true selects file/a.
            if (!user && (ignoreServerPack || kind != server)) continue;
            top = pack;
        }
        // Returns null when no pack qualifies.
        return top == null ? null : assets.metadata(top, this::read);
    }

    private Pack read(Object pack) {
        String name = (String) MemberBindings.call(text, MemberBindings.call(title, pack));
        String summary = (String) MemberBindings.call(text, MemberBindings.call(description, pack));
        String icon = null;
        // The opened resources are closed by try-with-resources even when no icon exists.
        try (AutoCloseable resources = (AutoCloseable) MemberBindings.call(open, pack)) {
            Object supplier = MemberBindings.call(root, resources, new String[]{"pack.png"});
            // A null supplier means the pack has no pack.png; the entry is then built without an
            // icon.
            if (supplier != null) try (InputStream input = (InputStream) MemberBindings.call(stream, supplier)) {
                icon = assets.add(readIcon(input));
            }
        } catch (Exception caught) {
            host.log("Unable to read icon for pack " + name, caught);
        }
        return new Entry(name, summary, icon, assets);
    }

    private static byte[] readIcon(InputStream input) throws IOException {
        try (ImageInputStream stream = ImageIO.createImageInputStream(input)) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("png").next();
            try {
                reader.setInput(stream);
                int side = Math.max(reader.getWidth(0), reader.getHeight(0));
                // Integer form of ceiling(side / 512): side 512 gives 1, 513 gives 2, and 1500
                // gives 3, yielding a 500-pixel side.
                int sampling = 1 + (side - 1) / 512;
                ImageReadParam parameters = reader.getDefaultReadParam();
                parameters.setSourceSubsampling(sampling, sampling, 0, 0);
                BufferedImage image = reader.read(0, parameters);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Re-encoding turns the subsampled image back into PNG bytes for the asset store.
                ImageIO.write(image, "png", bytes);
                return bytes.toByteArray();
            } finally {
                // The reader is disposed whether reading succeeds or fails.
                reader.dispose();
            }
        }
    }

    private record Entry(String name, String description, String path, PackAssets assets) implements Pack {
        @Override
        public boolean hasIcon() {
            // The path is checked against the assets on each call, so an icon no longer held there
            // reports as missing.
            return path != null && assets.contains(path);
        }

        @Override
        public void drawIcon(Canvas canvas, float x, float y, float side) {
            // Draws nothing when there is no icon; the icon is always drawn square.
            if (hasIcon()) canvas.image(path, x, y, side, side, 0xffffffff);
        }
    }
}
