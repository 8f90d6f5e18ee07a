/*
 * The world day, read from the level's timeline: the level's overworld clock counts the ticks the
 * day cycle has run, and every 24000 of them is one day. day answers the days completed, so the
 * first day is 0, and -1 without a level.
 */
package neutron.adapter.common.world;

import java.lang.invoke.MethodHandle;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.port.WorldDayAccess;

/** The day number of the current level's overworld clock. */
public final class WorldDayPort implements WorldDayAccess {
    private static final long DAY = 24000L;

    private final Supplier<Object> level;
    private final MethodHandle clock;

    private WorldDayPort(Supplier<Object> level, MethodHandle clock) {
        this.level = level;
        this.clock = clock;
    }

    /** For releases whose levels keep time in world clocks driving the timelines. */
    public static WorldDayPort timeline(MemberBindings bindings, Supplier<Object> level) {
        return new WorldDayPort(level, bindings.bind(
                "net/minecraft/world/level/Level#getOverworldClockTime()J", MemberBindings.Kind.VIRTUAL));
    }

    @Override
    public long day() {
        Object world = level.get();
        return world == null ? -1 : Math.floorDiv((Long) MemberBindings.call(clock, world), DAY);
    }
}
