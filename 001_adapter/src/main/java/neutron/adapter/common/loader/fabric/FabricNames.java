/*
 * Resolves symbolic game names, either a class or owner#member with a descriptor, to the names
 * used by the running client. It combines a loaded symbol table with the mod loader's
 * MappingResolver and caches each result only after reflection proves the class or member exists.
 * The open methods select Quilt when its loader class is visible and otherwise Fabric. They then
 * confirm that the mapped Minecraft class is the very Class given as the client. The constructor
 * chooses which table namespace to load and whether runtime translation is skipped (direct).
 * resolve maps the owner, the member name and every class inside the descriptor, and verify then
 * checks the member on the loaded class.
 */
package neutron.adapter.common.loader.fabric;

import java.io.IOException;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import neutron.spi.NameResolver;
import neutron.spi.UnresolvedSymbolException;

/** Release-specific loader and symbol authorities sharing one verified game loader. */
@SuppressWarnings({"N", "ProhibitedExceptionCaught"})
public final class FabricNames implements NameResolver {

    // Matches each object type "Lname;" in a descriptor, with the internal name in group 1. The L
    // part inside an array type also matches.
    private static final Pattern OBJECT = Pattern.compile("L([^;]+);");

    // An IOException from load marks that table as missing; the constructor may then retry with
    // the official table.
    @FunctionalInterface public interface Tables { NameResolver load(String namespace) throws IOException; }

    private record Binding(String owner, String name, String descriptor) {}

    private final String release;
    private final String runtime;
    private final String namespace;
    private final ClassLoader game;
    private final NameResolver table;
    private final Object resolver;
    private final Method classes;
    private final Method fields;
    private final Method methods;
    private final boolean direct;
    // computeIfAbsent stores only successful bindings. A failed resolve throws, so nothing is
    // cached and the next lookup tries again.
    private final Map<String, Binding> verified = new ConcurrentHashMap<>();

    /** Loads symbol tables through the resources' table resolver, then opens as below. */
    public static FabricNames open(String release, Class<?> client, ClassLoader resources)
            throws ReflectiveOperationException, IOException {
        // Reaches the static TableNameResolver.load(ClassLoader, String, String) through the
        // resources loader by reflection.
        Class<?> reader = Class.forName(
                "neutron.adapter.symbols.TableNameResolver", false, resources);
        Method load = reader.getMethod("load",
                ClassLoader.class, String.class, String.class);
        return open(release, client, namespace -> {
            try {
                return (NameResolver) load.invoke(null, resources, release, namespace);
            } catch (InvocationTargetException failure) {
                Throwable cause = failure.getCause();
                if (cause instanceof IOException missing) throw missing;
                throw new IllegalStateException("Loading " + release + " " + namespace,
                        failure.getCause());
            } catch (IllegalAccessException inaccessible) {
                throw new IllegalStateException(inaccessible);
            }
        });
    }

    /** Selects Fabric or Quilt by what can see this client and proves it reaches the same build. */
    public static FabricNames open(String release, Class<?> client, Tables tables)
            throws ReflectiveOperationException, IOException {
        ClassLoader game = client.getClassLoader();
        Class<?> loader;
        try {
            // Quilt is checked first. If neither loader is present, the FabricLoader lookup below
            // throws ClassNotFoundException.
            loader = Class.forName("org.quiltmc.loader.api.QuiltLoader", false, game);
        } catch (ClassNotFoundException absent) {
            loader = null;
        }
        String api;
        Object instance;
        if (loader != null) {
            api = "org.quiltmc.loader.api.MappingResolver";
            // Quilt's getMappingResolver is invoked statically with a null receiver; Fabric's is
            // invoked on the getInstance() result.
            instance = null;
        } else {
            loader = Class.forName("net.fabricmc.loader.api.FabricLoader", false, game);
            api = "net.fabricmc.loader.api.MappingResolver";
            instance = loader.getMethod("getInstance").invoke(null);
        }
        FabricNames names = new FabricNames(release, game, tables,
                Class.forName(api, false, game), loader.getMethod("getMappingResolver").invoke(instance));
        // Mapping Minecraft through the chosen table and resolver must yield the client class
        // itself. Otherwise the table and runtime disagree, and this is rejected before any symbol
        // is used.
        String anchor = names.className("net/minecraft/client/Minecraft").replace('/', '.');
        if (Class.forName(anchor, false, game) != client) {
            throw new IOException("Loader mapped Minecraft to " + anchor + " for selected " + client);
        }
        return names;
    }

    FabricNames(String release, ClassLoader game, Tables tables, Class<?> api, Object resolver)
            throws ReflectiveOperationException, IOException {
        this.release = release;
        this.game = game;
        this.resolver = api.cast(resolver);
        runtime = (String) api.getMethod("getCurrentRuntimeNamespace").invoke(resolver);
        Collection<?> sources = (Collection<?>) api.getMethod("getNamespaces").invoke(resolver);
        String source;
        // On 26.x releases the table is always official and namespace reports "named". Translation
        // is skipped when the runtime is official, or when the runtime is named and the loader
        // offers no official namespace.
        if (Set.of("26.1", "26.1.1", "26.1.2", "26.2", "26.3", "26.4").contains(release)
                && Set.of("official", "named").contains(runtime)) {
            source = "official";
            direct = runtime.equals("official") || !sources.contains("official");
            namespace = "named";
        } else if (Set.of("1.20.1", "1.21.4", "1.21.11").contains(release)
                && Set.of("official", "intermediary", "named", "hashed").contains(runtime)
                && (sources.contains("intermediary") || sources.contains("official"))) {
            // Older releases prefer the intermediary table when the loader offers it, always
            // translate names, and report the runtime as their namespace.
            source = sources.contains("intermediary") ? "intermediary" : "official";
            direct = false;
            namespace = runtime;
        } else {
            // Any other combination is rejected, for example 1.20.1 with neither an intermediary
            // nor an official source.
            throw new IOException("Unsupported " + release + " mapping namespace "
                    + runtime + " with sources " + sources);
        }
        NameResolver selected;
        try {
            // If the intermediary table is missing but official is offered, official is loaded
            // instead. A second failure carries the first one as suppressed.
            selected = tables.load(source);
        } catch (IOException missing) {
            if (source.equals("intermediary") && sources.contains("official")) {
                source = "official";
                try {
                    selected = tables.load(source);
                } catch (IOException failed) {
                    failed.addSuppressed(missing);
                    throw failed;
                }
            } else throw missing;
        }
        // The loaded table must declare the namespace it was requested for.
        if (!source.equals(selected.namespace())) {
            throw new IOException("Expected symbol table for " + source);
        }
        table = selected;
        // The mapping methods take the source namespace and a dotted class name; the field and
        // method mappers also take the name and descriptor.
        classes = api.getMethod("mapClassName", String.class, String.class);
        fields = memberMapper(api, "mapFieldName");
        methods = memberMapper(api, "mapMethodName");
    }

    private static Method memberMapper(Class<?> api, String name)
            throws NoSuchMethodException {
        return api.getMethod(name, String.class, String.class, String.class,
                String.class);
    }

    @Override
    public String namespace() {
        return namespace;
    }

    /** The loader namespace observed in this client, before symbol-table selection. */
    public String runtimeNamespace() {
        return runtime;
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
        // Class lookups reject symbols containing '#', and member lookups require one. A mismatch,
        // or null, raises UnresolvedSymbolException with the release and runtime namespace.
        if (symbol == null || symbol.indexOf('#') >= 0 != member) {
            throw new UnresolvedSymbolException(symbol, release, runtime);
        }
        return binding(symbol);
    }

    private Binding binding(String symbol) {
        return verified.computeIfAbsent(symbol, this::resolve);
    }

    // The table uses slash-separated internal names and the resolver uses dotted binary names, so
    // the name is converted before the call and converted back afterwards.
    private String translateClass(String internal)
            throws ReflectiveOperationException {
        if (direct) {
            return internal;
        }
        String binary = (String) classes.invoke(
                resolver, table.namespace(), internal.replace('/', '.'));
        return binary.replace('.', '/');
    }

    private Binding resolve(String symbol) {
        try {
            boolean member = symbol.indexOf('#') >= 0;
            // The untranslated owner is kept because member mapping is keyed by the owner in the
            // table's namespace.
            String originalOwner = member ? table.owner(symbol) : table.className(symbol);
            String owner = translateClass(originalOwner);
            // Loads without initializing; a missing class becomes UnresolvedSymbolException
            // through the catch below.
            Class<?> type = Class.forName(owner.replace('/', '.'), false, game);
            if (!member) {
                return new Binding(owner, null, null);
            }
            String d = table.descriptor(symbol);
            boolean method = d.startsWith("(");
            String name = table.memberName(symbol);
            // Constructors keep "<init>". In direct mode the table's names are already the runtime
            // names.
            if (!direct && !name.equals("<init>")) {
                // The descriptor passed here is still in the table's namespace, matching the
                // source owner and name.
                name = (String) (method ? methods : fields).invoke(
                        resolver, table.namespace(), originalOwner.replace('/', '.'), name, d);
            }
            Matcher objects = OBJECT.matcher(d);
            StringBuilder translated = new StringBuilder();
            // Rewrites every object type in the descriptor with its translated owner.
            // quoteReplacement keeps any '$' in a nested class name literal rather than treating
            // it as a group reference.
            while (objects.find()) {
                objects.appendReplacement(translated, Matcher.quoteReplacement(
                        "L" + translateClass(objects.group(1)) + ";"));
            }
            d = objects.appendTail(translated).toString();
            verify(type, name, d);
            return new Binding(owner, name, d);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError cause) {
            UnresolvedSymbolException missing = new UnresolvedSymbolException(symbol, release, runtime);
            missing.initCause(cause);
            throw missing;
        }
    }

    private void verify(Class<?> type, String name, String d)
            throws ReflectiveOperationException {
        // A field must be declared on the type itself and match both the name and the exact
        // descriptor string.
        if (!d.startsWith("(")) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(name)
                        && field.getType().descriptorString().equals(d)) {
                    return;
                }
            }
            throw new NoSuchFieldException(name + " " + d);
        }
        // Descriptor classes are resolved through the game loader. A missing class surfaces as
        // TypeNotPresentException, which resolve catches as a RuntimeException.
        MethodType signature = MethodType.fromMethodDescriptorString(d, game);
        // getDeclaredConstructor throws NoSuchMethodException when no constructor has these
        // parameters.
        if (name.equals("<init>") && signature.returnType() == void.class) {
            type.getDeclaredConstructor(signature.parameterArray());
            return;
        }
        // Only methods declared on the type are searched, matching name, exact return type and
        // parameter types; inherited members are not found.
        for (Method m : type.getDeclaredMethods()) {
            if (m.getName().equals(name)
                    && m.getReturnType() == signature.returnType()
                    && Arrays.equals(m.getParameterTypes(), signature.parameterArray())) {
                return;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + d);
    }
}
