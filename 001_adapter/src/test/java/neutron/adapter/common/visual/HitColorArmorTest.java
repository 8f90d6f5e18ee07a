/*
 * The 26.2 armor edits of the hit colour on an equipment layer renderer of the test's own, whose
 * renderLayers takes the render state as Object and colours the layer with getColorForLayer: the
 * patched layer tints the colour of a hurt living state with the published hit tint, and keeps it
 * for a state that is not hurt or not a living entity's.
 */
package neutron.adapter.common.visual;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import neutron.adapter.common.TestGame;
import neutron.bridge.HitColorRelay;

class HitColorArmorTest {
    private static final long TOKEN = 44;
    private static final String LAYERS = HitColorArmorTest.class.getName() + "$Layers";

    public static class State {
        public boolean hasRedOverlay;
    }

    /** Stands in for the equipment layer renderer. */
    public static class Layers {
        public final List<Integer> colors = new ArrayList<>();

        public static int getColorForLayer(Object layer, int fallback) {
            return fallback;
        }

        public void renderLayers(Object type, Object key, Object model, Object state, Object stack, Object pose,
                Object collector, int light, Object texture, int outline, int order) {
            colors.add(getColorForLayer(null, 0xFF808080));
        }
    }

    @Test
    void hurtStatesTintTheLayerColour() throws Exception {
        var internal = LAYERS.replace('.', '/');
        var names = TestGame.names(Map.of(
                "net/minecraft/client/renderer/entity/layers/EquipmentLayerRenderer", internal,
                "net/minecraft/client/renderer/entity/state/LivingEntityRenderState", State.class));
        byte[] bytes;
        try (InputStream input = getClass().getResourceAsStream("HitColorArmorTest$Layers.class")) {
            bytes = input.readAllBytes();
        }
        // A hidden class, as the test's loader has the unpatched one already.
        var patched = MethodHandles.lookup().defineHiddenClass(
                VisualPatch.transform(internal, bytes, HitColorPatch.patches("26.2"), names, TOKEN), true)
                .lookupClass();
        var layers = patched.getConstructor().newInstance();
        var render = patched.getMethod("renderLayers", Object.class, Object.class, Object.class, Object.class,
                Object.class, Object.class, Object.class, int.class, Object.class, int.class, int.class);
        var hurt = new State();
        hurt.hasRedOverlay = true;
        HitColorRelay.bind(TOKEN, 0xFFFF0000);
        try {
            for (Object state : List.of(hurt, new State(), "not a living state")) {
                render.invoke(layers, null, null, null, state, null, null, null, 0, null, 0, 0);
            }
        } finally {
            HitColorRelay.bind(TOKEN, 0);
        }
        assertEquals(List.of(0xFFFF0000, 0xFF808080, 0xFF808080), patched.getField("colors").get(layers));
    }
}
