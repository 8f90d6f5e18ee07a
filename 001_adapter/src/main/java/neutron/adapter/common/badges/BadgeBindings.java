/*
 * Resolves the game members the badge classes use, by symbol, on the game's class loader. Each
 * lookup names what the handle is: method binds an instance method, factory a static one,
 * constructor a constructor, field and staticField field reads. A member the game does not hold
 * throws UnresolvedSymbolException. ref writes a class's internal name as a descriptor, and call
 * invokes a handle letting only unchecked failures out.
 */
package neutron.adapter.common.badges;

import java.lang.invoke.MethodHandle;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.NameResolver;

/** Game members for the badge classes, bound through MemberBindings. */
final class BadgeBindings {
	private final MemberBindings members;

	BadgeBindings(String release, NameResolver names, ClassLoader loader) {
		members = new MemberBindings(release, loader, names);
	}

	/** The descriptor of a class: "a/B" gives "La/B;". */
	static String ref(String internalName) { return "L" + internalName + ";"; }

	/** Invokes the handle with the arguments and returns its result, null for void. */
	static Object call(MethodHandle handle, Object... arguments) { return MemberBindings.call(handle, arguments); }

	Class<?> type(String symbol) { return members.type(symbol); }
	MethodHandle method(String symbol) { return members.bind(symbol, MemberBindings.Kind.VIRTUAL); }
	MethodHandle factory(String symbol) { return members.bind(symbol, MemberBindings.Kind.STATIC); }
	MethodHandle constructor(String symbol) { return members.bind(symbol, MemberBindings.Kind.CONSTRUCTOR); }
	MethodHandle field(String symbol) { return members.bind(symbol, MemberBindings.Kind.GET); }
	MethodHandle staticField(String symbol) { return members.bind(symbol, MemberBindings.Kind.GET_STATIC); }
}
