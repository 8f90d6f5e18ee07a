/*
 * Registers entry hooks that hide the portal, pumpkin-blur, powder-snow and water screen overlays
 * and reshape the fire overlay, with descriptors chosen per release in addHooks(). The setters
 * only store volatile flags and fire values. The hook callbacks read these on every call, so
 * changed settings take effect without registering hooks again. supports() answers from the set
 * filled by available(), so it returns false for every option until available() has run against
 * the installer.
 */
package neutron.adapter.common.events;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import neutron.core.features.overlaymod.FireOverlay;
import neutron.spi.HookInstaller;
import neutron.spi.port.ScreenOverlayAccess;

public final class ModernScreenOverlays implements ScreenOverlayAccess {
    private final EnumSet<Option> available = EnumSet.noneOf(Option.class);
    private volatile boolean pumpkin, powderSnow, portal, water;
    private volatile float fireHeight = 1f, fireOpacity = 1f;

    @Override public void fire(float height, float opacity) { fireHeight = height; fireOpacity = opacity; }

    @Override public void hide(boolean pumpkinBlur, boolean netherPortal, boolean waterOverlay) {
        pumpkin = pumpkinBlur; portal = netherPortal; water = waterOverlay;
    }

    @Override public void hidePowderSnow(boolean hide) { powderSnow = hide; }

    /**
     * Rebuilds the set on every call from the installer's state, mapping each option to "overlay."
     * plus its lower-cased name, so PUMPKIN checks "overlay.pumpkin"; returns false when no option
     * is active.
     */
    @Override public boolean available(HookInstaller hooks) {
        available.clear();
        for (Option option : Option.values())
            if (hooks.active("overlay." + option.name().toLowerCase(Locale.ROOT)))
                available.add(option);
        // Powder snow deliberately shares the pumpkin-blur entry point.
        if (available.contains(Option.PUMPKIN)) available.add(Option.POWDER_SNOW);
        return !available.isEmpty();
    }

    @Override public boolean supports(Option option) { return available.contains(option); }

    public void addHooks(String releaseId, List<HookSpec> out) {
        boolean v26 = releaseId.startsWith("26.");
        boolean v263 = Set.of("26.2", "26.3", "26.4").contains(releaseId);
        // On 1.21.4 gui is net/minecraft/client/gui/Gui#render and graphics opens the argument
        // list, so the portal hook targets Gui#renderPortalOverlay(LGuiGraphics;F)V; 26.4 yields
        // Hud#extractPortalOverlay taking GuiGraphicsExtractor.
        String gui = "net/minecraft/client/gui/" + (v263 ? "Hud" : "Gui") + "#" + (v26 ? "extract" : "render");
        String graphics = "(Lnet/minecraft/client/gui/GuiGraphics" + (v26 ? "Extractor;" : ";");
        // Only 1.20.1 and 1.21.4 name the texture argument type ResourceLocation; every other
        // release uses Identifier.
        String id = releaseId.equals("1.20.1") || releaseId.equals("1.21.4")
                ? "ResourceLocation" : "Identifier";

        out.add(new HookSpec("overlay.portal", gui + "PortalOverlay" + graphics + "F)V",
                HookSpec.Site.OVERLAY_ENTRY, 1, List.of(), false, (s, args) -> {
            if (portal) args[0] = true;
        }));
        out.add(new HookSpec("overlay.pumpkin", gui + "TextureOverlay" + graphics
                + "Lnet/minecraft/resources/" + id + ";F)V",
                HookSpec.Site.OVERLAY_ENTRY, 1, List.of(1), false, (s, args) -> {
            // One hook serves both flags, so the texture argument decides which flag applies; with
            // both flags off it returns before stringifying the texture.
            if (!pumpkin && !powderSnow) return;
            String texture = String.valueOf(args[1]);
            if (pumpkin && "minecraft:textures/misc/pumpkinblur.png".equals(texture)
                    || powderSnow && "minecraft:textures/misc/powder_snow_outline.png".equals(texture))
                args[0] = true;
        }));
        String renderer = "net/minecraft/client/renderer/";
        String waterActor = releaseId.equals("26.3") || releaseId.equals("26.4") ? renderer + "state/level/PlayerRenderState$WaterOverlay"
                : "net/minecraft/client/Minecraft";
        // 1.20.1 passes no buffer argument, 26.2 to 26.4 pass SubmitNodeCollector and the rest
        // MultiBufferSource; the same string is reused in the fire descriptor below.
        String collector = releaseId.equals("1.20.1") ? ""
                : "L" + renderer + (v263 ? "SubmitNodeCollector;" : "MultiBufferSource;");
        out.add(new HookSpec("overlay.water", renderer + "ScreenEffectRenderer#"
                + (v263 ? "submitWater" : "renderWater") + "(L" + waterActor
                + ";Lcom/mojang/blaze3d/vertex/PoseStack;" + collector + ")V",
                HookSpec.Site.OVERLAY_ENTRY, 1, List.of(), false, (s, args) -> {
            if (water) args[0] = true;
        }));

        String effect = renderer + "ScreenEffectRenderer#";
        String pose = "Lcom/mojang/blaze3d/vertex/PoseStack;";
        String sprite = "L" + renderer + "texture/TextureAtlasSprite;";
        String buffer = "Lcom/mojang/blaze3d/vertex/VertexConsumer;";
        String drawFire = effect + "renderFire(" + (releaseId.equals("1.20.1")
                ? "Lnet/minecraft/client/Minecraft;" : "") + pose + collector
                + (releaseId.equals("1.20.1") || releaseId.equals("1.21.4") ? "" : sprite) + ")V";
        // On 26.2 to 26.4, height and alpha are hooked in two separate methods, a submitFire
        // lambda and buildFireQuad. Older releases hook both on renderFire, for example
        // renderFire(LMinecraft;LPoseStack;)V on 1.20.1, which has neither buffer nor sprite
        // argument.
        String height = v263 ? effect + "lambda$submitFire$0("
                + sprite + "Lcom/mojang/blaze3d/vertex/PoseStack$Pose;" + buffer + ")V" : drawFire;
        String alpha = v263 ? effect + "buildFireQuad(" + sprite + buffer + "Lorg/joml/Matrix4f;)V" : drawFire;

        out.add(new HookSpec("overlay.height", height, HookSpec.Site.FIRE_HEIGHT,
                v263 ? 2 : 1, List.of(), false, (s, args) -> args[0] =
                FireOverlay.height(-0.3f, fireHeight)));
        out.add(new HookSpec("overlay.opacity", alpha, v263 ? HookSpec.Site.FIRE_COLOR
                : HookSpec.Site.FIRE_ALPHA, v263 ? 1 : 4, List.of(), false, (s, args) -> {
            // Submitted fire takes an ARGB tint; the older path takes a 0..1 alpha.
            if (v263) args[0] = (Math.round(FireOverlay
                    .opacity(229f, fireOpacity)) << 24) | 0x00FFFFFF;
            else args[0] = FireOverlay
                    .opacity(0.9f, fireOpacity);
        }));
    }
}
