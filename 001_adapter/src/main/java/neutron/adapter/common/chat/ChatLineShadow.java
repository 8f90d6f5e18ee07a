/*
 * Takes the shadow off wrapped chat lines, for releases whose chat draws every line through a
 * text call that always draws a shadow. apply builds a new line record with every component of the
 * old one, except that its text is a sequence that hands each character on with its style's shadow
 * colour set to 0, fully transparent. The line and its text are game types: the line is rebuilt
 * through its record components, and the text and its character sink are implemented by proxies.
 */
package neutron.adapter.common.chat;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.RecordComponent;

import neutron.adapter.common.binding.MemberBindings;

/** Rewrites chat lines so they draw without a shadow. */
final class ChatLineShadow {
    private final Class<?> sequence, sink;
    private final RecordComponent[] components;
    private final Constructor<?> line;
    /** Index of the text among the line's record components. */
    private final int text;
    private final MethodHandle shadow;

    /**
     * pkg is the package of the game's chat messages: sourced releases keep them in the chat
     * package of the multiplayer client, where the line record may carry more components; every
     * component is copied as it is, so the shape does not matter. A missing type gives
     * UnresolvedSymbolException, a line that is not such a record IncompatibleClassChangeError.
     */
    ChatLineShadow(MemberBindings b, String pkg, boolean sourced) {
        String util = "net/minecraft/util/";
        sequence = b.type(util + "FormattedCharSequence");
        sink = b.type(util + "FormattedCharSink");
        Class<?> type = b.type(pkg + "GuiMessage$Line");
        shadow = b.bind("net/minecraft/network/chat/Style#withShadowColor(I)Lnet/minecraft/network/chat/Style;",
                MemberBindings.Kind.VIRTUAL);
        components = type.getRecordComponents();
        int found = -1;
        Class<?>[] types = new Class<?>[components == null ? 0 : components.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = components[i].getType();
            if (types[i] == sequence) found = i;
        }
        text = found;
        try {
            if (found < 0) throw new NoSuchMethodException("text of " + type.getName());
            line = type.getDeclaredConstructor(types);
            line.setAccessible(true);
            for (RecordComponent component : components) component.getAccessor().setAccessible(true);
        } catch (ReflectiveOperationException | RuntimeException changed) {
            // Not a record holding one text, as the chat component draws it: the class changed.
            IncompatibleClassChangeError error = new IncompatibleClassChangeError(type.getName());
            error.initCause(changed);
            throw error;
        }
    }

    /** A copy of the wrapped line whose text draws no shadow. */
    Object apply(Object wrapped) {
        try {
            Object[] values = new Object[components.length];
            for (int i = 0; i < values.length; i++) values[i] = components[i].getAccessor().invoke(wrapped);
            values[text] = unshadowed(values[text]);
            return line.newInstance(values);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Chat line not rebuilt", failure);
        }
    }

    /** The sequence's characters, each with a transparent shadow colour. */
    private Object unshadowed(Object original) {
        return Proxy.newProxyInstance(sequence.getClassLoader(), new Class<?>[] { sequence }, (proxy, method, args) -> {
            if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args);
            if (method.getDeclaringClass() == Object.class) return objectMethod(proxy, method, args);
            // The one abstract method hands each character to the sink given.
            Object target = args[0];
            Object filtered = Proxy.newProxyInstance(sink.getClassLoader(), new Class<?>[] { sink }, (inner, call, values) -> {
                if (call.isDefault()) return InvocationHandler.invokeDefault(inner, call, values);
                if (call.getDeclaringClass() == Object.class) return objectMethod(inner, call, values);
                // The sink takes position, style and code point.
                values[1] = MemberBindings.call(shadow, values[1], 0);
                return call.invoke(target, values);
            });
            return method.invoke(original, filtered);
        });
    }

    private static Object objectMethod(Object proxy, Method method, Object[] args) {
        return switch (method.getName()) {
            case "equals" -> proxy == args[0];
            case "hashCode" -> System.identityHashCode(proxy);
            default -> "ChatLineShadow$" + Integer.toHexString(System.identityHashCode(proxy));
        };
    }
}
