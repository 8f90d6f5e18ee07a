/*
 * Redraws one F3 debug group into a debug column when the column's add method is entered, using
 * rows produced by a theme style. The constructor resolves every needed field, accessor and chart
 * method once through MemberBindings. hook describes the entry hook whose captured receiver and
 * four arguments reach draw as a five-element array. draw gathers the group's title, facts and
 * lines as strings, lets the style rewrite them and paints them. It then places any custom chart
 * renderers beside the widest row, records the group and advances the column's running height.
 */
package neutron.adapter.common.events;

import static neutron.adapter.common.binding.MemberBindings.Kind.GET;
import static neutron.adapter.common.binding.MemberBindings.Kind.GET_STATIC;
import static neutron.adapter.common.binding.MemberBindings.Kind.SET;
import static neutron.adapter.common.binding.MemberBindings.Kind.VIRTUAL;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.port.DebugRowsAccess;

/** Paints F3 debug groups into a debug column using the themed row style. */
final class DebugGroupRows {
    private static final String DEBUG = "net/minecraft/client/gui/components/debug/";
    private static final String COLUMN = DEBUG + "DebugColumn";
    private static final String GROUP = DEBUG + "DebugGroup";
    private static final String CONTENTS = DEBUG + "DebugGroupContents";
    private static final String COMPONENT = "net/minecraft/network/chat/Component";
    private static final String EXTRACTOR = "net/minecraft/client/gui/GuiGraphicsExtractor";
    private final MethodHandle side;
    private final MethodHandle height;
    private final MethodHandle setHeight;
    private final MethodHandle activeGroups;
    private final MethodHandle group;
    private final MethodHandle title;
    private final MethodHandle lines;
    private final MethodHandle facts;
    private final MethodHandle custom;
    private final MethodHandle string;
    private final MethodHandle first;
    private final MethodHandle second;
    private final MethodHandle renderChart;
    private final MethodHandle chartHeight;
    private final MethodHandle chartWidth;
    /**
     * The column's RIGHT side constant, read once so draw can tell the sides apart by reference
     * comparison.
     */
    private final Object rightSide;

    DebugGroupRows(MemberBindings b) throws ReflectiveOperationException {
        side = b.bind(COLUMN + "#side", GET);
        rightSide = MemberBindings.call(b.bind(COLUMN + "$Side#RIGHT", GET_STATIC));
        height = b.bind(COLUMN + "#heightSoFar", GET);
        setHeight = b.bind(COLUMN + "#heightSoFar", SET);
        activeGroups = b.bind(COLUMN + "#currentGroups", GET);
        group = b.bind(CONTENTS + "#group()L" + GROUP + ";", VIRTUAL);
        title = b.bind(GROUP + "#title()L" + COMPONENT + ";", VIRTUAL);
        lines = b.bind(CONTENTS + "#lines()Ljava/util/List;", VIRTUAL);
        facts = b.bind(CONTENTS + "#facts()Ljava/util/List;", VIRTUAL);
        custom = b.bind(CONTENTS + "#customRenderers()Ljava/util/List;", VIRTUAL);
        string = b.bind(COMPONENT + "#getString()Ljava/lang/String;", VIRTUAL);
        // Pair is loaded through the class loader of the column class, the receiver type of the
        // side getter, so it resolves alongside the game classes; passing false defers its
        // initialization.
        Class<?> pair = Class.forName(
            "com.mojang.datafixers.util.Pair",
            false,
            side.type().parameterType(0).getClassLoader()
        );
        // A public lookup is enough because getFirst and getSecond are public methods found
        // through getMethod.
        MethodHandles.Lookup lookup = MethodHandles.publicLookup();
        first = lookup.unreflect(pair.getMethod("getFirst"));
        second = lookup.unreflect(pair.getMethod("getSecond"));
        String chart = DEBUG + "DebugCustomRenderer#";
        renderChart = b.bind(chart + "extract(L" + EXTRACTOR + ";IIL" + COLUMN + "$Side;)V", VIRTUAL);
        chartHeight = b.bind(chart + "height()I", VIRTUAL);
        chartWidth = b.bind(chart + "width(I)I", VIRTUAL);
    }

    static HookSpec hook(HookSpec.Observer observer) {
        // Captures the receiver (-1) and the four add arguments in order, so draw sees column,
        // contents, graphics, font and the int bound as a[0] to a[4]; one site is expected and the
        // hook is not required.
        return new HookSpec(
            "debug-rows",
            COLUMN + "#add(L" + CONTENTS + ";L" + EXTRACTOR + ";L"
                + "net/minecraft/client/gui/Font;I)V",
            HookSpec.Site.THEMED_SCREEN_ENTRY,
            1,
            java.util.List.of(-1, 0, 1, 2, 3),
            false,
            observer
        );
    }

    void draw(ModernDebugRows draw, DebugRowsAccess.Style style, Object[] a) {
        // Without a style nothing is drawn and the argument array is left untouched.
        if (style == null) return;
        Object column = a[0];
        Object contents = a[1];
        Object g = a[2];
        Object font = a[3];
        int max = (int) a[4];
        int top = (int) MemberBindings.call(height, column);
        Object section = MemberBindings.call(side, column);
        Object live = MemberBindings.call(group, contents);
        // Enum constants are singletons, so reference equality identifies the right side exactly.
        boolean right = section == rightSide;
        List<String> values = new ArrayList<>();
        Object titleValue = MemberBindings.call(title, live);
        if (titleValue != null) {
            values.add((String) MemberBindings.call(string, titleValue));
        }
        // Each fact is a pair: the first value is joined through string concatenation and the
        // second is a component turned into its string, giving rows like "Speed: 4.3".
        for (Object fact : (List<?>) MemberBindings.call(facts, contents)) {
            values.add(
                MemberBindings.call(first, fact)
                    + ": "
                    + MemberBindings.call(string, MemberBindings.call(second, fact))
            );
        }
        values.addAll((List<String>) MemberBindings.call(lines, contents));
        // The style's result replaces the collected rows and is what gets painted and measured
        // below.
        values = style.rows(values, right);
        int yOffset = draw.paintRows(style, values, right, g, font, max, top);
        int y = yOffset;

        // Charts are skipped only on the right side, when the style drops a probe "Chart" row and
        // no painted rows remain.
        if (!right || !style.rows(List.of("Chart"), true).isEmpty() || !values.isEmpty()) {
            int extent = 0;
            for (String value : values) {
                if (value != null) extent = Math.max(extent, draw.width(font, value));
            }
            List<?> charts = (List<?>) MemberBindings.call(custom, contents);
            for (Object chart : charts) {
                // Each chart reports its width given the current extent, so extent only grows and
                // later charts see earlier widenings.
                extent = Math.max(
                    extent,
                    (int) MemberBindings.call(chartWidth, chart, extent)
                );
            }
            for (Object chart : charts) {
                // Right-side charts are right-aligned against max with a 3-pixel margin: max 320
                // and extent 100 give x 217, while left-side charts start at x 3.
                MemberBindings.call(
                    renderChart,
                    chart,
                    g,
                    right ? max - 3 - extent : 3,
                    y,
                    section
                );
                // Charts stack vertically below the painted rows, each advancing y by its own
                // height.
                y += (int) MemberBindings.call(chartHeight, chart);
            }
        }
        ((List<Object>) MemberBindings.call(activeGroups, column)).add(live);
        // The stored height changes only when something was painted; y 40 from top 20 stores 49,
        // the extra 9 leaving a gap below the group.
        if (y != top) MemberBindings.call(setHeight, column, y + 9);
        // The receiver slot is overwritten with TRUE as a marker for the caller, so a[0] no longer
        // holds the column afterwards.
        a[0] = Boolean.TRUE;
    }
}
