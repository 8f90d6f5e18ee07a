/*
 * One level's entity tick, run by replay playback instead of the level itself: while a session owns
 * the iteration, the replay-entity-tick hook skips the statement in ClientLevel#tickEntities that
 * walks the level's ticking entities, and tickEntities runs that walk here at the replay's own pace.
 * resolve builds the walk the way the level does it on the releases that go through it: every
 * ticking entity that is not removed, not a passenger and not frozen by the tick rate manager is
 * ticked through the level's guardEntityTick with tickNonPassenger. Later releases inject their own
 * resolver through ModernPlayback.entityIterationResolver.
 */
package neutron.adapter.common.replay.play;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.function.Consumer;

import neutron.spi.UnresolvedSymbolException;

/** Runs one level's entity tick for replay playback. */
public interface EntityIteration {

    /** Whether this iteration belongs to the level. */
    boolean owns(Object level) throws Exception;

    /** Ticks the level's entities once. */
    void run() throws Exception;

    /** The level's own entity walk, or empty when a member it needs does not resolve. */
    static Optional<EntityIteration> resolve(Object level, ReplayBindings bindings) {
        String levelType = "net/minecraft/world/level/Level";
        String client = "net/minecraft/client/multiplayer/ClientLevel";
        String entity = "Lnet/minecraft/world/entity/Entity;";
        Object ticking, rates;
        Method forEach, removed, passenger, frozen, guard, tick;
        try {
            ticking = bindings.field(client + "#tickingEntities", level);
            rates = bindings.call(client + "#tickRateManager()Lnet/minecraft/world/TickRateManager;", level);
            forEach = bindings.method("net/minecraft/world/level/entity/EntityTickList"
                    + "#forEach(Ljava/util/function/Consumer;)V");
            removed = bindings.method("net/minecraft/world/entity/Entity#isRemoved()Z");
            passenger = bindings.method("net/minecraft/world/entity/Entity#isPassenger()Z");
            frozen = bindings.method("net/minecraft/world/TickRateManager#isEntityFrozen(" + entity + ")Z");
            guard = bindings.method(levelType + "#guardEntityTick(Ljava/util/function/Consumer;" + entity + ")V");
            tick = bindings.method(client + "#tickNonPassenger(" + entity + ")V");
        } catch (ReflectiveOperationException | UnresolvedSymbolException unavailable) {
            return Optional.empty();
        }
        Consumer<Object> tickOne = each -> invoke(tick, level, each);
        Consumer<Object> visit = each -> {
            if (!(Boolean) invoke(removed, each) && !(Boolean) invoke(passenger, each)
                    && !(Boolean) invoke(frozen, rates, each)) {
                invoke(guard, level, tickOne, each);
            }
        };
        return Optional.of(new EntityIteration() {
            @Override
            public boolean owns(Object current) {
                return current == level;
            }

            @Override
            public void run() throws Exception {
                forEach.invoke(ticking, visit);
            }
        });
    }

    /** Invokes a game method from inside the walk's callbacks, unwrapping what the game threw. */
    private static Object invoke(Method method, Object receiver, Object... arguments) {
        try {
            return method.invoke(receiver, arguments);
        } catch (InvocationTargetException thrown) {
            if (thrown.getCause() instanceof RuntimeException unchecked) throw unchecked;
            if (thrown.getCause() instanceof Error error) throw error;
            throw new IllegalStateException(thrown.getCause());
        } catch (IllegalAccessException failure) {
            throw new IllegalStateException(failure);
        }
    }
}
