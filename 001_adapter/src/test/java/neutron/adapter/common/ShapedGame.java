/*
 * The game as the tests shape it: a NameResolver that puts the game's names onto the tests' own
 * classes, a Host of a release on the real Instrumentation Byte Buddy's agent attaches, and session
 * events that do nothing, which hooks only pass to their observers. A class goes to the name given
 * for it, else to the holder's nested class of its simple name ("a/b/PoseStack$Pose" to
 * Holder$PoseStack$Pose) or this class's (VertexConsumer, which counts vertices), else, if it is
 * the game's, to Object (its members then stay unresolved); other classes keep their names. A
 * field's descriptor is that of the shaped class's field.
 */
package neutron.adapter.common;

import java.lang.instrument.Instrumentation;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bytebuddy.agent.ByteBuddyAgent;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.SessionEvents;

public record ShapedGame(Map<String, String> names, Class<?> holder) implements NameResolver {
    private static final Pattern TYPE = Pattern.compile("L([^;]+);");

    public static class VertexConsumer {
        public int vertices;
        public VertexConsumer addVertex(Object pose, float x, float y, float z) { vertices++; return this; }
        public VertexConsumer setColor(int argb) { return this; }
        public VertexConsumer setUv(float u, float v) { return this; }
        public VertexConsumer setOverlay(int overlay) { return this; }
        public VertexConsumer setLight(int light) { return this; }
        public VertexConsumer setNormal(Object pose, float x, float y, float z) { return this; }
    }

    public static Host host(String release, Class<?> client) {
        Instrumentation instrumentation = ByteBuddyAgent.install();
        return new Host() {
            @Override public String releaseId() { return release; }
            @Override public String loader() { return "vanilla"; }
            @Override public String namespace() { return "test"; }
            @Override public Class<?> clientClass() { return client; }
            @Override public Instrumentation instrumentation() { return instrumentation; }
            @Override public void log(String message) { System.err.println(message); }
            @Override public void log(String message, Throwable failure) { System.err.println(message + ": " + failure); }
        };
    }

    public static SessionEvents events() {
        return (SessionEvents) Proxy.newProxyInstance(SessionEvents.class.getClassLoader(), new Class<?>[] {SessionEvents.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "equals" -> proxy == args[0];
                    case "hashCode" -> 0;
                    default -> null;
                });
    }

    @Override public String namespace() { return "test"; }
    @Override public boolean has(String symbol) { return true; }

    @Override public String className(String symbol) {
        String shaped = shaped(symbol);
        return shaped != null ? shaped : symbol.startsWith("net/minecraft/") || symbol.startsWith("com/mojang/") ? "java/lang/Object" : symbol;
    }

    @Override public String owner(String symbol) {
        String type = symbol.substring(0, symbol.indexOf('#')), shaped = shaped(type);
        return shaped != null ? shaped : type;
    }

    private String shaped(String symbol) {
        if (names.containsKey(symbol) || holder == null) return names.get(symbol);
        for (Class<?> shapes : new Class<?>[] {holder, ShapedGame.class}) {
            try {
                return Class.forName(shapes.getName() + "$" + symbol.substring(symbol.lastIndexOf('/') + 1)).getName().replace('.', '/');
            } catch (ClassNotFoundException absent) {
                // not shaped there
            }
        }
        return null;
    }

    @Override public String memberName(String symbol) {
        int end = symbol.indexOf('(');
        return symbol.substring(symbol.indexOf('#') + 1, end < 0 ? symbol.length() : end);
    }

    @Override public String descriptor(String symbol) {
        if (symbol.indexOf('(') < 0) return field(symbol).getType().descriptorString();
        Matcher matcher = TYPE.matcher(symbol.substring(symbol.indexOf('(')));
        StringBuilder mapped = new StringBuilder();
        while (matcher.find()) matcher.appendReplacement(mapped, Matcher.quoteReplacement("L" + className(matcher.group(1)) + ";"));
        return matcher.appendTail(mapped).toString();
    }

    private Field field(String symbol) {
        try {
            for (Class<?> type = Class.forName(owner(symbol).replace('/', '.')); type != null; type = type.getSuperclass())
                for (Field field : type.getDeclaredFields()) if (field.getName().equals(memberName(symbol))) return field;
        } catch (ClassNotFoundException absent) {
            // not shaped
        }
        throw new IllegalArgumentException("No shaped field " + symbol);
    }
}
