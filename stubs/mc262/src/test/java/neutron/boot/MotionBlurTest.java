/*
 * Motion blur and the world post pass on the 26.2 stand-in, drawn through its recording GL: with a
 * blend set and post settings published, each world frame attaches the main target's colour
 * texture, blends the history over it at the blend's weight, copies it back into the history, draws
 * the post pass with the published saturation, and puts the GL bindings back.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.opengl.GlTexture;
import net.minecraft.client.multiplayer.ClientLevel;
import neutron.adapter.common.posteffects.WorldPostState;
import neutron.spi.port.WorldFrameHistory;
import neutron.spi.port.WorldPostEffects;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

class MotionBlurTest {

    @Test
    void blendsTheHistoryAndDrawsThePostPassOverTheMainTarget() throws Exception {
        StandInGame game = StandInGame.get();
        WorldFrameHistory history = game.port(WorldFrameHistory.class);
        var post = (WorldPostState) game.port(WorldPostEffects.class);
        int colour = game.onClient(() -> {
            game.minecraft.disconnect(null, false);
            game.minecraft.setLevel(new ClientLevel());
            return ((GlTexture) game.minecraft.gameRenderer.mainRenderTarget().getColorTexture()).glId();
        });
        try {
            history.onWorldFrame((identity, nanos) -> 0.25f);
            post.publish(new WorldPostState.Frame(0, 0, 0.5f, new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0},
                    false, 0, 0));
            game.frames(5);
            List<String> calls = game.onClient(GL11::calls);
            assertTrue(calls.contains("glFramebufferTexture2D(36160, 36064, 3553, " + colour + ", 0)"), calls::toString);
            assertTrue(calls.stream().anyMatch(call -> call.startsWith("glUniform1f(") && call.endsWith(", 0.25)")), calls::toString);
            assertTrue(calls.stream().anyMatch(call -> call.startsWith("glBlitFramebuffer(0, 0, 854, 480")), calls::toString);
            assertTrue(calls.stream().anyMatch(call -> call.startsWith("glUniform4f(")
                    && call.endsWith(", 0.0, 0.5, 0.0, 0.0)")), calls::toString);
            assertTrue(calls.contains("glDrawArrays(4, 0, 3)"), calls::toString);
            assertEquals(0, (int) game.onClient(() -> GL11.glGetInteger(0x8CA6)), "draw framebuffer put back");
            assertEquals(0, (int) game.onClient(() -> GL11.glGetInteger(0x8B8D)), "program put back");
        } finally {
            history.onWorldFrame(null);
            post.publish(null);
            game.onClient(() -> {
                game.minecraft.setLevel(null);
                return null;
            });
        }
    }
}
