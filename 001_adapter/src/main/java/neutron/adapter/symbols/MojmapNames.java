/*
 * The NameResolver of a game whose runtime names are the mojmap names the files write: every
 * class and member symbol maps to itself. What the symbol does not hold is read off the game: a
 * field symbol ("owner#name", no descriptor) gets the descriptor of the field's type by reflection
 * on the owner loaded from the game's class loader. Each symbol is checked against the game the
 * first time it is asked for, and only a symbol that the game holds is cached: the owner class
 * must load, and the field, method or constructor must be declared on it or on one of its
 * supertypes (a compiler-named lambda on the owner, by its name alone). A symbol the game does not hold gives UnresolvedSymbolException, and has answers
 * false for it. The start creates this resolver by reflection through its public
 * (ClassLoader game) constructor for a host whose namespace is "mojmap".
 */
package neutron.adapter.symbols;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import neutron.spi.NameResolver;
import neutron.spi.UnresolvedSymbolException;

/** Mojmap symbols to themselves, checked against the running game. */
public final class MojmapNames implements NameResolver {

    private record Binding(String owner, String name, String descriptor) {}

    private final ClassLoader game;
    private final Map<String, Binding> verified = new ConcurrentHashMap<>();

    /**
     * For the game whose classes the given loader loads; the start passes the client class's
     * loader.
     */
    public MojmapNames(ClassLoader game) {
        this.game = game;
    }

    @Override
    public String namespace() {
        return "mojmap";
    }

    @Override
    public boolean has(String symbol) {
        if (symbol == null) return false;
        try {
            binding(symbol);
            return true;
        } catch (UnresolvedSymbolException missing) {
            return false;
        }
    }

    @Override
    public String className(String symbol) {
        return lookup(symbol, false).owner;
    }

    @Override
    public String owner(String symbol) {
        return lookup(symbol, true).owner;
    }

    @Override
    public String memberName(String symbol) {
        return lookup(symbol, true).name;
    }

    @Override
    public String descriptor(String symbol) {
        return lookup(symbol, true).descriptor;
    }

    private Binding lookup(String symbol, boolean member) {
        // A class lookup takes a symbol without '#', a member lookup one with it.
        if (symbol == null || symbol.indexOf('#') >= 0 != member) throw missing(symbol, null);
        return binding(symbol);
    }

    private Binding binding(String symbol) {
        // computeIfAbsent stores nothing when resolve throws, so a failed symbol is tried again.
        return verified.computeIfAbsent(symbol, this::resolve);
    }

    private Binding resolve(String symbol) {
        try {
            int hash = symbol.indexOf('#');
            String owner = hash < 0 ? symbol : symbol.substring(0, hash);
            Class<?> type = Class.forName(owner.replace('/', '.'), false, game);
            if (hash < 0) return new Binding(owner, null, null);
            int open = symbol.indexOf('(', hash);
            if (open < 0) {
                // "owner#name": the descriptor is that of the field's declared type.
                String name = symbol.substring(hash + 1);
                return new Binding(owner, name, field(type, name).getType().descriptorString());
            }
            String name = symbol.substring(hash + 1, open);
            String descriptor = symbol.substring(open);
            MethodType signature = MethodType.fromMethodDescriptorString(descriptor, game);
            if (name.equals("<init>")) {
                type.getDeclaredConstructor(signature.parameterArray());
            } else if (name.startsWith("lambda$")
                    && Arrays.stream(type.getDeclaredMethods()).anyMatch(m -> m.getName().equals(name))) {
                // A compiler-named lambda is matched by its name alone: a loader's patched class
                // may give it other parameters, and the hook naming it checks the body it patches.
            } else {
                method(type, name, signature);
            }
            return new Binding(owner, name, descriptor);
        } catch (ReflectiveOperationException | LinkageError | IllegalArgumentException
                | TypeNotPresentException | IndexOutOfBoundsException cause) {
            throw missing(symbol, cause);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> owner : hierarchy(type)) {
            for (Field field : owner.getDeclaredFields()) {
                if (field.getName().equals(name)) return field;
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    private static void method(Class<?> type, String name, MethodType signature)
            throws NoSuchMethodException {
        for (Class<?> owner : hierarchy(type)) {
            for (Method method : owner.getDeclaredMethods()) {
                if (method.getName().equals(name)
                        && method.getReturnType() == signature.returnType()
                        && Arrays.equals(method.getParameterTypes(), signature.parameterArray())) {
                    return;
                }
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + signature);
    }

    /** The type, then its superclasses and interfaces, breadth first. */
    private static List<Class<?>> hierarchy(Class<?> type) {
        List<Class<?>> types = new ArrayList<>(List.of(type));
        for (int i = 0; i < types.size(); i++) {
            Class<?> next = types.get(i);
            if (next.getSuperclass() != null) types.add(next.getSuperclass());
            types.addAll(Arrays.asList(next.getInterfaces()));
        }
        return types;
    }

    private static UnresolvedSymbolException missing(String symbol, Throwable cause) {
        // The release is not known here; the message names the game this resolver reads.
        UnresolvedSymbolException missing =
                new UnresolvedSymbolException(symbol, "the running game", "mojmap");
        if (cause != null) missing.initCause(cause);
        return missing;
    }
}
