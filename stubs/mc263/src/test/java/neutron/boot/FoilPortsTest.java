/*
 * The foil colour and tint ports of 26.3 on the stand-in, through the adapter opened in the test
 * JVM (StandInGame, under this module's 26.3 version.json): the caller's shader choice replaces the
 * source the shader manager gives for the glint's shader, and the caller's tint matrix replaces the
 * glint texturing's, until both are unset again.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.blaze3d.shaders.ShaderType;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.client.renderer.rendertype.TextureTransform;
import net.minecraft.resources.Identifier;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

import neutron.spi.port.FoilColorAccess;
import neutron.spi.port.FoilTintAccess;

class FoilPortsTest {

    @Test
    void theCallersShaderAndTintReplaceTheGlintsUntilUnset() throws Exception {
        StandInGame game = StandInGame.get();
        FoilColorAccess colour = game.port(FoilColorAccess.class);
        FoilTintAccess tint = game.port(FoilTintAccess.class);
        ShaderManager shaders = game.minecraft.getShaderManager();
        Identifier glint = Identifier.withDefaultNamespace("core/glint");
        shaders.put(glint, ShaderType.FRAGMENT, "glint");
        shaders.put(glint, ShaderType.VERTEX, "glint vertices");
        Matrix4f tinted = new Matrix4f().scale(0.2F, 0.8F, 0.4F);
        colour.setShader((vanilla, id, type) -> type == ShaderType.FRAGMENT ? vanilla + " in " + id + " tinted" : vanilla);
        tint.setTint((vanilla, texturing) -> texturing == TextureTransform.GLINT_TEXTURING ? tinted : vanilla);
        try {
            assertEquals("glint in minecraft:core/glint tinted", shaders.getShader(glint, ShaderType.FRAGMENT));
            assertEquals("glint vertices", shaders.getShader(glint, ShaderType.VERTEX));
            assertSame(tinted, TextureTransform.GLINT_TEXTURING.getMatrix());
            assertNotSame(tinted, TextureTransform.ENTITY_GLINT_TEXTURING.getMatrix());
        } finally {
            colour.setShader(null);
            tint.setTint(null);
        }
        assertEquals("glint", shaders.getShader(glint, ShaderType.FRAGMENT));
        assertNotSame(tinted, TextureTransform.GLINT_TEXTURING.getMatrix());
    }
}
