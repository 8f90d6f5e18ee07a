/*
 * Reads a role-to-symbol table from an inventory stream, applies rewrites for one release, and
 * resolves roles into classes, member names and method handles through MemberBindings and
 * NameResolver. NativeSkinLayers asks has before resolving an optional role.
 */
package neutron.adapter.common.skins;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandle;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.NameResolver;

final class SkinSymbols {
    /**
     * Role names map to raw symbols; a duplicated role keeps its last symbol.
     */
    private final Map<String, String> roles = new HashMap<>();
    private final MemberBindings bindings;
    private final NameResolver names;

    SkinSymbols(Host host, NameResolver names, InputStream inventory) throws IOException {
        this.names = names;
        bindings = new MemberBindings(host, names);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
            Objects.requireNonNull(inventory), StandardCharsets.UTF_8))) {
            // Lines come in pairs: "# role", then the symbol. Any other role line raises
            // IOException. A role line at the end of the stream with no symbol after it fails in
            // requireNonNull.
            for (String role; (role = reader.readLine()) != null; ) {
                if (!role.startsWith("# ")) throw new IOException("Missing skin symbol role");
                roles.put(role.substring(2), Objects.requireNonNull(reader.readLine()));
            }
        }
        // For release "26.4" the hand method is renamed to submitHand and the texture type is
        // swapped. The dynamic role is removed, so NativeSkinLayers reads masks through files or
        // resources.
        if (host.releaseId().equals("26.4")) {
            roles.computeIfPresent("renderHand", (role, symbol) -> symbol.replace("#renderHand(", "#submitHand("));
            roles.computeIfPresent("texture", (role, symbol) -> symbol.replace("/AbstractTexture;", "/TextureHandle;"));
            roles.remove("dynamic");
        }
    }

    /**
     * Reflects the table after rewrites; the other lookups pass null onward for a missing role.
     */
    boolean has(String role) { return roles.containsKey(role); }

    String className(String role) { return names.className(roles.get(role)); }

    Class<?> type(String role) { return bindings.type(roles.get(role)); }

    String owner(String role) { return names.owner(roles.get(role)); }

    String name(String role) { return names.memberName(roles.get(role)); }

    String desc(String role) { return names.descriptor(roles.get(role)); }

    /**
     * Binds a field getter; method binds an instance method and factory a static one.
     */
    MethodHandle get(String role) {
        return bindings.bind(roles.get(role), MemberBindings.Kind.GET);
    }

    MethodHandle method(String role) {
        return bindings.bind(roles.get(role), MemberBindings.Kind.VIRTUAL);
    }

    MethodHandle factory(String role) {
        return bindings.bind(roles.get(role), MemberBindings.Kind.STATIC);
    }

    /**
     * True only when both the resolved member name and the descriptor equal the given ones.
     */
    boolean matches(String role, String name, String desc) {
        return name(role).equals(name) && desc(role).equals(desc);
    }
}
