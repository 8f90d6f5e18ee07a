/*
 * The game as the tests shape it: a NameResolver that puts the game's names onto the tests' own
 * classes, and a Host of a release on the real Instrumentation Byte Buddy's agent attaches. A
 * class goes to the name given for it, else to the holder's nested class of its simple name
 * ("com/mojang/blaze3d/vertex/PoseStack$Pose" to Holder$PoseStack$Pose), else, if it is the
 * game's, to Object (but its members stay unresolved); other classes keep their names. A member
 * keeps its name; a field's descriptor is that of the field the shaped class declares or
 * inherits. events are session events that do nothing, which hooks only pass to their observers.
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

public final class ShapedGame implements NameResolver {
    private static final Pattern TYPE = Pattern.compile("L([^;]+);");
    private final Map<String, String> names;
    private final Class<?> holder;

    /** names maps game names to the tests' internal names; holder, if not null, holds shaped classes. */
    public ShapedGame(Map<String, String> names, Class<?> holder) {
        this.names = names;
        this.holder = holder;
    }

    /** A host of release whose client class, and so game class loader, is client's. */
    public static Host host(String release, Class<?> client) {
        Instrumentation instrumentation = ByteBuddyAgent.install();
        return new Host() {
            @Override public String releaseId() { return release; }
            @Override public String loader() { return "vanilla"; }
            public static SessionEvents events() {
        return (SessionEvents) Proxy.newProxyInstance(SessionEvents.class.getClassLoader(), new Class<?>[] {SessionEvents.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "equals" -> proxy == args[0];
                    case "hashCode" -> 0;
                    default -> null;
                });
    }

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
        if (shaped != null) return shaped;
        return symbol.startsWith("net/minecraft/") || symbol.startsWith("com/mojang/") ? "java/lang/Object" : symbol;
    }

    /** An unshaped class's members stay where the game has them, so they do not resolve here. */
    @Override public String owner(String symbol) {
        String type = symbol.substring(0, symbol.indexOf('#')), shaped = shaped(type);
        return shaped != null ? shaped : type;
    }

    private String shaped(String symbol) {
        String mapped = names.get(symbol);
        if (mapped != null || holder == null) return mapped;
        try {
            String nested = holder.getName() + "$" + symbol.substring(symbol.lastIndexOf('/') + 1);
            return Class.forName(nested, false, holder.getClassLoader()).getName().replace('.', '/');
        } catch (ClassNotFoundException absent) {
            return null;
        }
    }

    @Override public String memberName(String symbol) {
        int end = symbol.indexOf('(');
        return symbol.substring(symbol.indexOf('#') + 1, end < 0 ? symbol.length() : end);
    }

    @Override public String descriptor(String symbol) {
        if (symbol.indexOf('(') < 0) return field(symbol).getType().descriptorString();
        Matcher matcher = TYPE.matcher(symbol.substring(symbol.indexOf('(')));
        StringBuilder mapped = new StringBuilder();
        while (matcher.find())
            matcher.appendReplacement(mapped, Matcher.quoteReplacement("L" + className(matcher.group(1)) + ";"));
        return matcher.appendTail(mapped).toString();
    }

    private Field field(String symbol) {
        try {
            for (Class<?> type = Class.forName(owner(symbol).replace('/', '.'), false, ShapedGame.class.getClassLoader());
                    type != null; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) if (field.getName().equals(memberName(symbol))) return field;
            }
        } catch (ClassNotFoundException absent) {
            // reported below
        }
        throw new IllegalArgumentException("No shaped field " + symbol);
    }
}
