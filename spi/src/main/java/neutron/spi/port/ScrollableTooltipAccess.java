/*
 * Scrollable container tooltips: while a Policy accepts the hovered slot, the mouse wheel scrolls
 * a long item tooltip and the policy can move it. Losing the hover, or a change of the stack on
 * the cursor, resets the policy.
 */
package neutron.spi.port;

import java.util.List;

/** Scrolling and placement of container slot tooltips. */
public interface ScrollableTooltipAccess {

    /** Sets the policy; null leaves tooltips vanilla. */
    void policy(Policy policy);

    /** Resets the policy if the hover it tracks is gone. */
    void checkHover();

    /** Scrolls and places one hovered tooltip. */
    interface Policy {

        /** Forgets the scroll state. */
        void reset();

        /** Whether the policy handles this stack of count items in the slot of the screen. */
        boolean matches(Object screen, Object slot, Object stack, int count);

        /**
         * Prepares a tooltip of lines lines (content is its text) for a window scaledHeight high;
         * returns the index of the first line to draw.
         */
        int prepare(Object screen, Object slot, Object stack, int count, List<?> content,
                int lines, int scaledHeight);

        /** Takes a wheel delta; true consumes it. */
        boolean wheel(double delta);

        /** The tooltip scale. */
        float scale();

        /** The tooltip's x, given the screen width, the tooltip width and the vanilla x. */
        int x(int screenWidth, int tooltipWidth, int preferred);

        /** The tooltip's y, given the screen height, the tooltip height and the vanilla y. */
        int y(int screenHeight, int tooltipHeight, int preferred);
    }
}
