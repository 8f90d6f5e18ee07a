/*
 * Turns symbolic class, field, method and constructor names into reflective objects from one class
 * loader, with a NameResolver mapping each symbol to its owner, member name and descriptor.
 * Classes are loaded without being initialized, and every member found is made accessible. Methods
 * are cached per symbol, while fields and constructors are looked up again on every call.
 */
package neutron.adapter.common.replay.play;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import neutron.spi.NameResolver;

/** Reflective symbol access through a name resolver and class loader. */
final class ReplayBindings {
    final NameResolver names;
    final ClassLoader loader;
    private final Map<String, Method> methods = new HashMap<>();

    ReplayBindings(NameResolver names, ClassLoader loader) {
        this.names = names;
        this.loader = loader;
    }

    Class<?> type(String name) throws ClassNotFoundException {
        // Only names under these two prefixes go through the resolver; any other name is loaded as
        // given after the slash-to-dot conversion.
        if (name.startsWith("net/minecraft/") || name.startsWith("com/mojang/blaze3d/")) {
            name = names.className(name);
        }
        return Class.forName(name.replace('/', '.'), false, loader);
    }

    Object field(String symbol, Object receiver) throws ReflectiveOperationException {
        return memberField(symbol).get(receiver);
    }

    /**
     * getDeclaredField finds only fields declared on the resolved owner, not inherited ones, so
     * the symbol must name the declaring class.
     */
    Field memberField(String symbol) throws ReflectiveOperationException {
        Class<?> owner = Class.forName(names.owner(symbol).replace('/', '.'), false, loader);
        Field field = owner.getDeclaredField(names.memberName(symbol));
        field.setAccessible(true);
        return field;
    }

    Object call(String symbol, Object receiver, Object... args)
            throws ReflectiveOperationException {
        // For a static method Method.invoke ignores the receiver, which is why callers pass null
        // there.
        return method(symbol).invoke(receiver, args);
    }

    Method method(String symbol) throws ReflectiveOperationException {
        Method found = methods.get(symbol);
        if (found != null) return found;
        Class<?> owner = Class.forName(names.owner(symbol).replace('/', '.'), false, loader);
        MethodType type = MethodType.fromMethodDescriptorString(names.descriptor(symbol), loader);
        String name = names.memberName(symbol);
        // Matching compares both the resolved name and the full descriptor, return type included,
        // so overloads are told apart.
        for (Method candidate : owner.getDeclaredMethods()) {
            if (candidate.getName().equals(name)
                    && MethodType.methodType(candidate.getReturnType(),
                    candidate.getParameterTypes()).equals(type)) {
                found = candidate;
                break;
            }
        }
        if (found == null) throw new NoSuchMethodException(owner.getName() + "." + name + type);
        found.setAccessible(true);
        methods.put(symbol, found);
        return found;
    }

    Object construct(String owner, String signature, Object... args)
            throws ReflectiveOperationException {
        // The symbol is built as owner#<init> plus the signature so the resolver can map its
        // parameter types; only the parameter array of the resulting descriptor is used.
        String symbol = owner + "#<init>" + signature;
        MethodType arguments = MethodType.fromMethodDescriptorString(names.descriptor(symbol), loader);
        Constructor<?> ctor = type(owner).getDeclaredConstructor(arguments.parameterArray());
        ctor.setAccessible(true);
        return ctor.newInstance(args);
    }
}
