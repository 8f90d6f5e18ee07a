/*
 * Stand-in of the Quilt loader's mapping resolver: the namespace the game runs in and the
 * namespaces it knows ("named" and "official" at first; a script or test sets others). The game's
 * names are the same in each (26.x is not obfuscated), so a name maps to itself.
 */
package org.quiltmc.loader.api;

import java.util.Collection;
import java.util.List;

/** Stand-in: the Quilt loader's mapping resolver. */
public final class MappingResolver {
    public volatile String runtime = "named";
    public volatile Collection<String> namespaces = List.of("named", "official");

    public String getCurrentRuntimeNamespace() {
        return runtime;
    }

    public Collection<String> getNamespaces() {
        return namespaces;
    }

    public String mapClassName(String namespace, String className) {
        return className;
    }

    public String mapFieldName(String namespace, String owner, String name, String descriptor) {
        return name;
    }

    public String mapMethodName(String namespace, String owner, String name, String descriptor) {
        return name;
    }
}
