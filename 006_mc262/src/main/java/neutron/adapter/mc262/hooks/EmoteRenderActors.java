/*
 * The other players Mc262Emotes may pose, recorded while their render state is extracted and read
 * back when the same state's model is set up. An entry holds the player weakly, with the badge
 * identity it was extracted as and whether it rode a vehicle then; entries are keyed by render
 * state like StateSnapshots. Recording is off until remote emotes are enabled; turning it off
 * drops every entry, so no pose outlives the setting.
 */
package neutron.adapter.mc262.hooks;

import java.lang.ref.WeakReference;

import neutron.adapter.common.badges.BadgeAdapter;
import neutron.adapter.common.cosmetics.v3.StateSnapshots;

/** Remote players extracted for emote poses, by render state. */
final class EmoteRenderActors {
    /** One extracted player: the entity, its badge identity and whether it was mounted. */
    record Actor(WeakReference<Object> actor, BadgeAdapter.RemotePlayer identity, boolean mounted) {}

    private final StateSnapshots<Actor> actors = new StateSnapshots<>();
    private volatile boolean enabled;

    boolean enabled() {
        return enabled;
    }

    void enabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) actors.clear();
    }

    /** Records actor for state while enabled. */
    void capture(Object state, Object actor, BadgeAdapter.RemotePlayer identity, boolean mounted) {
        if (enabled) actors.publish(state, new Actor(new WeakReference<>(actor), identity, mounted));
    }

    /** The actor recorded for state, or null (always null while disabled). */
    Actor get(Object state) {
        return enabled ? actors.get(state) : null;
    }

    void remove(Object state) {
        actors.remove(state);
    }

    void clear() {
        actors.clear();
    }
}
