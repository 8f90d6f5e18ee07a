/*
 * Health of living entities, for health indicators next to their name labels and for the target
 * HUD. The nametag adapter's label observer reports each entity whose label the game prepares;
 * the living ones of the current level are collected with their health and the point just above
 * their heads. A hook at the start of each frame's entity extraction hands the previous frame's
 * collection to the listener and starts a new one. Hearts and player faces are drawn from the
 * game's own textures through HealthTextures, on the UiCanvas the renderer hands out. The target
 * is the living entity the crosshair picks.
 */
package neutron.adapter.common.world;

import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.events.HookSpec;
import neutron.adapter.common.events.ModernNametag;
import neutron.core.render.TextureStore;
import neutron.core.render.UiCanvas;
import neutron.spi.Canvas;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.HealthIndicatorAccess;
import neutron.spi.port.TargetHudAccess;

public final class ModernHealthLabels implements HealthIndicatorAccess, TargetHudAccess {
    public static final String FRAME = "health-labels-frame";
    private static final String RENDER = "net/minecraft/client/renderer/";
    private static final String ENTITY = "net/minecraft/world/entity/";
    private static final String PHYS = "net/minecraft/world/phys/";

    private final Object client;
    private final Supplier<?> level;
    private final Supplier<?> player;
    private final ModernNametag nametag;
    private final HealthTextures textures;
    private final Class<?> living;
    private final Class<?> avatar;
    private final MethodHandle health, maxHealth, absorption, entityLevel, position, height, x, y, z;
    private final MethodHandle picked, displayName, text;
    /** The labels of the frame being extracted. */
    private List<Label> collecting = new ArrayList<>();
    private volatile Consumer<List<Label>> listener;

    /**
     * Returns null without a nametag adapter to observe, or, after logging, when a member cannot
     * be resolved on this release. Hearts and faces come from the game's own textures, so the
     * renderer's texture store is not needed.
     */
    public static ModernHealthLabels bind(Host host, MemberBindings bindings, Object client,
            Supplier<?> level, Supplier<?> player, ModernNametag nametag, TextureStore store,
            List<HookSpec> hooks) {
        if (nametag == null) return null;
        try {
            var labels = new ModernHealthLabels(host.releaseId(), bindings, client, level, player,
                    nametag);
            hooks.add(labels.frameHook(host.releaseId()));
            nametag.onLabel((entity, point, named, eyeHeight, typeScale) -> labels.observe(entity, named));
            return labels;
        } catch (UnresolvedSymbolException missing) {
            host.log("Health labels unavailable", missing);
            return null;
        }
    }

    private ModernHealthLabels(String release, MemberBindings bindings, Object client,
            Supplier<?> level, Supplier<?> player, ModernNametag nametag) {
        this.client = client;
        this.level = level;
        this.player = player;
        this.nametag = nametag;
        textures = new HealthTextures(release, bindings, client);
        living = bindings.type(ENTITY + "LivingEntity");
        avatar = bindings.type("net/minecraft/client/player/AbstractClientPlayer");
        health = bindings.bind(ENTITY + "LivingEntity#getHealth()F", MemberBindings.Kind.VIRTUAL);
        maxHealth = bindings.bind(ENTITY + "LivingEntity#getMaxHealth()F", MemberBindings.Kind.VIRTUAL);
        absorption = bindings.bind(ENTITY + "LivingEntity#getAbsorptionAmount()F",
                MemberBindings.Kind.VIRTUAL);
        entityLevel = bindings.bind(ENTITY + "Entity#level()Lnet/minecraft/world/level/Level;",
                MemberBindings.Kind.VIRTUAL);
        position = bindings.bind(ENTITY + "Entity#position()L" + PHYS + "Vec3;", MemberBindings.Kind.VIRTUAL);
        height = bindings.bind(ENTITY + "Entity#getBbHeight()F", MemberBindings.Kind.VIRTUAL);
        x = bindings.bind(PHYS + "Vec3#x", MemberBindings.Kind.GET);
        y = bindings.bind(PHYS + "Vec3#y", MemberBindings.Kind.GET);
        z = bindings.bind(PHYS + "Vec3#z", MemberBindings.Kind.GET);
        picked = bindings.bind("net/minecraft/client/Minecraft#crosshairPickEntity", MemberBindings.Kind.GET);
        displayName = bindings.bind(ENTITY + "Entity#getDisplayName()Lnet/minecraft/network/chat/Component;",
                MemberBindings.Kind.VIRTUAL);
        text = bindings.bind("net/minecraft/network/chat/Component#getString()Ljava/lang/String;",
                MemberBindings.Kind.VIRTUAL);
    }

    /**
     * The start of entity extraction, where ModernEntityBoxes starts its frames too: on 26.2 to
     * 26.4 in LevelExtractor, elsewhere in LevelRenderer; 1.21.11 keeps LevelRenderState in
     * state/, later releases in state/level/.
     */
    private HookSpec frameHook(String release) {
        String owner = Set.of("26.2", "26.3", "26.4").contains(release) ? "extract/LevelExtractor"
                : "LevelRenderer";
        String state = release.equals("1.21.11") ? "state/" : "state/level/";
        return new HookSpec(FRAME, RENDER + owner + "#extractVisibleEntities(Lnet/minecraft/client/Camera;"
                + "Lnet/minecraft/client/renderer/culling/Frustum;Lnet/minecraft/client/DeltaTracker;L"
                + RENDER + state + "LevelRenderState;)V", HookSpec.Site.ENTRY, 1, List.of(), false,
                (events, args) -> frame());
    }

    private void frame() {
        List<Label> done = collecting;
        collecting = new ArrayList<>();
        Consumer<List<Label>> current = listener;
        if (current != null) current.accept(List.copyOf(done));
    }

    private void observe(Object entity, boolean named) {
        if (listener == null || !living.isInstance(entity) || level.get() == null
                || MemberBindings.call(entityLevel, entity) != level.get()) {
            return;
        }
        Object at = MemberBindings.call(position, entity);
        collecting.add(new Label(entity, named, health(entity), (double) MemberBindings.call(x, at),
                (double) MemberBindings.call(y, at) + (Float) MemberBindings.call(height, entity) + 0.5,
                (double) MemberBindings.call(z, at)));
    }

    public boolean available(HookInstaller hooks) {
        return nametag.available(hooks) && hooks.active(FRAME);
    }

    @Override
    public void onLabels(Consumer<List<Label>> listener) {
        this.listener = listener;
    }

    @Override
    public Health health(Object entity) {
        if (!living.isInstance(entity)) return null;
        return new Health((Float) MemberBindings.call(health, entity),
                (Float) MemberBindings.call(maxHealth, entity),
                (Float) MemberBindings.call(absorption, entity));
    }

    @Override
    public void heart(Canvas canvas, Heart heart, float x, float y, float size) {
        if (canvas instanceof UiCanvas ui) textures.region(heart).hud(ui, x, y, size);
    }

    @Override
    public Object target() {
        if (player.get() == null) return null;
        Object entity = MemberBindings.call(picked, client);
        return living.isInstance(entity) ? entity : null;
    }

    @Override
    public String name(Object entity) {
        return (String) MemberBindings.call(text, MemberBindings.call(displayName, entity));
    }

    /** The 8 by 8 face of the 64 by 64 skin, then the hat layer over it. */
    @Override
    public void face(Canvas canvas, Object entity, float x, float y, float size) {
        if (!(canvas instanceof UiCanvas ui) || !avatar.isInstance(entity)) return;
        Object skin = textures.skin(entity);
        ui.gameTexture(skin, 64, 64, 8, 8, 8, 8, x, y, size, size);
        ui.gameTexture(skin, 64, 64, 40, 8, 8, 8, x, y, size, size);
    }
}
