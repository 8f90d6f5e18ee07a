/*
 * Connects the game's sound system to a SubtitleFeed listener through reflective method handles.
 * bind resolves every needed member up front and creates a dynamic proxy that implements the
 * game's sound-event listener interface. setListener adds that proxy to the sound manager when the
 * first listener is set and removes it when the listener is cleared. Each sound event reaching the
 * proxy goes to heard, which filters it by thread, world and distance and then passes on the
 * sound's identifier, caption text and location. A separate overlay hook forces the "show
 * subtitles" read to true while a listener is set.
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.TypeInsnNode;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.SubtitleFeed;

/** Subtitle overlay hook plus a sound-listener feed that reports heard sounds and their captions. */
public final class ModernSubtitles implements SubtitleFeed {
    private static final String SOUNDS = "net/minecraft/client/sounds/";
    private static final String SOUND = "net/minecraft/client/resources/sounds/SoundInstance";
    private static final String ENTITY = "net/minecraft/world/entity/Entity";
    private final Supplier<Object> level;
    private final Supplier<Object> player;
    private final Object client;
    private final Object proxy;
    /**
     * Attenuation NONE constant, read once at construction and compared by identity in heard.
     */
    private final Object none;
    private final MethodHandle manager;
    private final MethodHandle add;
    private final MethodHandle remove;
    private final MethodHandle sameThread;
    private final MethodHandle identifier;
    private final MethodHandle subtitle;
    private final MethodHandle text;
    private final MethodHandle relative;
    private final MethodHandle attenuation;
    private final MethodHandle volume;
    private final MethodHandle x;
    private final MethodHandle y;
    private final MethodHandle z;
    private final MethodHandle px;
    private final MethodHandle py;
    private final MethodHandle pz;
    private final MethodHandle yaw;
    /**
     * Sound manager the proxy was added to, or null when it is not registered; removal uses this
     * same instance rather than fetching the manager again.
     */
    private Object registered;
    public static final String EVENT = "audio-subtitles";
    /**
     * Volatile because the overlay hook's observer reads it from the render path while setListener
     * writes it.
     */
    private volatile SubtitleFeed.Listener listener;

    /**
     * Hooks the subtitle overlay's render at its read of the "show subtitles" option, so the observer
     * can replace the value that was read.
     */
    static HookSpec overlay(String release, HookSpec.Observer observer) {
        // Release ids starting with "26." hook extractRenderState; all others hook render.
        boolean extract = release.startsWith("26.");
        String symbol = "net/minecraft/client/gui/components/SubtitleOverlay#" + (extract ? "extractRenderState" : "render")
                + "(L" + ModernBossFeed.graphics(release) + ";)V";
        return new HookSpec(ModernSubtitles.EVENT, symbol, HookSpec.Site.SUBTITLE_OPTION, 2,
                            List.of(), false, observer);
    }

    /** Finds the player's "show subtitles" read: Options.showSubtitles() · OptionInstance.get() · (Boolean) · Boolean.booleanValue(). */
    static Predicate<AbstractInsnNode> optionRead(NameResolver names) {
        ModernZoomPatch.Call option = new ModernZoomPatch.Call(names,
                "net/minecraft/client/Options#showSubtitles()Lnet/minecraft/client/OptionInstance;");
        ModernZoomPatch.Call get = new ModernZoomPatch.Call(names,
                "net/minecraft/client/OptionInstance#get()Ljava/lang/Object;");
        return node -> {
            // Starts from booleanValue and walks backwards; it matches only the exact sequence
            // showSubtitles, get, CHECKCAST Boolean, booleanValue, so any other instruction
            // between them prevents a match.
            if (node instanceof MethodInsnNode m && m.owner.equals("java/lang/Boolean") && m.name.equals("booleanValue") && m.desc.equals("()Z")) {
                AbstractInsnNode previous = HookPatch.precedingInstruction(m), cast;
                return previous instanceof TypeInsnNode checked && checked.desc.equals("java/lang/Boolean")
                    && get.matches(cast = HookPatch.precedingInstruction(checked))
                    && option.matches(HookPatch.precedingInstruction(cast));
            }
            return false;
        };
    }

    public static ModernSubtitles bind(Host host, MemberBindings bindings, Object client, Supplier<Object> level,
                                   Supplier<Object> player, List<HookSpec> hooks) {
        // If any member fails to resolve, the failure is logged and null is returned with no hook
        // added, so callers must handle null.
        try { ModernSubtitles feed = new ModernSubtitles(host, bindings, client, level, player);
            // Replaces the value that was read with TRUE only while a listener is set; otherwise
            // the player's own setting stays in effect.
            hooks.add(overlay(host.releaseId(), (events, args) -> { if (feed.listener != null) args[0] = Boolean.TRUE; }));
            return feed; }
        catch (UnresolvedSymbolException unavailable) { host.log("Audio Subtitles unavailable", unavailable); return null; }
    }

    private ModernSubtitles(Host host, MemberBindings bindings, Object client, Supplier<Object> level, Supplier<Object> player) {
        this.client = client;
        this.level = level;
        this.player = player;
        Class<?> callback = bindings.type(SOUNDS + "SoundEventListener");
        String signature = "(L" + SOUNDS + "SoundEventListener;)V";
        manager = bindings.bind("net/minecraft/client/Minecraft#getSoundManager()L" + SOUNDS + "SoundManager;", MemberBindings.Kind.VIRTUAL);
        add = bindings.bind(SOUNDS + "SoundManager#addListener" + signature, MemberBindings.Kind.VIRTUAL);
        remove = bindings.bind(SOUNDS + "SoundManager#removeListener" + signature, MemberBindings.Kind.VIRTUAL);
        sameThread = bindings.bind("net/minecraft/util/thread/BlockableEventLoop#isSameThread()Z", MemberBindings.Kind.VIRTUAL);
        // Only "1.20.1" and "1.21.4" bind getLocation returning ResourceLocation; every other
        // release id binds getIdentifier.
        boolean old = host.releaseId().equals("1.20.1") || host.releaseId().equals("1.21.4");
        identifier = bindings.bind(SOUND + (old ? "#getLocation()Lnet/minecraft/resources/ResourceLocation;" : "#getIdentifier()Lnet/minecraft/resources/Identifier;"), MemberBindings.Kind.VIRTUAL);
        this.subtitle = bindings.bind("net/minecraft/client/sounds/WeighedSoundEvents#getSubtitle()Lnet/minecraft/network/chat/Component;", MemberBindings.Kind.VIRTUAL);
        this.text = bindings.bind("net/minecraft/network/chat/Component#getString()Ljava/lang/String;", MemberBindings.Kind.VIRTUAL);
        this.relative = bindings.bind(SOUND + "#isRelative()Z", MemberBindings.Kind.VIRTUAL);
        this.volume = bindings.bind(SOUND + "#getVolume()F", MemberBindings.Kind.VIRTUAL);
        this.attenuation = bindings.bind(SOUND + "#getAttenuation()L" + SOUND + "$Attenuation;", MemberBindings.Kind.VIRTUAL);
        none = MemberBindings.call(bindings.bind(SOUND + "$Attenuation#NONE", MemberBindings.Kind.GET_STATIC));
        this.x = bindings.bind(SOUND + "#getX()D", MemberBindings.Kind.VIRTUAL);
        this.y = bindings.bind(SOUND + "#getY()D", MemberBindings.Kind.VIRTUAL);
        this.z = bindings.bind(SOUND + "#getZ()D", MemberBindings.Kind.VIRTUAL);
        this.px = bindings.bind(ENTITY + "#getX()D", MemberBindings.Kind.VIRTUAL);
        // Eye height rather than foot height, so distances in heard are measured from the player's
        // ears.
        this.py = bindings.bind(ENTITY + "#getEyeY()D", MemberBindings.Kind.VIRTUAL);
        this.pz = bindings.bind(ENTITY + "#getZ()D", MemberBindings.Kind.VIRTUAL);
        yaw = bindings.bind(ENTITY + "#getYRot()F", MemberBindings.Kind.VIRTUAL);
        // equals and hashCode are identity-based and toString returns a fixed name, so the proxy
        // stays consistent when stored or compared; every other interface call goes to heard with
        // its arguments and returns null.
        proxy = Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[] { callback }, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class)
                return switch (method.getName()) { case "equals" -> self == args[0]; case "hashCode" -> System.identityHashCode(self); default -> "Neutron Audio Subtitles"; };
            heard(args); return null; });
    }

    private void heard(Object[] args) {
        // Drops events that arrive off the client thread, arrive while no listener is set, or
        // arrive when no level is loaded.
        if (!(Boolean)MemberBindings.call(this.sameThread, this.client) || this.listener == null || world() == null) return;
        double[] ear = this.position();
        if (ear == null) return;
        Object sound = args[0];
        double[] location = null;
        // Relative sounds and sounds with NONE attenuation skip the range check and are reported
        // with a null location.
        if (!(Boolean)MemberBindings.call(this.relative, sound) && MemberBindings.call(this.attenuation, sound) != this.none) {
            location = new double[] { (Double)MemberBindings.call(this.x, sound), (Double)MemberBindings.call(this.y, sound), (Double)MemberBindings.call(this.z, sound) };
            // A third argument is taken as the range; otherwise the range is 16 times max(1,
            // volume), so a volume of 0.5 gives 16 and a volume of 2 gives 32.
            double range = args.length == 3 ? (double)((Float)args[2]).floatValue() : 16.0F * Math.max(1.0F, ((Float)MemberBindings.call(this.volume, sound)).floatValue());
            double dx = ear[0] - location[0], dy = ear[1] - location[1], dz = ear[2] - location[2];
            // Compares squared distances to avoid a square root, and a sound exactly at the range
            // is dropped; for example, an ear at (0,64,0) and a sound at (10,64,10) give 200 <
            // 256, so the sound passes at range 16.
            if (dx * dx + dy * dy + dz * dz >= range * range) return;
        }
        // The second argument is treated as the sound's event set; when it has no subtitle, the
        // caption text passed on is null.
        Object caption = MemberBindings.call(this.subtitle, args[1]);
        this.listener.heard(MemberBindings.call(this.identifier, sound).toString(), caption == null ? null : (String)MemberBindings.call(this.text, caption), location);
    }

    @Override public void setListener(SubtitleFeed.Listener next) {
        // The listener is cleared before the proxy is removed, so events that arrive during
        // removal are dropped by heard.
        if (next == null && this.registered != null) { this.listener = null; MemberBindings.call(this.remove, this.registered, this.proxy); this.registered = null; }
        else if (next != null && this.registered == null) { Object sounds = MemberBindings.call(this.manager, this.client); MemberBindings.call(this.add, sounds, this.proxy); this.registered = sounds; }
        this.listener = next;
    }

    @Override public Object world() { return level.get(); }
    @Override public float yaw() { return (Float)MemberBindings.call(this.yaw, this.player.get()); }
    /**
     * Returns null when there is no player, and heard then ignores the event.
     */
    @Override public double[] position() { Object p = this.player.get();
        return p == null ? null : new double[] { (Double)MemberBindings.call(this.px, p), (Double)MemberBindings.call(this.py, p), (Double)MemberBindings.call(this.pz, p) }; }
}
