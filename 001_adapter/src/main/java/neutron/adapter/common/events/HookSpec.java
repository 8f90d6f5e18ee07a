/*
 * Describes one bytecode hook to install: an event id, the target method as
 * owner#name(descriptor), the kind of injection site, how many sites must match, which values to
 * capture, whether the hook is mandatory and the observer that receives the captures. The compact
 * constructor rejects malformed specs at creation. Any HookSpec that exists therefore has a
 * non-blank id, a symbol containing both '#' and '(', a non-null site and observer, at least one
 * expected site and an immutable capture list.
 */
package neutron.adapter.common.events;

import java.util.List;
import java.util.Objects;

import neutron.spi.SessionEvents;

/**
 * Declarative bytecode hook request.
 */
public record HookSpec(
    String id,
    String methodSymbol,
    Site site,
    int expectedSites,
    List<Integer> inputs,
    boolean required,
    Observer observer
) {
    /**
     * Capture index naming the receiver of the hooked method; it is the lowest value inputs may
     * contain.
     */
    public static final int RECEIVER = -1;

    public enum Site {
        LOOK_MODE,
        LOOK_TURN,
        LOOK_YAW,
        LOOK_PITCH,
        CHAT_BACKGROUND,
        CHAT_SLIDE,
        CHAT_SHADOW,
        CHAT_MOUSE,
        CHAT_LIMIT,
        CHAT_SCALE,
        TITLES,
        NAMETAG,
        FONT_ARGUMENT,
        SKIN_RESULT,
        MENU_PAINT,
        DEBUG_ROWS,
        FORGE_DEBUG_ROWS,
        ITEM_COUNT,
        ITEM_AMOUNT,
        ITEM_DROP,
        ITEM_MODEL,
        ITEM_OFFSET,
        ITEM_MAP,
        WORLD_FRAME_12111,
        WORLD_FRAME_PEARL,
        TOOLTIP_TEXT,
        LOADER_TOOLTIP_WHEEL,
        INVENTORY_BACKGROUND,
        INVENTORY_PLACEMENT,
        INVENTORY_DRAW,
        ARMOR_SOURCE,
        ARMOR_RGB,
        ARMOR_COLOR,
        BOW_POSE,
        CAMERA_EYE,
        HAND_DRAW,
        FIRE_HEIGHT,
        FIRE_COLOR,
        FIRE_ALPHA,
        BLOCKED_HOST,
        OVERLAY_ENTRY,
        SCREENSHOT_DIRECTORY,
        SCREENSHOT_SUCCESS,
        WORLD_FRAME_REBIND,
        SELECTION,
        BOSS_ROWS,
        FORGE_BOSS_ROW,
        FORGE_NULL_BOSS_ROW,
        FORGE_BOSS_DISPATCH,
        SYSTEM_CHAT,
        SYSTEM_CHAT_SPLIT,
        SIDEBAR,
        ACTION_BAR,
        ACTION_BAR_EXTRACTION,
        RETICLE,
        LOCAL_MELEE,
        ITEM_USE,
        MOVEMENT_KEY,
        FLIGHT_SPEED,
        LOCATOR_PRESENT,
        SOUND_GAIN,
        SOUND_INITIAL_GAIN,
        SOUND_SPLIT_GAIN,
        SUBTITLE_OPTION,
        DAMAGE_STRENGTH,
        REPLAY_ENTITY_ITERATION,
        ENTRY,
        THEMED_SCREEN_ENTRY,
        SHIELD_ENTRY,
        KEY_GATE,
        CAPE_ENTRY,
        NORMAL_RETURNS,
        LAST_NORMAL_RETURN,
        FOV_SAMPLE,
        GUI_SCALE,
        ZOOM_WORLD_DOUBLE,
        ZOOM_WORLD_FLOAT,
        ZOOM_TURN,
        ZOOM_SCROLL,
        ZOOM_WORLD_26,
        ZOOM_TURN_26,
        ZOOM_SCROLL_26
    }

    @FunctionalInterface
    public interface Observer {
        /**
         * Gets the session and the captured values, which the observers in this package read in
         * the order listed by inputs.
         */
        void accept(SessionEvents session, Object[] arguments);
    }

    public HookSpec {
        if (id == null || id.isBlank()) throw new IllegalArgumentException("empty event ID");
        if (methodSymbol == null || !methodSymbol.contains("#") || !methodSymbol.contains("(")) {
            throw new IllegalArgumentException("expected owner#method(descriptor): " + methodSymbol);
        }
        Objects.requireNonNull(site);
        Objects.requireNonNull(observer);
        if (expectedSites < 1) throw new IllegalArgumentException("expectedSites must be positive");
        // List.copyOf throws NullPointerException for a null list or null elements, and the copy
        // is unaffected by later changes to the caller's list.
        inputs = List.copyOf(inputs);
        for (int input : inputs) {
            // Only the lower bound is checked here; an index past the method's argument count is
            // not rejected.
            if (input < RECEIVER) throw new IllegalArgumentException("invalid capture " + input);
        }
    }
}
