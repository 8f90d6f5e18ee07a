/*
 * The names of the 1.8.9 client's classes and members at run time. The core writes every game
 * symbol with its MCP name (owner/name(descriptor), internal names); a game runs with MCP names
 * (development and stand-in builds), with SRG names (Forge: MCP class names, func_/field_ member
 * names) or with Mojang's obfuscated names (vanilla). detect tells them apart by the main class,
 * and the table legacy189-names.tsv, shipped beside this class, translates the MCP names it lists.
 * A symbol the table has no name for in the running namespace throws UnresolvedSymbolException,
 * as does a class or member the game lacks.
 */
package neutron.core.mapping;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import neutron.spi.UnresolvedSymbolException;

/** MCP names translated into the names of the running 1.8.9 client. */
public final class Mappings {
    private static final String RELEASE = "1.8.9";
    private static final Pattern OBJECT = Pattern.compile("L([^;]+);");
    /** Columns: 0 = MCP, 1 = SRG, 2 = obfuscated. */
    private static final Map<String, String[]> CLASSES = new HashMap<>();
    private static final Map<String, String[]> MEMBERS = new HashMap<>();
    private static final Map<String, String[]> BY_NAME = new HashMap<>();

    static {
        try (InputStream in = Mappings.class.getResourceAsStream("legacy189-names.tsv");
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                String[] c = line.split("\t");
                switch (c[0]) {
                    case "C" -> CLASSES.put(c[1], new String[] {c[1], c[1], c[2]});
                    case "M" -> {
                        String[] names = {c[2], c[4], c[5]};
                        MEMBERS.put(c[1] + "#" + c[2] + c[3], names);
                        BY_NAME.putIfAbsent(c[2] + c[3], names);
                    }
                    default -> MEMBERS.put(c[1] + "#" + c[2], new String[] {c[2], c[3], c[4]});
                }
            }
        } catch (IOException | NullPointerException missing) {
            throw new ExceptionInInitializerError("legacy189-names.tsv is missing: " + missing);
        }
    }

    /** Which names the running client uses. */
    public enum Namespace { MCP, SRG, OBFUSCATED }

    private final Namespace namespace;

    private Mappings(Namespace namespace) {
        this.namespace = namespace;
    }

    /** The namespace of the client whose main class is mcClass. */
    public static Mappings detect(Class<?> mcClass) {
        if (mcClass.getName().equals(CLASSES.get("net/minecraft/client/Minecraft")[2])) {
            return new Mappings(Namespace.OBFUSCATED);
        }
        for (Method method : mcClass.getDeclaredMethods()) {
            if (method.getName().equals("runTick")) {
                return new Mappings(Namespace.MCP);
            }
            if (method.getName().equals(MEMBERS.get("net/minecraft/client/Minecraft#runTick()V")[1])) {
                return new Mappings(Namespace.SRG);
            }
        }
        throw new UnresolvedSymbolException("net/minecraft/client/Minecraft#runTick()V", RELEASE,
                mcClass.getName());
    }

    public Namespace namespace() {
        return namespace;
    }

    @Override
    public String toString() {
        return namespace.name().toLowerCase(java.util.Locale.ROOT);
    }

    /** The runtime internal name of an MCP class (array and JDK names pass through). */
    public String className(String mcp) {
        if (namespace != Namespace.OBFUSCATED || !mcp.startsWith("net/minecraft/")) {
            return mcp;
        }
        String[] names = CLASSES.get(mcp);
        if (names == null || names[2].equals("-")) {
            throw new UnresolvedSymbolException(mcp, RELEASE, toString());
        }
        return names[2];
    }

    /** A descriptor with every game class translated. */
    public String descriptor(String mcp) {
        Matcher m = OBJECT.matcher(mcp);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(out, Matcher.quoteReplacement("L" + className(m.group(1)) + ";"));
        }
        return m.appendTail(out).toString();
    }

    /**
     * The runtime name of a method, given by MCP owner, name and descriptor. A method the table
     * lists only for another owner takes that owner's name, as an override keeps its name.
     */
    public String method(String owner, String name, String desc) {
        return member(owner + "#" + name + desc, name, owner, BY_NAME.get(name + desc));
    }

    /** The runtime name of a field, given by its declaring MCP owner and name. */
    public String field(String owner, String name) {
        return member(owner + "#" + name, name, owner, null);
    }

    private String member(String key, String mcp, String owner, String[] fallback) {
        if (namespace == Namespace.MCP || !owner.startsWith("net/minecraft/")) {
            return mcp;
        }
        String[] names = MEMBERS.getOrDefault(key, fallback);
        String name = names == null ? "-" : names[namespace.ordinal()];
        if (name.equals("-")) {
            throw new UnresolvedSymbolException(key, RELEASE, toString());
        }
        return name;
    }

    /** The game's class for an MCP name, from loader. */
    public Class<?> type(String mcp, ClassLoader loader) {
        try {
            return Class.forName(className(mcp).replace('/', '.'), false, loader);
        } catch (ClassNotFoundException | LinkageError missing) {
            throw new UnresolvedSymbolException(mcp, RELEASE, toString());
        }
    }

    /** A field of owner or its superclasses, made accessible. */
    public Field field(Class<?> type, String owner, String name) {
        String runtime = field(owner, name);
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(runtime)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new UnresolvedSymbolException(owner + "#" + name, RELEASE, toString());
    }

    /** A method of owner or its superclasses with the MCP descriptor, made accessible. */
    public Method method(Class<?> type, String owner, String name, String desc) {
        String runtime = method(owner, name, desc);
        String params = descriptor(desc.substring(0, desc.indexOf(')') + 1));
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(runtime)
                        && parameters(method).equals(params)) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        throw new UnresolvedSymbolException(owner + "#" + name + desc, RELEASE, toString());
    }

    private static String parameters(Method method) {
        StringBuilder text = new StringBuilder("(");
        for (Class<?> p : method.getParameterTypes()) {
            text.append(p.descriptorString());
        }
        return text.append(')').toString();
    }

    /** Reads a field, turning reflective failures into unchecked ones. */
    public static Object get(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException denied) {
            throw new IllegalStateException(denied);
        }
    }

    /** Writes a field, turning reflective failures into unchecked ones. */
    public static void set(Field field, Object target, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException denied) {
            throw new IllegalStateException(denied);
        }
    }

    /** Calls a method, turning reflective failures into unchecked ones (an error is rethrown). */
    public static Object call(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException denied) {
            throw new IllegalStateException(denied);
        } catch (java.lang.reflect.InvocationTargetException failed) {
            Throwable cause = failed.getCause();
            if (cause instanceof RuntimeException r) {
                throw r;
            }
            if (cause instanceof Error e) {
                throw e;
            }
            throw new IllegalStateException(cause);
        }
    }

    /** The game classes the core names directly. */
    public enum GameClass {
        MINECRAFT("net/minecraft/client/Minecraft"),
        SCREEN("net/minecraft/client/gui/GuiScreen");

        public final String mcp;

        GameClass(String mcp) {
            this.mcp = mcp;
        }

        /** The class in loader under its runtime name. */
        public Class<?> resolve(Mappings mappings, ClassLoader loader) {
            return mappings.type(mcp, loader);
        }
    }

    /** The game members the core names directly. */
    public enum Member {
        RUN_TICK("net/minecraft/client/Minecraft", "runTick", "()V"),
        DRAW_SCREEN("net/minecraft/client/gui/GuiScreen", "drawScreen", "(IIF)V");

        public final String owner;
        public final String name;
        public final String desc;

        Member(String owner, String name, String desc) {
            this.owner = owner;
            this.name = name;
            this.desc = desc;
        }

        /** The member's runtime name. */
        public String in(Mappings mappings) {
            return mappings.method(owner, name, desc);
        }
    }
}
