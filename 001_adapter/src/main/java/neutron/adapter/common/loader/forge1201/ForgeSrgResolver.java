/*
 * The resolver for Forge 1.20.1 in its "srg" namespace: the game's classes keep the names the files
 * write, while its fields and methods carry SRG names (f_…_, m_…_). Those come from the 1.20.1 "srg"
 * symbol table shipped with the adapter, which load reads through the resources' TableNameResolver,
 * reached by reflection as FabricNames reaches it. A symbol the table lacks gives
 * UnresolvedSymbolException, and a missing table IOException.
 */
package neutron.adapter.common.loader.forge1201;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import neutron.spi.NameResolver;

/** Forge 1.20.1's SRG member names. */
public final class ForgeSrgResolver {
    private static final String RELEASE = "1.20.1";
    private static final String NAMESPACE = "srg";

    private ForgeSrgResolver() {}

    /** The SRG resolver from the symbol table among the given loader's resources. */
    public static NameResolver load(ClassLoader resources)
            throws IOException, ReflectiveOperationException {
        Class<?> reader = Class.forName(
                "neutron.adapter.symbols.TableNameResolver", false, resources);
        NameResolver table;
        try {
            table = (NameResolver) reader.getMethod("load",
                    ClassLoader.class, String.class, String.class)
                    .invoke(null, resources, RELEASE, NAMESPACE);
        } catch (InvocationTargetException failure) {
            if (failure.getCause() instanceof IOException missing) throw missing;
            throw new IllegalStateException("Loading " + RELEASE + " " + NAMESPACE,
                    failure.getCause());
        }
        if (!NAMESPACE.equals(table.namespace())) {
            throw new IOException("Expected symbol table for " + NAMESPACE);
        }
        return table;
    }
}
