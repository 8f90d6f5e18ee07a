/*
 * Drawing on the 1.20.1 HUD through the opened adapter: a rect, a text in the game font and a pack
 * image drawn on the HUD frame's canvas land in the stand-in's GuiGraphics at their places in GUI
 * units (scale 2) and in their colours, the image uploaded into the texture manager with its
 * pixels, and the GL scissor the submission set is put back.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics.Drawn;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

import neutron.spi.Canvas;
import neutron.spi.RenderBackend;

class Mc1201HudTest {

    @Test
    void rectTextAndImageLandOnTheHudInPlaceAndColour() throws Exception {
        OpenedGame<Minecraft> game = OpenedGame.shared("1.20.1", Minecraft::new, Minecraft::frame);
        CompletableFuture<List<Drawn>> drawn = new CompletableFuture<>();
        game.hud = frame -> {
            if (drawn.isDone()) return;
            List<Drawn> kept = game.client.graphics.drawn;
            int before = kept.size();
            try {
                RenderBackend render = game.adapter.render();
                render.textFamily("minecraft");
                Canvas canvas = render.begin(frame);
                canvas.rect(20, 40, 60, 30, 0xFF336699);
                canvas.text("medium", 16, "Hi", 100, 50, 0xFFFFAA00, -1, 0);
                canvas.image("neutron/standin/quad.png", 200, 100, 32, 32, 0x80FFFFFF);
                render.end(canvas);
                drawn.complete(List.copyOf(kept.subList(before, kept.size())));
            } catch (RuntimeException failure) {
                drawn.completeExceptionally(failure);
            }
        };
        List<Drawn> draws = drawn.get(30, TimeUnit.SECONDS);
        game.hud = frame -> { };
        ResourceLocation texture = (ResourceLocation) draws.get(2).source();
        assertEquals(List.of(new Drawn("fill", 10, 20, 40, 35, 0xFF336699, null),
                new Drawn("text", 50, 25, 62, 34, 0xFFFFAA00, "Hi"),
                new Drawn("blit", 100, 50, 116, 66, 0x80FFFFFF, texture)), draws);
        NativeImage pixels = game.onClient(() ->
                ((DynamicTexture) game.client.getTextureManager().getTexture(texture)).getPixels());
        // ABGR: the red and the green pixel of the image's top row.
        assertEquals(0xFF0000FF, pixels.getPixelRGBA(0, 0));
        assertEquals(0xFF00FF00, pixels.getPixelRGBA(1, 0));
        assertFalse(game.onClient(() -> GL11.glIsEnabled(0x0C11)), "scissor left on");
    }
}
