/*
 * Puts the caller's bindings into the game's Controls screen as real KeyMapping objects. register
 * builds a mapping whose default key is the caller's default binding and whose current key is the
 * configured one; view appends the registered mappings to the key-mapping array the Controls
 * screen reads (ControlsReads routes those reads here), and the options file never sees them. tick
 * runs once a client tick: a key changed in the Controls screen is reported through changed, a
 * configured binding changed by the caller is written back into the mapping, and each press of a
 * mapping's binding during gameplay runs pressed. A KeyMapping adds itself to the game's table of
 * all mappings when built, so closing a registration takes it out again. On 1.20.1 and 1.21.4
 * the mappings sit in a "Neutron" category; there the vanilla, Fabric and Quilt games sort
 * categories through a table that must hold it (Forge and NeoForge sort unknown ones last). Later
 * releases use the game's Miscellaneous category. bindSocialClicks lets Quickplay take the Social
 * Interactions key from the game.
 */
package neutron.adapter.common.input;

import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntPredicate;
import java.util.function.IntSupplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.binding.MemberBindings.Kind;
import neutron.spi.Keys;
import neutron.spi.NameResolver;

final class VanillaMappings implements AutoCloseable {
    private static final String MC = "net/minecraft/client/Minecraft";
    private static final String MAPPING = "net/minecraft/client/KeyMapping";
    private static final String INPUT = "com/mojang/blaze3d/platform/InputConstants";
    private static final String CATEGORY = "Neutron";
    /** Failures name the game this way; the release is not passed in. */
    private static final String GAME = "the running game";

    /** One registered binding and the mapping that shows it. */
    private final class Registration implements AutoCloseable {
        final Object mapping;
        final String name;
        final IntSupplier configured;
        final IntConsumer changed;
        final Runnable pressed;
        /** The mapping's key as last seen or set here, and the binding it stands for. */
        Object key;
        int binding;

        Registration(Object mapping, String name, IntSupplier configured, IntConsumer changed,
                Runnable pressed) {
            this.mapping = mapping;
            this.name = name;
            this.configured = configured;
            this.changed = changed;
            this.pressed = pressed;
        }

        @Override
        public void close() {
            if (!registrations.remove(this)) return;
            extras = mappings();
            // Only this mapping leaves the table; another one of the same name stays.
            all().remove(name, mapping);
            MemberBindings.call(resetMapping);
            invalidateControls.run();
        }
    }

    private final KeyTranslations keys;
    private final Inputs inputs;
    private final Runnable invalidateControls;
    private final MethodHandle create, mappingKey, setKey, resetMapping, table;
    /** The String category on 1.20.1 and 1.21.4, the MISC category object later. */
    private final Object category;
    /** The category sort table to enter "Neutron" in, or null where none is needed. */
    private final Map<String, Integer> sortOrder;
    private boolean sortEntryAdded;
    private final List<Registration> registrations = new ArrayList<>();
    /** The registered mappings in order, replaced whole so view reads a consistent array. */
    private volatile Object[] extras = new Object[0];

    @SuppressWarnings("unchecked")
    VanillaMappings(NameResolver names, ClassLoader game, KeyTranslations keys, boolean legacy,
            String loader, Runnable invalidateControls) {
        this.keys = keys;
        this.invalidateControls = invalidateControls;
        MemberBindings members = new MemberBindings(GAME, game, names);
        inputs = new Inputs(members, keys);
        String type = "L" + INPUT + "$Type;";
        create = members.bind(MAPPING + "#<init>(Ljava/lang/String;" + type + "I"
                + (legacy ? "Ljava/lang/String;" : "L" + MAPPING + "$Category;") + ")V",
                Kind.CONSTRUCTOR);
        mappingKey = members.bind(MAPPING + "#key", Kind.GET);
        setKey = members.bind(MAPPING + "#setKey(L" + INPUT + "$Key;)V", Kind.VIRTUAL);
        resetMapping = members.bind(MAPPING + "#resetMapping()V", Kind.STATIC);
        table = members.bind(MAPPING + "#ALL", Kind.GET_STATIC);
        category = legacy ? CATEGORY
                : MemberBindings.call(members.bind(MAPPING + "$Category#MISC", Kind.GET_STATIC));
        sortOrder = legacy && !"forge".equals(loader) && !"neoforge".equals(loader)
                ? (Map<String, Integer>) MemberBindings.call(members.bind(
                        MAPPING + "#CATEGORY_SORT_ORDER", Kind.GET_STATIC))
                : null;
    }

    /**
     * Binds the game's Social Interactions mapping. The returned action, given a test of which
     * bindings Quickplay claims now, drops the mapping's pending clicks when its key is claimed,
     * so the game's tick that follows does not open the social screen as well.
     */
    static Consumer<IntPredicate> bindSocialClicks(NameResolver names, ClassLoader game,
            KeyTranslations keys) throws ReflectiveOperationException {
        MemberBindings members = new MemberBindings(GAME, game, names);
        Inputs inputs = new Inputs(members, keys);
        Object client = MemberBindings.call(
                members.bind(MC + "#getInstance()L" + MC + ";", Kind.STATIC));
        Object options = MemberBindings.call(members.bind(MC + "#options", Kind.GET), client);
        Object social = MemberBindings.call(members.bind(
                "net/minecraft/client/Options#keySocialInteractions", Kind.GET), options);
        MethodHandle key = members.bind(MAPPING + "#key", Kind.GET);
        MethodHandle consume = members.bind(MAPPING + "#consumeClick()Z", Kind.VIRTUAL);
        return claimed -> {
            OptionalInt binding = inputs.binding(MemberBindings.call(key, social));
            if (binding.isPresent() && claimed.test(binding.getAsInt())) {
                while ((Boolean) MemberBindings.call(consume, social)) {
                    // Each call takes one pending click.
                }
            }
        };
    }

    /** The key-mapping array the Controls screen reads, with the registered mappings after it. */
    Object[] view(Object[] vanilla) {
        Object[] added = extras;
        if (added.length == 0) return vanilla;
        // copyOf keeps the array's runtime type, which the patched read casts back to.
        Object[] all = Arrays.copyOf(vanilla, vanilla.length + added.length);
        System.arraycopy(added, 0, all, vanilla.length, added.length);
        return all;
    }

    /**
     * Adds a mapping labelled label whose default is defaultBinding and whose key starts as the
     * configured binding. Closing the result removes it.
     */
    AutoCloseable register(String label, int defaultBinding, IntSupplier configured,
            IntConsumer changed, Runnable pressed) {
        if (sortOrder != null && !sortOrder.containsKey(CATEGORY)) {
            sortOrder.put(CATEGORY, Collections.max(sortOrder.values()) + 1);
            sortEntryAdded = true;
        }
        Object initial = inputs.key(defaultBinding);
        Object mapping = MemberBindings.call(create, label, inputs.typeOf(initial),
                inputs.value(initial), category);
        var registration = new Registration(mapping, label, configured, changed, pressed);
        registration.binding = configured.getAsInt();
        registration.key = inputs.key(registration.binding);
        MemberBindings.call(setKey, mapping, registration.key);
        registrations.add(registration);
        extras = mappings();
        MemberBindings.call(resetMapping);
        invalidateControls.run();
        return registration;
    }

    /**
     * Syncs each mapping with the caller's configuration, then runs pressed once for each press
     * of its binding counted in presses, while gameplay holds.
     */
    void tick(Map<Integer, Integer> presses, BooleanSupplier gameplay) {
        boolean rebound = false;
        for (Registration registration : List.copyOf(registrations)) {
            Object key = MemberBindings.call(mappingKey, registration.mapping);
            if (!key.equals(registration.key)) {
                // Changed in the Controls screen: the caller stores the new binding (0 for a key
                // without a binding code).
                registration.key = key;
                registration.binding = inputs.binding(key).orElse(0);
                registration.changed.accept(registration.binding);
            } else if (registration.configured.getAsInt() != registration.binding) {
                registration.binding = registration.configured.getAsInt();
                registration.key = inputs.key(registration.binding);
                MemberBindings.call(setKey, registration.mapping, registration.key);
                rebound = true;
            }
            int count = presses.getOrDefault(registration.binding, 0);
            for (int i = 0; i < count && gameplay.getAsBoolean(); i++) registration.pressed.run();
        }
        if (rebound) {
            MemberBindings.call(resetMapping);
            invalidateControls.run();
        }
    }

    private Object[] mappings() {
        return registrations.stream().map(registration -> registration.mapping).toArray();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> all() {
        return (Map<String, Object>) MemberBindings.call(table);
    }

    /** Removes every registration and the "Neutron" sort entry added here. */
    @Override
    public void close() {
        for (Registration registration : List.copyOf(registrations)) registration.close();
        if (sortEntryAdded) {
            sortOrder.remove(CATEGORY);
            sortEntryAdded = false;
        }
    }

    /** The game's input keys: a binding to a key object and back. */
    private static final class Inputs {
        private final KeyTranslations keys;
        private final MethodHandle type, value, create;
        private final Object mouse, keyboard, unknown;

        Inputs(MemberBindings members, KeyTranslations keys) {
            this.keys = keys;
            String kind = INPUT + "$Type";
            String key = INPUT + "$Key";
            type = members.bind(key + "#getType()L" + kind + ";", Kind.VIRTUAL);
            value = members.bind(key + "#getValue()I", Kind.VIRTUAL);
            create = members.bind(kind + "#getOrCreate(I)L" + key + ";", Kind.VIRTUAL);
            mouse = MemberBindings.call(members.bind(kind + "#MOUSE", Kind.GET_STATIC));
            // The SDL releases name the keyboard type KEYBOARD; the others KEYSYM.
            keyboard = MemberBindings.call(members.bind(
                    kind + (keys.sdl ? "#KEYBOARD" : "#KEYSYM"), Kind.GET_STATIC));
            unknown = MemberBindings.call(members.bind(INPUT + "#UNKNOWN", Kind.GET_STATIC));
        }

        /** The binding of a key object; empty for an unbound key or one without a code. */
        OptionalInt binding(Object key) {
            Object kind = typeOf(key);
            int code = value(key);
            if (kind == mouse) return keys.fromButton(code);
            return kind == keyboard ? keys.fromKey(code) : OptionalInt.empty();
        }

        /** The key object of a binding; the unbound key for 0 or a key without a native code. */
        Object key(int binding) {
            if (binding == 0) return unknown;
            if (Keys.isMouse(binding)) {
                return MemberBindings.call(create, mouse, Keys.mouseButton(binding));
            }
            OptionalInt code = keys.toKey(binding);
            return code.isPresent() ? MemberBindings.call(create, keyboard, code.getAsInt()) : unknown;
        }

        Object typeOf(Object key) {
            return MemberBindings.call(type, key);
        }

        int value(Object key) {
            return (Integer) MemberBindings.call(value, key);
        }
    }
}
