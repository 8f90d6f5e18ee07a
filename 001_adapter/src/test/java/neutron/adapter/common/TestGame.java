/*
 * A game of the test's own for the tests that bind members and install hooks: a host on the
 * instrumentation Byte Buddy's agent attaches, and a resolver that maps the game's class names
 * onto the test's classes, listed or, given a holder, found by their simple name among its nested
 * classes or this class's (a VertexConsumer that counts vertices). Game classes a test has no class
 * for map to Object, as the methods of the test's classes take them, and a field symbol's
 * descriptor is read off the mapped class.
 */
package neutron.adapter.common;

import java.lang.instrument.Instrumentation;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bytebuddy.agent.ByteBuddyAgent;
import neutron.spi.Host;
import neutron.spi.NameResolver;

public final class TestGame {
    private TestGame() {
    }

    /** A vanilla host of the release whose client class is client. */
    public static Host host(String release, Class<?> client) {
        Instrumentation instrumentation = ByteBuddyAgent.install();
        return new Host() {
            @Override public String releaseId() { return release; }
            @Override public String loader() { return "vanilla"; }
            @Override public String namespace() { return "test"; }
            @Override public Class<?> clientClass() { return client; }
            @Override public Instrumentation instrumentation() { return instrumentation; }
            @Override public void log(String message) { }
            @Override public void log(String message, Throwable failure) { throw new AssertionError(message, failure); }
        };
    }

    /** Counts the vertices written to it. */
    public static class VertexConsumer {
        public int vertices;
        public VertexConsumer addVertex(Object pose, float x, float y, float z) { vertices++; return this; }
        public VertexConsumer setColor(int argb) { return this; }
        public VertexConsumer setUv(float u, float v) { return this; }
        public VertexConsumer setOverlay(int overlay) { return this; }
        public VertexConsumer setLight(int light) { return this; }
        public VertexConsumer setNormal(Object pose, float x, float y, float z) { return this; }
    }

    /** As names(classes), and a game class not listed goes to holder's or this class's nested class of its simple name. */
    public static NameResolver names(Map<String, ?> classes, Class<?> holder) {
        return names(new HashMap<String, Object>(classes) {
            @Override public Object get(Object symbol) {
                Object listed = super.get(symbol);
                if (listed != null) return listed;
                String simple = ((String) symbol).substring(((String) symbol).lastIndexOf('/') + 1);
                for (Class<?> shapes : new Class<?>[] {holder, TestGame.class}) {
                    try {
                        return Class.forName(shapes.getName() + "$" + simple);
                    } catch (ClassNotFoundException absent) {
                        // not shaped there
                    }
                }
                return null;
            }
        });
    }

    /** Game class names (internal form) to the test's classes, or to internal names of classes not loaded yet. */
    public static NameResolver names(Map<String, ?> classes) {
        Pattern type = Pattern.compile("L([^;]+);");
        return new NameResolver() {
            @Override public String namespace() { return "test"; }
            @Override public boolean has(String symbol) { return true; }

            @Override
            public String className(String symbol) {
                Object mapped = classes.get(symbol);
                if (mapped instanceof Class<?> type) return type.getName().replace('.', '/');
                if (mapped != null) return (String) mapped;
                return symbol.startsWith("net/minecraft/") || symbol.startsWith("com/mojang/")
                        ? "java/lang/Object" : symbol;
            }

            @Override public String owner(String symbol) { return className(symbol.substring(0, symbol.indexOf('#'))); }

            @Override
            public String memberName(String symbol) {
                int end = symbol.indexOf('(');
                return symbol.substring(symbol.indexOf('#') + 1, end < 0 ? symbol.length() : end);
            }

            @Override
            public String descriptor(String symbol) {
                if (symbol.indexOf('(') < 0) {
                    try {
                        return Class.forName(owner(symbol).replace('/', '.')).getField(memberName(symbol))
                                .getType().descriptorString();
                    } catch (ReflectiveOperationException missing) {
                        throw new IllegalArgumentException(symbol, missing);
                    }
                }
                Matcher matcher = type.matcher(symbol.substring(symbol.indexOf('(')));
                StringBuilder mapped = new StringBuilder();
                while (matcher.find())
                    matcher.appendReplacement(mapped, Matcher.quoteReplacement("L" + className(matcher.group(1)) + ";"));
                return matcher.appendTail(mapped).toString();
            }
        };
    }
}
