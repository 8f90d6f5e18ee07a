/*
 * Decides what a name reads like once badges and suffixes are applied, on the two surfaces the
 * badge hooks reach: tab-list rows and name tags above heads. Choices answers the glyph for a
 * subject (or -1) and appends the tier and stats suffixes. A tab name gets its glyph inline in
 * front of the text. A name tag instead becomes a fresh copy that is remembered with its icon, and
 * the name tag draw then asks icon for that exact object and draws the icon beside the text.
 * Glyphs are shown only while the badge font is loaded: invalidate hides them when resources
 * start reloading and hands out a ticket, and applied shows them again for the latest ticket only.
 * clearWorld forgets the remembered name tags.
 */
package neutron.adapter.common.badges;

import java.util.LinkedHashMap;
import java.util.Map;

/** Badge glyphs and suffixes on tab rows and name tags. */
final class BadgePresentation {
	/** The badge kinds in atlas column order; the atlas holds one row per style. */
	private static final String[] BADGES = { "user", "plus", "staff" };
	/** Remembered name tags beyond this many drop the oldest. */
	private static final int MARKS = 512;

	/** What a subject's name gets. */
	interface Choices {
		/** The glyph for a tab row and its shown name, or -1. */
		int tab(Object row, Object name);

		/** The glyph for a player entity and its name, or -1. */
		int head(Object player, Object name);

		/** The name with its suffixes appended; visible tells whether a badge glyph goes with it. */
		Object decorate(boolean tab, Object player, Object name, boolean visible);
	}

	/** Identity key, so equal components stay separate marks. */
	private record Mark(Object text) {
		@Override public boolean equals(Object other) { return other instanceof Mark mark && mark.text == text; }
		@Override public int hashCode() { return System.identityHashCode(text); }
	}

	private final Choices choices;
	private final BadgeGlyphs glyphs;
	private final Map<Mark, Object> marks = new LinkedHashMap<>(64, 0.75F, true) {
		@Override protected boolean removeEldestEntry(Map.Entry<Mark, Object> eldest) { return size() > MARKS; }
	};
	private long ticket;
	/** Whether the font of the latest ticket has loaded; false until the first reload completes. */
	private boolean ready;

	BadgePresentation(Choices choices, BadgeGlyphs glyphs) {
		this.choices = choices;
		this.glyphs = glyphs;
	}

	/**
	 * The atlas index of a badge in a style: the column of the badge kind, in row 0 for "Classic"
	 * and row 1 for any other style; -1 for no badge or an unknown kind. "plus" in "Classic" is 1,
	 * in another style 4.
	 */
	static int glyph(String badge, String style) {
		if (badge == null) return -1;
		for (int i = 0; i < BADGES.length; i++) {
			if (BADGES[i].equals(badge)) return ("Classic".equals(style) ? 0 : BADGES.length) + i;
		}
		return -1;
	}

	/**
	 * The name a tab row shows. frame, when given, is shared by one tab draw: the measuring pass
	 * stores the result per row and the drawing pass takes it, so both see the same text.
	 */
	Object tab(Object row, Object name, Map<Object, Object> frame, boolean draw) {
		if (frame != null) {
			Object done = draw ? frame.remove(row) : frame.get(row);
			if (done != null) return done;
		}
		if (name == null) return null;
		int glyph = ready ? choices.tab(row, name) : -1;
		Object text = choices.decorate(true, row, name, glyph >= 0);
		if (glyph >= 0) text = glyphs.prefixed(glyph, text);
		if (frame != null && !draw) frame.put(row, text);
		return text;
	}

	/** The name tag text of a player that a later draw may find an icon for (1.20.1). */
	Object candidate(Object player, Object name) { return head(player, name); }

	/** The name tag text captured into an entity's render state. */
	Object mark(Object entity, Object name) { return head(entity, name); }

	private Object head(Object subject, Object name) {
		if (name == null) return null;
		int glyph = ready ? choices.head(subject, name) : -1;
		Object text = choices.decorate(false, subject, name, glyph >= 0);
		if (glyph < 0) return text;
		// A copy of our own keeps the mark off a component the game may draw elsewhere.
		if (text == name) text = glyphs.copy(name);
		marks.put(new Mark(text), glyphs.icon(glyph));
		return text;
	}

	/** The icon to draw beside exactly this text object, or null. */
	Object icon(Object text) { return text == null ? null : marks.get(new Mark(text)); }

	void clearWorld() { marks.clear(); }

	/** Hides glyphs until applied gets the returned ticket. */
	long invalidate() {
		ready = false;
		marks.clear();
		return ++ticket;
	}

	/** Shows glyphs again if no later invalidate came in between. */
	void applied(long ticket) {
		if (ticket == this.ticket) ready = true;
	}
}
