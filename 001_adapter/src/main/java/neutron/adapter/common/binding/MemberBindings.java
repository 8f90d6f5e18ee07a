/*
 * Turns game symbols into method handles. A symbol is a class ("net/minecraft/client/Minecraft")
 * or a member ("owner#name(descriptor)", a field without descriptor) in the resolver's namespace;
 * the NameResolver maps it to the running game's names, and the class is loaded, without being
 * initialised, from the game's class loader. bind looks the member up as the given Kind: a virtual
 * or static method, a field getter or setter, or a constructor. Private members of game classes
 * are reached through a private lookup in their owner; classes whose package is not open to this
 * module (the JDK's) only through their public members. A missing class, field or method, or one
 * of the wrong kind, gives UnresolvedSymbolException with the reflective failure as its cause. call
 * invokes a handle with boxed arguments and lets only unchecked failures out.
 */
package neutron.adapter.common.binding;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.UnresolvedSymbolException;

/** Resolves game symbols into classes and method handles on one game class loader. */
public final class MemberBindings {

    /** How a member symbol is bound, and so the shape of the handle bind returns. */
    public enum Kind {
        /** An instance method: (receiver, arguments) to its result. */
        VIRTUAL,
        /** A static method: (arguments) to its result. */
        STATIC,
        /** An instance field read: (receiver) to the value. */
        GET,
        /** A static field read: () to the value. */
        GET_STATIC,
        /** An instance field write: (receiver, value) to void. */
        SET,
        /** A static field write: (value) to void. */
        SET_STATIC,
        /** A constructor, symbol name "<init>": (arguments) to the new object. */
        CONSTRUCTOR
    }

    private static final MethodHandles.Lookup LOOKUP = MethodHandles.lookup();

    private final String release;
    private final ClassLoader game;
    private final NameResolver names;

    /** Binds on the host's game: its release and the class loader of its client class. */
    public MemberBindings(Host host, NameResolver names) {
        this(host.releaseId(), host.clientClass().getClassLoader(), names);
    }

    /** Binds on the given game class loader; release only names the game in failures. */
    public MemberBindings(String release, ClassLoader game, NameResolver names) {
        this.release = release;
        this.game = game;
        this.names = names;
    }

    /** The game class a class symbol names, loaded without initialisation. */
    public Class<?> type(String symbol) {
        try {
            return load(names.className(symbol));
        } catch (ClassNotFoundException | LinkageError failure) {
            throw unresolved(symbol, failure);
        }
    }

    /** The handle for a member symbol bound as kind. */
    public MethodHandle bind(String symbol, Kind kind) {
        try {
            Class<?> owner = load(names.owner(symbol));
            String name = names.memberName(symbol);
            String descriptor = names.descriptor(symbol);
            MethodHandles.Lookup lookup = lookup(owner);
            return switch (kind) {
                case VIRTUAL -> lookup.findVirtual(owner, name, method(descriptor));
                case STATIC -> lookup.findStatic(owner, name, method(descriptor));
                case CONSTRUCTOR -> lookup.findConstructor(owner, method(descriptor));
                case GET -> lookup.findGetter(owner, name, field(descriptor));
                case GET_STATIC -> lookup.findStaticGetter(owner, name, field(descriptor));
                case SET -> lookup.findSetter(owner, name, field(descriptor));
                case SET_STATIC -> lookup.findStaticSetter(owner, name, field(descriptor));
            };
        } catch (ReflectiveOperationException | LinkageError | IllegalArgumentException
                | TypeNotPresentException failure) {
            // IllegalArgumentException is a malformed descriptor, TypeNotPresentException a
            // descriptor class the game does not hold.
            throw unresolved(symbol, failure);
        }
    }

    /**
     * Invokes a handle with boxed arguments and returns its boxed result (null for void).
     * Runtime exceptions and errors pass through unchanged; a checked one becomes
     * IllegalStateException.
     */
    public static Object call(MethodHandle handle, Object... arguments) {
        try {
            return handle.invokeWithArguments(arguments);
        } catch (Throwable failure) {
            throw invocationFailure(failure);
        }
    }

    /**
     * The unchecked exception to throw for a failure caught from a handle: a runtime exception
     * itself, a checked one wrapped in IllegalStateException. An Error is thrown from here.
     */
    public static RuntimeException invocationFailure(Throwable failure) {
        if (failure instanceof Error error) throw error;
        if (failure instanceof RuntimeException unchecked) return unchecked;
        return new IllegalStateException("Game member invocation failed", failure);
    }

    private Class<?> load(String internalName) throws ClassNotFoundException {
        return Class.forName(internalName.replace('/', '.'), false, game);
    }

    private MethodType method(String descriptor) {
        return MethodType.fromMethodDescriptorString(descriptor, game);
    }

    private Class<?> field(String descriptor) {
        // A field descriptor is read as the return type of a method taking nothing.
        return MethodType.fromMethodDescriptorString("()" + descriptor, game).returnType();
    }

    private static MethodHandles.Lookup lookup(Class<?> owner) {
        try {
            return MethodHandles.privateLookupIn(owner, LOOKUP);
        } catch (IllegalAccessException closed) {
            // The owner's package is not open to this module, as for the JDK's own classes.
            return MethodHandles.publicLookup();
        }
    }

    private UnresolvedSymbolException unresolved(String symbol, Throwable cause) {
        UnresolvedSymbolException missing =
                new UnresolvedSymbolException(symbol, release, names.namespace());
        missing.initCause(cause);
        return missing;
    }
}
