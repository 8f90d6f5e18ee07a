/*
 * Reads the scoreboard objective shown in the sidebar and turns it into an immutable snapshot of a
 * title and at most fifteen rows carrying section-sign color codes. bind() builds the instance,
 * whose constructor resolves every member handle up front, and registers a hook that passes the
 * hooked objective to read() and sets args[0] when the installed replacement predicate accepts the
 * snapshot. current(), title() and rows() instead pick the objective through selectedObjective().
 * The flags numeric and pearl decide descriptors, the slot type, and how team colors and scores
 * are read.
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.HypixelSidebar;
import neutron.spi.port.SidebarAccess;

/**
 * Scoreboard sidebar data as immutable {@link SidebarAccess.Row}s.
 *
 * <p>On 26.4 component text is walked through a style-propagating visitor
 * whose sink is implemented by a {@link Proxy}; earlier releases use
 * {@code toFlatList()}.
 */
public final class ModernSidebar implements SidebarAccess, HypixelSidebar {
    public static final String EVENT = "scoreboard-sidebar";

    /**
     * Logs and returns null when a member cannot be resolved, so callers must handle a missing
     * sidebar; no hook is added then, because the constructor runs before out.add.
     */
    public static ModernSidebar bind(Host host, MemberBindings bindings, Supplier<?> level,
            Supplier<?> localPlayer, List<HookSpec> out) {
        try {
            ModernSidebar sidebar = new ModernSidebar(host.releaseId(), bindings, level, localPlayer);
            out.add(new HookSpec(EVENT, method(host.releaseId()),
                    HookSpec.Site.SIDEBAR, 1, List.of(), false, (s, args) -> {
                // The volatile predicate is read once per call, and with none installed read() is
                // never called.
                Predicate<Snapshot> replacement = sidebar.replacement;
                if (replacement != null && replacement.test(sidebar.read(args[1]))) args[0] = true;
            }));
            return sidebar;
        } catch (UnresolvedSymbolException e) {
            host.log("Scoreboard unavailable", e);
            return null;
        }
    }

    /**
     * For 1.21.4 this yields
     * net/minecraft/client/gui/Gui#displayScoreboardSidebar(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/world/scores/Objective;)V;
     * 26.2 to 26.4 use Hud as owner, and every 26.x release uses GuiGraphicsExtractor.
     */
    static String method(String releaseId) {
        boolean v263 = Set.of("26.2", "26.3", "26.4").contains(releaseId);
        String owner = v263 ? "Hud" : "Gui";
        String graphics = releaseId.startsWith("26.") ? "GuiGraphicsExtractor" : "GuiGraphics";
        return "net/minecraft/client/gui/" + owner + "#displayScoreboardSidebar(L"
                + "net/minecraft/client/gui/" + graphics + ";"
                + "L" + "net/minecraft/world/scores/Objective;)V";
    }

    private final Supplier<?> level;
    private final Supplier<?> player;
    /**
     * numeric holds only for 1.20.1, where display slots are ints and scores come from Score;
     * pearl holds for 26.2 to 26.4, where team colors arrive as Optional and the owner class is
     * Hud.
     */
    private final boolean numeric, pearl;
    private final MethodHandle board, playerName, team, teamColor, teamSlot, slot, objective;
    private final MethodHandle title, parent, scores, order, owner, visibleName, decorate;
    private final MethodHandle points, hidden, format, defaultFormat;
    private final MethodHandle flat, visit, text, style, color, rgb;
    private final Object emptyStyle;
    /**
     * Written through replacement(), possibly from another thread; null turns the hook's check
     * off.
     */
    private volatile Predicate<Snapshot> replacement;

    /**
     * Binds every handle eagerly, so a missing member aborts construction instead of failing later
     * while rendering. Handles a release does not use stay null: slot, hidden, format and
     * defaultFormat when numeric; visit and emptyStyle except on 26.4; flat on 26.4.
     */
    ModernSidebar(String releaseId, MemberBindings bindings, Supplier<?> level, Supplier<?> player) {
        this.level = level;
        this.player = player;
        numeric = releaseId.equals("1.20.1");
        pearl = Set.of("26.2", "26.3", "26.4").contains(releaseId);
        String scoreboard = "net/minecraft/world/scores/";
        String sb = scoreboard + "Scoreboard#";
        String objectiveType = "L" + scoreboard + "Objective;";
        String displaySlot = "L" + scoreboard + "DisplaySlot;";
        String slotType = numeric ? "I" : displaySlot;
        String teamType = "L" + scoreboard + "PlayerTeam;";
        String formatting = "Lnet/minecraft/ChatFormatting;";
        String network = "net/minecraft/network/chat/";
        String component = "L" + network + "Component;";
        String mutable = "L" + network + "MutableComponent;";
        String numberFormat = "L" + network + "numbers/NumberFormat;";
        String text = "Ljava/lang/String;";
        String entry = scoreboard + "PlayerScoreEntry#";
        String score = scoreboard + "Score#";
        String obj = scoreboard + "Objective#";

        board = bindings.bind("net/minecraft/client/multiplayer/ClientLevel#getScoreboard()L"
                + "net/minecraft/world/scores/Scoreboard;", MemberBindings.Kind.VIRTUAL);
        playerName = bindings.bind("net/minecraft/world/entity/Entity#getScoreboardName()" + text,
                MemberBindings.Kind.VIRTUAL);
        team = bindings.bind(sb + "getPlayersTeam(" + text + ")" + teamType, MemberBindings.Kind.VIRTUAL);
        teamColor = bindings.bind(scoreboard + "PlayerTeam#getColor()" + (pearl ? "Ljava/util/Optional;" : formatting),
                MemberBindings.Kind.VIRTUAL);
        // Team colors become display slots in one of three ways: the color's int id on 1.20.1,
        // TeamColor#displaySlot on 26.2 to 26.4, and the static DisplaySlot#teamColorToSlot
        // otherwise.
        if (numeric) teamSlot = bindings.bind("net/minecraft/ChatFormatting#getId()I", MemberBindings.Kind.VIRTUAL);
        else if (pearl) teamSlot = bindings.bind(scoreboard + "TeamColor#displaySlot()" + displaySlot,
                MemberBindings.Kind.VIRTUAL);
        else teamSlot = bindings.bind(scoreboard + "DisplaySlot#teamColorToSlot(" + formatting + ")" + displaySlot,
                MemberBindings.Kind.STATIC);
        slot = numeric ? null : bindings.bind(scoreboard + "DisplaySlot#SIDEBAR", MemberBindings.Kind.GET_STATIC);
        objective = bindings.bind(sb + "getDisplayObjective(" + slotType + ")" + objectiveType,
                MemberBindings.Kind.VIRTUAL);
        title = bindings.bind(obj + "getDisplayName()" + component, MemberBindings.Kind.VIRTUAL);
        parent = bindings.bind(obj + "getScoreboard()L" + scoreboard + "Scoreboard;", MemberBindings.Kind.VIRTUAL);
        scores = bindings.bind(sb + (numeric ? "getPlayerScores" : "listPlayerScores") + "(" + objectiveType
                + ")Ljava/util/Collection;", MemberBindings.Kind.VIRTUAL);
        String gui = pearl ? "Hud" : "Gui";
        order = bindings.bind(numeric ? score + "SCORE_COMPARATOR"
                : "net/minecraft/client/gui/" + gui + "#SCORE_DISPLAY_ORDER", MemberBindings.Kind.GET_STATIC);
        owner = bindings.bind((numeric ? score + "getOwner()" : entry + "owner()") + text,
                MemberBindings.Kind.VIRTUAL);
        visibleName = numeric ? bindings.bind(network + "Component#literal(" + text + ")" + mutable,
                MemberBindings.Kind.STATIC) : bindings.bind(entry + "ownerName()" + component,
                MemberBindings.Kind.VIRTUAL);
        decorate = bindings.bind(scoreboard + "PlayerTeam#formatNameForTeam(L"
                + scoreboard + "Team;" + component + ")" + mutable, MemberBindings.Kind.STATIC);
        points = bindings.bind(numeric ? score + "getScore()I" : entry + "formatValue(" + numberFormat + ")"
                + mutable, MemberBindings.Kind.VIRTUAL);
        hidden = numeric ? null : bindings.bind(entry + "isHidden()Z", MemberBindings.Kind.VIRTUAL);
        format = numeric ? null : bindings.bind(obj + "numberFormatOrDefault(" + numberFormat + ")"
                + numberFormat, MemberBindings.Kind.VIRTUAL);
        defaultFormat = numeric ? null : bindings.bind(network + "numbers/StyledFormat#SIDEBAR_DEFAULT",
                MemberBindings.Kind.GET_STATIC);
        // Exactly one of visit and flat is bound, and formatted() branches on visit to pick how
        // text is walked; emptyStyle is the starting style handed to the visitor.
        visit = releaseId.equals("26.4") ? NicknameText.visitor(bindings, releaseId) : null;
        emptyStyle = visit == null ? null : MemberBindings.call(bindings.bind(
                "net/minecraft/network/chat/Style#EMPTY", MemberBindings.Kind.GET_STATIC));
        flat = visit == null ? bindings.bind(network + "Component#toFlatList()Ljava/util/List;",
                MemberBindings.Kind.VIRTUAL) : null;
        this.text = bindings.bind(network + "Component#getString()" + text, MemberBindings.Kind.VIRTUAL);
        style = bindings.bind(network + "Component#getStyle()L" + network + "Style;", MemberBindings.Kind.VIRTUAL);
        color = bindings.bind(network + "Style#getColor()L" + network + "TextColor;", MemberBindings.Kind.VIRTUAL);
        rgb = bindings.bind(network + "TextColor#getValue()I", MemberBindings.Kind.VIRTUAL);
    }

    public void replacement(Predicate<Snapshot> value) { replacement = value; }

    @Override public Snapshot current() {
        Object objective = selectedObjective();
        return objective == null ? null : read(objective);
    }

    @Override public Object world() { return level.get(); }

    @Override public String title() {
        Object objective = selectedObjective();
        return objective == null ? "" : formatted(MemberBindings.call(title, objective));
    }

    @Override public List<String> rows() {
        Snapshot snapshot = current();
        return snapshot == null ? List.of() : snapshot.rows().stream().map(Row::name).toList();
    }

    /**
     * Returns null without a level or local player. Otherwise the local player's team color picks
     * a team slot first, and the plain sidebar slot is used when the player has no team, no color,
     * or that slot shows nothing.
     */
    private Object selectedObjective() {
        Object world = level.get();
        Object local = player.get();
        if (world == null || local == null) return null;
        Object scoreboard = MemberBindings.call(board, world);
        Object selected = null;
        Object entry = MemberBindings.call(team, scoreboard, MemberBindings.call(playerName, local));
        if (entry != null) {
            Object color = MemberBindings.call(teamColor, entry);
            if (pearl) color = ((Optional<?>) color).orElse(null);
            Object teamSlot = color == null ? null : MemberBindings.call(this.teamSlot, color);
            // On 1.20.1 the color id is offset by 3 to form the int slot, so id 2 gives slot 5,
            // while a negative id gives no team slot and leads to the fallback slot 1.
            if (numeric && teamSlot != null) teamSlot = ((int) teamSlot) < 0 ? null : 3 + (int) teamSlot;
            if (teamSlot != null)
                selected = MemberBindings.call(objective, scoreboard, teamSlot);
        }
        if (selected == null)
            selected = MemberBindings.call(objective, scoreboard, numeric ? 1 : MemberBindings.call(slot));
        return selected;
    }

    /**
     * Rows are built only from entries that passed the hidden check in read(), so hidden() is
     * always false.
     */
    private record Entry(String name, String points) implements Row {
        @Override public boolean hidden() { return false; }
    }

    private record Board(String title, List<Entry> rows) implements Snapshot {}

    /**
     * Uses the objective's own scoreboard for both the score list and each owner's team, so the
     * snapshot matches the objective passed in, not the level's current board.
     */
    private Snapshot read(Object o) {
        Object sb = MemberBindings.call(parent, o);
        Object defaultNumber = numeric ? null
                : MemberBindings.call(format, o, MemberBindings.call(defaultFormat));
        @SuppressWarnings("unchecked")
        ArrayList<Object> list = new ArrayList<>((Collection<Object>) MemberBindings.call(scores, sb, o));
        @SuppressWarnings("unchecked")
        Comparator<Object> comparator = (Comparator<Object>) MemberBindings.call(order);
        // On 1.20.1 the bound comparator is applied reversed; newer releases use the display order
        // as it is.
        list.sort(numeric ? comparator.reversed() : comparator);
        ArrayList<Entry> rows = new ArrayList<>(15);
        for (Object raw : list) {
            String id = (String) MemberBindings.call(owner, raw);
            // Skips owners that are null or start with "#" on 1.20.1, and entries marked hidden
            // elsewhere; skipped entries do not count toward the row limit.
            if (numeric ? (id == null || id.startsWith("#"))
                    : (boolean) MemberBindings.call(hidden, raw)) continue;
            // 1.20.1 builds the name from the owner string, while newer releases ask the entry for
            // its display name; either way the owner's team, which may be null, is applied through
            // formatNameForTeam.
            Object name = MemberBindings.call(visibleName, numeric ? id : raw);
            name = MemberBindings.call(decorate, MemberBindings.call(team, sb, id), name);
            // On 1.20.1 scores are ints turned into text; newer ones are components formatted with
            // the objective's number format, which falls back to the sidebar default.
            String score = numeric ? String.valueOf(MemberBindings.call(points, raw))
                    : formatted(MemberBindings.call(points, raw, defaultNumber));
            rows.add(new Entry(formatted(name), score));
            // Stops at fifteen visible rows, so a board of twenty visible entries yields only its
            // first fifteen in sorted order.
            if (rows.size() == 15) break;
        }
        // The rows are copied into an unmodifiable list, so the snapshot shares nothing with the
        // working list.
        return new Board(formatted(MemberBindings.call(title, o)), List.copyOf(rows));
    }

    private static final int[] PALETTE = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF };

    // Renders a component as text with legacy section-sign color codes.
    private String formatted(Object component) {
        StringBuilder result = new StringBuilder();
        // Both branches feed appendRun one run at a time with its style and text, so the color
        // codes in the output come only from run styles.
        if (visit != null) {
            // The visitor's sink type is implemented by a proxy that appends each styled run.
            Class<?> sink = visit.type().parameterType(1);
            Object consumer = Proxy.newProxyInstance(sink.getClassLoader(), new Class<?>[] {sink},
                    (proxy, method, args) -> {
                // Default interface methods run their own bodies; every other call is taken as one
                // run, with its style in args[0] and text in args[1], and answered with
                // Optional.empty().
                if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args);
                appendRun(result, args[0], (String) args[1]);
                return Optional.empty();
            });
            // The walk starts from Style.EMPTY as the inherited style.
            MemberBindings.call(visit, component, consumer, emptyStyle);
        } else {
            for (Object run : (List<?>) MemberBindings.call(flat, component))
                appendRun(result, MemberBindings.call(style, run), (String) MemberBindings.call(text, run));
        }
        return result.toString();
    }

    /**
     * Maps a run's color to the nearest of the sixteen palette entries by squared RGB distance and
     * appends a section sign plus that index as one hex digit; 0x55FF55 matches index 10 exactly
     * and gives "§a". Ties keep the lower index because the comparison is strict.
     */
    private void appendRun(StringBuilder result, Object runStyle, String value) {
        Object run = MemberBindings.call(color, runStyle);
        if (run != null) {
            int rgb = (int) MemberBindings.call(this.rgb, run), best = 0, bestDistance = Integer.MAX_VALUE;
            for (int i = 0; i < PALETTE.length; i++) {
                int dr = ((rgb >> 16) & 0xFF) - (PALETTE[i] >> 16),
                    dg = ((rgb >> 8) & 0xFF) - ((PALETTE[i] >> 8) & 0xFF),
                    db = (rgb & 0xFF) - (PALETTE[i] & 0xFF),
                    distance = dr * dr + dg * dg + db * db;
                if (distance < bestDistance) { best = i; bestDistance = distance; }
            }
            result.append('§').append(Character.forDigit(best, 16));
        } else if (!result.isEmpty()) {
            result.append("§r");
        }
        result.append(value);
    }
}
