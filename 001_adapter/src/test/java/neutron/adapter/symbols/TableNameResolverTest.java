/*
 * Loads a small symbol table from the test's resources, in which made-up game symbols name JDK
 * members, and binds those symbols through MemberBindings: the table maps classes, member names
 * and the classes inside descriptors, a member it lacks is unresolved, and a release without a
 * table gives IOException.
 */
package neutron.adapter.symbols;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Point;
import java.io.IOException;

import org.junit.jupiter.api.Test;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.NameResolver;
import neutron.spi.UnresolvedSymbolException;

class TableNameResolverTest {
    private final ClassLoader loader = getClass().getClassLoader();

    @Test
    void mapsSymbolsOntoTheGame() throws IOException {
        NameResolver table = TableNameResolver.load(loader, "test", "official");
        assertEquals("official", table.namespace());
        assertEquals("java/awt/Point", table.owner("net/minecraft/client/Spot#moveTo(Lnet/minecraft/client/Spot;)V"));
        assertEquals("setLocation", table.memberName("net/minecraft/client/Spot#moveTo(Lnet/minecraft/client/Spot;)V"));
        assertEquals("(Ljava/awt/Point;)V", table.descriptor("net/minecraft/client/Spot#moveTo(Lnet/minecraft/client/Spot;)V"));

        MemberBindings bindings = new MemberBindings("test", loader, table);
        assertEquals(5, MemberBindings.call(bindings.bind("net/minecraft/util/Mth#abs(I)I", MemberBindings.Kind.STATIC), -5));
        assertEquals(Math.PI, MemberBindings.call(bindings.bind("net/minecraft/util/Mth#PI", MemberBindings.Kind.GET_STATIC)));
        Object spot = MemberBindings.call(bindings.bind("net/minecraft/client/Spot#<init>(II)V", MemberBindings.Kind.CONSTRUCTOR), 1, 2);
        MemberBindings.call(bindings.bind("net/minecraft/client/Spot#moveTo(Lnet/minecraft/client/Spot;)V", MemberBindings.Kind.VIRTUAL),
                spot, new Point(8, 9));
        assertEquals(8, MemberBindings.call(bindings.bind("net/minecraft/client/Spot#px", MemberBindings.Kind.GET), spot));

        assertThrows(UnresolvedSymbolException.class, () -> table.memberName("net/minecraft/client/Spot#py"));
        assertThrows(UnresolvedSymbolException.class,
                () -> bindings.bind("net/minecraft/client/Spot#py", MemberBindings.Kind.GET));
    }

    @Test
    void missingTableIsAnIOException() {
        assertThrows(IOException.class, () -> TableNameResolver.load(loader, "test", "intermediary"));
    }
}
