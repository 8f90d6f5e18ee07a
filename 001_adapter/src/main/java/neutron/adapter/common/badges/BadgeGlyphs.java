/*
 * Builds the chat components badges are drawn with. A badge glyph is one private-use character
 * (U+E100 plus the glyph index) followed by the one-pixel spacer U+E106, both in the badge pack's
 * font "neutron:badges" that BadgePack stages, so an icon is ten pixels wide: the eight-pixel
 * bitmap, its one-pixel advance and the spacer. Every component built here is new, so the game's
 * own name components are never changed.
 */
package neutron.adapter.common.badges;

import java.lang.invoke.MethodHandle;

/** Badge icons and name suffixes as game components. */
final class BadgeGlyphs {
	private static final String CHAT = "net/minecraft/network/chat/";
	private static final String COMPONENT = CHAT + "Component", MUTABLE = CHAT + "MutableComponent", STYLE = CHAT + "Style";
	private final MethodHandle literal, empty, append, style;
	/** The empty style with the badge font, shared by every icon. */
	private final Object iconStyle;

	BadgeGlyphs(String release, BadgeBindings bindings, Object client) {
		literal = bindings.factory(COMPONENT + "#literal(Ljava/lang/String;)" + BadgeBindings.ref(MUTABLE));
		empty = bindings.factory(COMPONENT + "#empty()" + BadgeBindings.ref(MUTABLE));
		append = bindings.method(MUTABLE + "#append(" + BadgeBindings.ref(COMPONENT) + ")" + BadgeBindings.ref(MUTABLE));
		style = bindings.method(MUTABLE + "#setStyle(" + BadgeBindings.ref(STYLE) + ")" + BadgeBindings.ref(MUTABLE));
		// 1.20.1 and 1.21.4 name fonts by ResourceLocation (1.20.1 through its one-string
		// constructor); later releases wrap an Identifier in FontDescription.Resource.
		boolean first = release.equals("1.20.1"), old = first || release.equals("1.21.4");
		String location = "net/minecraft/resources/" + (old ? "ResourceLocation" : "Identifier");
		Object id = BadgeBindings.call(first ? bindings.constructor(location + "#<init>(Ljava/lang/String;)V")
				: bindings.factory(location + "#parse(Ljava/lang/String;)" + BadgeBindings.ref(location)), "neutron:badges");
		String fontType = old ? location : CHAT + "FontDescription";
		Object font = old ? id : BadgeBindings.call(bindings.constructor(CHAT + "FontDescription$Resource#<init>(" + BadgeBindings.ref(location) + ")V"), id);
		Object plain = BadgeBindings.call(bindings.staticField(STYLE + "#EMPTY"));
		iconStyle = BadgeBindings.call(bindings.method(STYLE + "#withFont(" + BadgeBindings.ref(fontType) + ")" + BadgeBindings.ref(STYLE)), plain, font);
	}

	/** The glyph alone: index 0 to 5 of the atlas, in the badge font. */
	Object icon(int glyph) {
		Object text = BadgeBindings.call(literal, (char) (0xE100 + glyph) + "\uE106");
		return BadgeBindings.call(style, text, iconStyle);
	}

	/** A new component reading icon then text. */
	Object prefixed(int glyph, Object text) { return BadgeBindings.call(append, BadgeBindings.call(append, BadgeBindings.call(empty), icon(glyph)), text); }

	/** A new component reading text then suffix; the suffix takes no style of the text's. */
	Object suffix(Object text, String suffix) { return BadgeBindings.call(append, copy(text), BadgeBindings.call(literal, suffix)); }

	/** A new component that reads exactly like text. */
	Object copy(Object text) { return BadgeBindings.call(append, BadgeBindings.call(empty), text); }
}
