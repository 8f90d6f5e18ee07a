/*
 * Maps a game release string to one of several HUD layouts and derives, from that layout, the
 * "owner#member(descriptor)" references for the action-bar message, text drawing, pose stack and
 * overlay or title methods. Three predicates (matrix, extractor, hudOwner) pick between class
 * names, method names and return types, and every reference method is built from them.
 */
package neutron.adapter.common.events;

enum ActionBarLayout {
    LEGACY,
    BUFFERED,
    GUI_STATE,
    EXTRACTOR,
    HUD_EXTRACTOR,
    COMPACT_HUD;

    /**
     * Unknown releases yield null, so callers must check before using the layout.
     */
    static ActionBarLayout forRelease(String release) {
        return switch (release) {
            case "1.20.1" -> LEGACY;
            case "1.21.4" -> BUFFERED;
            case "1.21.11" -> GUI_STATE;
            case "26.1", "26.1.1", "26.1.2" -> EXTRACTOR;
            case "26.4" -> COMPACT_HUD;
            case "26.2", "26.3" -> HUD_EXTRACTOR;
            default -> null;
        };
    }

    /**
     * True from GUI_STATE onward, where pose() is a JOML Matrix3x2fStack and the draw methods
     * return void instead of int.
     */
    boolean matrix() {
        return this != LEGACY && this != BUFFERED;
    }

    boolean extractor() {
        return this == EXTRACTOR || hudOwner();
    }

    boolean hudOwner() {
        return this == HUD_EXTRACTOR || this == COMPACT_HUD;
    }

    String hud() {
        return "net/minecraft/client/gui/" + (hudOwner() ? "Hud" : "Gui");
    }

    String graphics() {
        return "net/minecraft/client/gui/GuiGraphics" + (extractor() ? "Extractor" : "");
    }

    String message() {
        return hud() + "#overlayMessageString";
    }

    String pose() {
        return graphics() + "#pose()L" + (matrix() ? "org/joml/Matrix3x2fStack"
                : "com/mojang/blaze3d/vertex/PoseStack") + ";";
    }

    String drawText() {
        return graphics() + (extractor() ? "#text(" : "#drawString(")
                + "Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;IIIZ)"
                + (matrix() ? "V" : "I");
    }

    /**
     * LEGACY uses a plain drawString with one int fewer; newer layouts draw with a backdrop, for
     * example HUD_EXTRACTOR gives "GuiGraphicsExtractor#textWithBackdrop(...IIII)V".
     */
    String vanillaDraw() {
        if (this == LEGACY)
            return "net/minecraft/client/gui/GuiGraphics#drawString("
                    + "Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;III)I";
        return graphics() + (extractor() ? "#textWithBackdrop(" : "#drawStringWithBackdrop(")
                + "Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;IIII)"
                + (matrix() ? "V" : "I");
    }

    /**
     * LEGACY has no dedicated title method, so it hooks the same whole-HUD render method as
     * method().
     */
    String titlesMethod() {
        if (this == LEGACY) return method();
        return hud() + (extractor() ? "#extractTitle(L" : "#renderTitle(L") + graphics()
                + (this == COMPACT_HUD ? ";)V" : ";Lnet/minecraft/client/DeltaTracker;)V");
    }

    String method() {
        // COMPACT_HUD drops the DeltaTracker parameter, giving
        // "Hud#extractOverlayMessage(Lnet/minecraft/client/gui/GuiGraphicsExtractor;)V".
        if (this == LEGACY) return hud() + "#render(Lnet/minecraft/client/gui/GuiGraphics;F)V";
        return hud() + (extractor() ? "#extractOverlayMessage(L" : "#renderOverlayMessage(L")
                + graphics() + (this == COMPACT_HUD ? ";)V"
                : ";Lnet/minecraft/client/DeltaTracker;)V");
    }
}
