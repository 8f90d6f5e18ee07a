/*
 * What one release's Screen looks like to ModernScreenFactory: which Screen methods the generated
 * screen overrides and the event each reports, the getters that unpack an event object into the
 * values the factory reads, where the current screen is kept and set, and the flags that pick the
 * argument layouts. Symbols are written in the names the other files use; the factory maps them.
 *
 * 1.20.1 and 1.21.4 pass keys and buttons as plain values; 1.21.11 and the 26.x releases pass
 * KeyEvent, CharacterEvent and MouseButtonEvent records (records), which the getters unpack. The
 * 26.x releases draw through GuiGraphicsExtractor (extraction) and read no character modifiers;
 * 26.4's draw method takes only the graphics object, from which the pointer and ticks are read.
 * From 26.2 the current screen is kept by the Gui object in Minecraft#gui (guiOwner), before that
 * by Minecraft itself. 26.3 and 26.4 deliver SDL modifier bits (sdl), and their screens are told
 * the input method's composition (a PreeditEvent) and asked whether they take text input.
 */
package neutron.adapter.common.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import neutron.adapter.common.draw.ExtractionInputs;

/** The Screen methods and event shapes of one release. */
final class ScreenProfile {
    /**
     * One overridden Screen method, symbol, reporting event. Each parameter whose type owns
     * getters of the event is replaced in the event's values by those getters' results; with
     * keepsSource the parameter itself comes first.
     */
    record Target(String event, String symbol, boolean keepsSource) {}

    private static final Set<String> RELEASES = Set.of("1.20.1", "1.21.4", "1.21.11", "26.1",
            "26.1.1", "26.1.2", "26.2", "26.3", "26.4");
    private static final String GUI = "net/minecraft/client/gui/";
    private static final String SCREEN = GUI + "screens/Screen";
    private static final String INPUT = "net/minecraft/client/input/";
    private static final String KEY = INPUT + "KeyEvent";
    private static final String CHARACTER = INPUT + "CharacterEvent";
    private static final String BUTTON = INPUT + "MouseButtonEvent";
    private static final String PREEDIT = INPUT + "PreeditEvent";

    final boolean guiOwner, sdl, records, extraction;
    final List<Target> overrides;
    private final Map<String, List<String>> getters;

    ScreenProfile(String release) {
        if (!RELEASES.contains(release)) {
            throw new IllegalArgumentException("No screen profile for release " + release);
        }
        boolean first = release.equals("1.20.1");
        boolean compact = release.equals("26.4");
        extraction = release.startsWith("26.");
        records = extraction || release.equals("1.21.11");
        guiOwner = Set.of("26.2", "26.3", "26.4").contains(release);
        sdl = release.equals("26.3") || release.equals("26.4");
        String graphics = "L" + GUI + (extraction ? "GuiGraphicsExtractor;" : "GuiGraphics;");
        // 26.4 draws without the pointer and tick parameters; 1.20.1 has a one-argument
        // background and a single scroll delta.
        String frame = compact ? ")V" : "IIF)V";
        String screen = SCREEN + "#";
        String key = records ? "(L" + KEY + ";)Z" : "(III)Z";
        var targets = new ArrayList<>(List.of(
                new Target("draw", screen + (extraction ? "extractRenderState(" : "render(")
                        + graphics + frame, compact),
                new Target("background", screen
                        + (extraction ? "extractBackground(" : "renderBackground(") + graphics
                        + (first ? ")V" : frame), false),
                new Target("close", screen + "onClose()V", false),
                new Target("closed", screen + "removed()V", false),
                new Target("press", screen + "keyPressed" + key, false),
                new Target("release", screen + "keyReleased" + key, false),
                new Target("character", screen + "charTyped"
                        + (records ? "(L" + CHARACTER + ";)Z" : "(CI)Z"), false),
                new Target("click", screen + "mouseClicked"
                        + (records ? "(L" + BUTTON + ";Z)Z" : "(DDI)Z"), false),
                new Target("up", screen + "mouseReleased"
                        + (records ? "(L" + BUTTON + ";)Z" : "(DDI)Z"), false),
                new Target("move", screen + "mouseMoved(DD)V", false),
                new Target("drag", screen + "mouseDragged"
                        + (records ? "(L" + BUTTON + ";DD)Z" : "(DDIDD)Z"), false),
                new Target("scroll", screen + "mouseScrolled" + (first ? "(DDD)Z" : "(DDDD)Z"),
                        false),
                new Target("drop", screen + "onFilesDrop(Ljava/util/List;)V", false)));
        if (sdl) {
            targets.add(new Target("preedit", screen + "preeditUpdated(L" + PREEDIT + ";)Z", false));
            targets.add(new Target("capture", screen + "capturesTextInput()Z", false));
        }
        overrides = List.copyOf(targets);
        List<String> keyValues = List.of(KEY + "#key()I", KEY + "#scancode()I",
                KEY + "#modifiers()I");
        List<String> buttonValues = List.of(BUTTON + "#x()D", BUTTON + "#y()D",
                BUTTON + "#button()I", BUTTON + "#modifiers()I");
        getters = !records ? Map.of() : Map.of(
                "draw", compact ? List.of(ExtractionInputs.X, ExtractionInputs.Y,
                        ExtractionInputs.TICKS) : List.of(),
                "press", keyValues,
                "release", keyValues,
                "character", extraction ? List.of(CHARACTER + "#codepoint()I")
                        : List.of(CHARACTER + "#codepoint()I", CHARACTER + "#modifiers()I"),
                "click", buttonValues,
                "up", buttonValues,
                "drag", buttonValues,
                "preedit", List.of(PREEDIT + "#text()Ljava/lang/String;", PREEDIT + "#cursor()I"));
    }

    /** The getter symbols that unpack the event's object parameters, in value order. */
    List<String> getters(String event) {
        return getters.getOrDefault(event, List.of());
    }

    /** The current screen: Gui#screen() with guiOwner, else the Minecraft#screen field. */
    String current() {
        return guiOwner ? GUI + "Gui#screen()L" + SCREEN + ";"
                : "net/minecraft/client/Minecraft#screen";
    }

    /** The method that sets the current screen, on Gui with guiOwner, else on Minecraft. */
    String setter() {
        return (guiOwner ? GUI + "Gui" : "net/minecraft/client/Minecraft")
                + "#setScreen(L" + SCREEN + ";)V";
    }
}
