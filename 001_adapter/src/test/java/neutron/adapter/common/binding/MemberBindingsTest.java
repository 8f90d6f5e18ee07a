/*
 * Binds plain JDK members through MemberBindings over the mojmap resolver, whose names map to
 * themselves: a getter, a setter, a static method, a static field and a constructor work, and a
 * missing class, field, method or descriptor class gives UnresolvedSymbolException.
 */
package neutron.adapter.common.binding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;

import org.junit.jupiter.api.Test;

import neutron.adapter.symbols.MojmapNames;
import neutron.spi.UnresolvedSymbolException;

class MemberBindingsTest {
    private final MojmapNames names = new MojmapNames(getClass().getClassLoader());
    private final MemberBindings bindings =
            new MemberBindings("test", getClass().getClassLoader(), names);

    @Test
    void boundMembersWork() {
        Point point = (Point) MemberBindings.call(
                bindings.bind("java/awt/Point#<init>(II)V", MemberBindings.Kind.CONSTRUCTOR), 3, 4);
        assertEquals(new Point(3, 4), point);
        // The field symbol carries no descriptor; the resolver reads it off the class.
        assertEquals("I", names.descriptor("java/awt/Point#x"));
        MemberBindings.call(bindings.bind("java/awt/Point#x", MemberBindings.Kind.SET), point, 7);
        assertEquals(7, MemberBindings.call(bindings.bind("java/awt/Point#x", MemberBindings.Kind.GET), point));
        assertEquals(7.0, MemberBindings.call(
                bindings.bind("java/awt/Point#getX()D", MemberBindings.Kind.VIRTUAL), point));
        assertEquals(42, MemberBindings.call(bindings.bind(
                "java/lang/Integer#parseInt(Ljava/lang/String;)I", MemberBindings.Kind.STATIC), "42"));
        assertEquals(Integer.MAX_VALUE, MemberBindings.call(
                bindings.bind("java/lang/Integer#MAX_VALUE", MemberBindings.Kind.GET_STATIC)));
        assertSame(Point.class, bindings.type("java/awt/Point"));
    }

    @Test
    void missingMembersAreUnresolved() {
        assertThrows(UnresolvedSymbolException.class, () -> bindings.type("java/awt/Nowhere"));
        assertThrows(UnresolvedSymbolException.class,
                () -> bindings.bind("java/awt/Nowhere#x", MemberBindings.Kind.GET));
        assertThrows(UnresolvedSymbolException.class,
                () -> bindings.bind("java/awt/Point#z", MemberBindings.Kind.GET));
        assertThrows(UnresolvedSymbolException.class,
                () -> bindings.bind("java/awt/Point#lift()V", MemberBindings.Kind.VIRTUAL));
        assertThrows(UnresolvedSymbolException.class, () -> bindings.bind(
                "java/awt/Point#setLocation(Lnet/minecraft/Missing;)V", MemberBindings.Kind.VIRTUAL));
        // Present, but not of the kind asked for.
        assertThrows(UnresolvedSymbolException.class, () -> bindings.bind(
                "java/lang/Integer#parseInt(Ljava/lang/String;)I", MemberBindings.Kind.VIRTUAL));
        assertTrue(names.has("java/awt/Point#getX()D"));
        assertFalse(names.has("java/awt/Point#z"));
    }
}
