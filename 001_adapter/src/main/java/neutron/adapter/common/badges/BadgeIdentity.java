/*
 * Decides whether a player entity or tab-list row may carry a badge, working only through method
 * handles that the constructor resolves once, with some member names chosen by the release string.
 * visible() first checks that the local player is consistent (localId), that the HUD is shown and
 * that the viewer is not spectating. It then requires a visible, non-spectating player in the same
 * level whose entity UUID, profile, tab row and username all agree. Finally, the name as formatted
 * by the player's team must read exactly like both the entity's display name and the name passed
 * in. readable() flattens chat components to plain text for these comparisons, and every query
 * reads live client state.
 */
package neutron.adapter.common.badges;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Pattern;

import neutron.spi.port.HypixelTabStats;

/** Resolves the invoking client's personally observable, unambiguously rendered identity. */
final class BadgeIdentity {
	private static final String E = "net/minecraft/world/entity/Entity", PLAYER = "net/minecraft/world/entity/player/Player";
	private static final String NET = "net/minecraft/client/multiplayer/", INFO = NET + "PlayerInfo", LEVEL = "net/minecraft/world/level/", SCORES = "net/minecraft/world/scores/";
	private static final String PROFILE = "Lcom/mojang/authlib/GameProfile;", UUID_TYPE = "Ljava/util/UUID;";
	/**
	 * Placeholder formatted through the player's team so the prefix and suffix can be split around
	 * it; it must occur exactly once in the result.
	 */
	private static final String NAME_SLOT = "{player}";
	/**
	 * Usernames of 1 to 16 letters, digits or underscores; any other profile name makes visible()
	 * return null.
	 */
	private static final Pattern USER = Pattern.compile("[A-Za-z0-9_]{1,16}");
	/**
	 * Formatting codes that readable() strips: § followed by a hex digit or one of l to o or r, in
	 * either case; any other § left over makes the text unreadable.
	 */
	private static final Pattern READABLE_FORMAT = Pattern.compile("(?i)§[0-9a-fl-or]");
	private final Object client, spectator, plainFont, emptyStyle;
	private final Class<?> playerType, visitorType;
	private final MethodHandle local, world, connection, entityWorld, playerById, rowById, rowProfile, gameMode;
	private final MethodHandle account, accountId, profile, uuid, profileId, profileName, team, canonical;
	private final MethodHandle display, literal, invisible, invisibleTo, spectating, firstHud, secondHud, hidden;
	private final MethodHandle visit, font, obfuscated;

	/**
	 * Every handle is resolved eagerly, so a missing member makes construction throw rather than a
	 * later query.
	 */
	BadgeIdentity(String release, BadgeBindings bindings, Object client) throws ReflectiveOperationException {
		this.client = client;
		playerType = bindings.type(PLAYER);
		local = bindings.field("net/minecraft/client/Minecraft#player");
		var user = "net/minecraft/client/User";
		account = bindings.method("net/minecraft/client/Minecraft#getUser()" + BadgeBindings.ref(user));
		accountId = bindings.method(user + "#getProfileId()" + UUID_TYPE);
		world = bindings.field("net/minecraft/client/Minecraft#level");
		connection = bindings.method("net/minecraft/client/Minecraft#getConnection()" + BadgeBindings.ref(NET + "ClientPacketListener"));
		rowById = bindings.method(NET + "ClientPacketListener#getPlayerInfo(" + UUID_TYPE + ")" + BadgeBindings.ref(INFO));
		playerById = bindings.method(LEVEL + "EntityGetter#getPlayerByUUID(" + UUID_TYPE + ")" + BadgeBindings.ref(PLAYER));
		entityWorld = bindings.method(E + "#level()" + BadgeBindings.ref(LEVEL + "Level"));
		var mode = "net/minecraft/world/level/GameType";
		gameMode = bindings.method(INFO + "#getGameMode()" + BadgeBindings.ref(mode));
		spectator = BadgeBindings.call(bindings.staticField(mode + "#SPECTATOR"));
		rowProfile = bindings.method(INFO + "#getProfile()" + PROFILE);
		profile = bindings.method(PLAYER + "#getGameProfile()" + PROFILE);
		// Selects getter-style profile accessors for these releases and accessor-style ones
		// otherwise; the same flag picks the font key type at the Style font lookup.
		boolean old = release.equals("1.20.1") || release.equals("1.21.4");
		var auth = profile.type().returnType();
		var lookup = MethodHandles.publicLookup();
		// The profile accessors are found by public reflection on the return type of
		// getGameProfile, not through bindings.
		profileId = lookup.unreflect(auth.getMethod(old ? "getId" : "id"));
		profileName = lookup.unreflect(auth.getMethod(old ? "getName" : "name"));
		uuid = bindings.method(E + "#getUUID()" + UUID_TYPE);
		spectating = bindings.method(E + "#isSpectator()Z");
		invisible = bindings.method(E + "#isInvisible()Z");
		invisibleTo = bindings.method(E + "#isInvisibleTo(" + BadgeBindings.ref(PLAYER) + ")Z");
		// On these releases the hidden flag is reached via gui, then hud, then isHidden();
		// otherwise it is the options field hideGui, and a null secondHud tells visible() to take
		// the one-step path.
		if (release.equals("26.2") || release.equals("26.3") || release.equals("26.4")) {
			firstHud = bindings.field("net/minecraft/client/Minecraft#gui");
			secondHud = bindings.field("net/minecraft/client/gui/Gui#hud");
			hidden = bindings.method("net/minecraft/client/gui/Hud#isHidden()Z");
		} else {
			firstHud = bindings.field("net/minecraft/client/Minecraft#options");
			secondHud = null;
			hidden = bindings.field("net/minecraft/client/Options#hideGui");
		}
		team = bindings.method(E + "#getTeam()" + BadgeBindings.ref(SCORES + (release.equals("1.20.1") ? "Team" : "PlayerTeam")));
		canonical = bindings.factory(SCORES + "PlayerTeam#formatNameForTeam(" + BadgeBindings.ref(SCORES + "Team") + BadgeBindings.ref("net/minecraft/network/chat/Component") + ")" + BadgeBindings.ref("net/minecraft/network/chat/MutableComponent"));
		display = bindings.method(E + "#getDisplayName()" + BadgeBindings.ref("net/minecraft/network/chat/Component"));
		literal = bindings.factory("net/minecraft/network/chat/Component#literal(Ljava/lang/String;)" + BadgeBindings.ref("net/minecraft/network/chat/MutableComponent"));
		var visitor = "net/minecraft/network/chat/FormattedText$StyledContentConsumer";
		visitorType = bindings.type(visitor);
		visit = bindings.method("net/minecraft/network/chat/Component" + (release.equals("26.4") ? "#visitUnbounded(" : "#visit(") + BadgeBindings.ref(visitor) + BadgeBindings.ref("net/minecraft/network/chat/Style") + ")Ljava/util/Optional;");
		emptyStyle = BadgeBindings.call(bindings.staticField("net/minecraft/network/chat/Style#EMPTY"));
		font = bindings.method("net/minecraft/network/chat/Style#getFont()" + BadgeBindings.ref(old ? "net/minecraft/resources/ResourceLocation" : "net/minecraft/network/chat/FontDescription"));
		// The font of the empty style counts as the plain font; readable() rejects any run whose
		// font differs from it.
		plainFont = BadgeBindings.call(font, emptyStyle);
		obfuscated = bindings.method("net/minecraft/network/chat/Style#isObfuscated()Z");
	}

	Object world() { return BadgeBindings.call(world, client); }
	Object connection() { return BadgeBindings.call(connection, client); }
	UUID localId() {
		return localId(BadgeBindings.call(local, client), world(), connection());
	}

	/**
	 * Returns the local player's UUID only if the player is in the client's current level, its
	 * entity UUID equals both its profile id and the logged-in account's profile id, and a level
	 * lookup by that UUID yields this same object; any null or mismatch gives null.
	 */
	private UUID localId(Object player, Object level, Object net) {
		if (player == null || level == null || net == null || BadgeBindings.call(entityWorld, player) != level) return null;
		UUID id = (UUID) BadgeBindings.call(uuid, player);
		var identity = BadgeBindings.call(profile, player);
		var user = BadgeBindings.call(account, client);
		return id != null && identity != null && user != null && id.equals(BadgeBindings.call(profileId, identity)) && id.equals(BadgeBindings.call(accountId, user)) && BadgeBindings.call(playerById, level, id) == player ? id : null;
	}

	/**
	 * Only extracts an id: a player entity's UUID, or a tab row's profile id. No visibility check
	 * is made here.
	 */
	UUID tierSubject(boolean tab, Object subject) {
		if (subject == null) return null;
		if (!tab) return playerType.isInstance(subject) ? (UUID) BadgeBindings.call(uuid, subject) : null;
		var profile = BadgeBindings.call(rowProfile, subject);
		return profile == null ? null : (UUID) BadgeBindings.call(profileId, profile);
	}
	/**
	 * The local player is compared by identity and never yields a result.
	 */
	UUID visibleRemotePlayer(Object actor) { return actor == BadgeBindings.call(local, client) ? null : visiblePlayer(actor); }
	UUID visiblePlayer(Object actor) { return playerType.isInstance(actor) ? visible(false, actor, BadgeBindings.call(display, actor)) : null; }

	/**
	 * With tab true, subject is a tab row and name its shown name; otherwise subject is an entity
	 * and name its display name. Any failed check returns null.
	 */
	UUID visible(boolean tab, Object subject, Object name) {
		var level = world();
		var net = connection();
		var viewer = BadgeBindings.call(local, client);
		if (name == null || subject == null || localId(viewer, level, net) == null) return null;
		var hud = BadgeBindings.call(firstHud, client);
		if ((boolean) BadgeBindings.call(hidden, secondHud == null ? hud : BadgeBindings.call(secondHud, hud)) || (boolean) BadgeBindings.call(spectating, viewer)) return null;
		var player = subject;
		if (tab) {
			var rowIdentity = BadgeBindings.call(rowProfile, subject);
			if (rowIdentity == null) return null;
			var rowId = BadgeBindings.call(profileId, rowIdentity);
			if (rowId == null) return null;
			// The row's id is resolved to the entity with that UUID in the current level; a null
			// result fails the player type check below.
			player = BadgeBindings.call(playerById, level, rowId);
		}
		if (!playerType.isInstance(player) || BadgeBindings.call(entityWorld, player) != level || (boolean) BadgeBindings.call(spectating, player) || (boolean) BadgeBindings.call(invisible, player) || (boolean) BadgeBindings.call(invisibleTo, player, viewer)) return null;
		var id = (UUID) BadgeBindings.call(uuid, player);
		var identity = BadgeBindings.call(profile, player);
		if (id == null || identity == null || !id.equals(BadgeBindings.call(profileId, identity)) || player != BadgeBindings.call(playerById, level, id)) return null;
		var row = BadgeBindings.call(rowById, net, id);
		// For tab input, the connection's row for the resolved id must be the very row passed in,
		// so a stale or foreign row is rejected.
		if (row == null || (tab && row != subject)) return null;
		var listed = BadgeBindings.call(rowProfile, row);
		if (listed == null || !id.equals(BadgeBindings.call(profileId, listed))) return null;
		var mode = BadgeBindings.call(gameMode, row);
		var user = (String) BadgeBindings.call(profileName, identity);
		// Spectator mode is compared by identity with the constant captured at construction, and
		// the entity's profile name must equal the listed name.
		if (mode == null || mode == spectator || user == null || !user.equals(BadgeBindings.call(profileName, listed)) || !USER.matcher(user).matches()) return null;
		// Example: a team prefix "[A] " gives the pattern "[A] {player}"; for user Steve the
		// expected text is "[A] Steve", and both the entity's display name and name must read
		// exactly that.
		var pattern = readable(BadgeBindings.call(canonical, BadgeBindings.call(team, player), BadgeBindings.call(literal, NAME_SLOT)));
		if (pattern == null) return null;
		int slot = pattern.indexOf(NAME_SLOT);
		// Rejects a missing placeholder, or one repeated by team text, since the split would be
		// ambiguous.
		if (slot < 0 || slot != pattern.lastIndexOf(NAME_SLOT)) return null;
		var expected = pattern.substring(0, slot) + user + pattern.substring(slot + NAME_SLOT.length());
		return expected.equals(readable(BadgeBindings.call(display, player))) && expected.equals(readable(name)) ? id : null;
	}

	/**
	 * Passes the row's profile id and name plus the readable shown name to the decoration; returns
	 * an empty string when the row, its profile or a readable name is missing.
	 */
	String statsSuffix(HypixelTabStats.Decoration decoration, Object row, Object name, boolean visible) {
		if (row == null) return "";
		var profile = BadgeBindings.call(rowProfile, row);
		if (profile == null) return "";
		var displayed = readable(name);
		return displayed == null ? "" : decoration.suffix((UUID) BadgeBindings.call(profileId, profile), (String) BadgeBindings.call(profileName, profile), displayed, visible);
	}

	private String readable(Object component) {
		if (component == null) return null;
		var text = new StringBuilder();
		var visitor = Proxy.newProxyInstance(visitorType.getClassLoader(), new Class<?>[] { visitorType }, (proxy, method, args) -> {
			// Default methods of the visitor interface run their own code; only the abstract
			// callback, taking style then text, is handled here.
			if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args);
			String run = (String) args[1];
			if ((boolean) BadgeBindings.call(obfuscated, args[0]) || !Objects.equals(plainFont, BadgeBindings.call(font, args[0])) || run.endsWith("§") || run.length() > 1024 - text.length()) return Optional.of(true);
			text.append(run);
			return Optional.empty();
		});
		if (((Optional<?>) BadgeBindings.call(visit, component, visitor, emptyStyle)).isPresent()) return null;
		var rendered = text.toString();
		// Text with no § is returned as is; otherwise known codes are stripped, and any § that
		// remains makes the result null.
		if (rendered.indexOf('§') < 0) return rendered;
		var plain = READABLE_FORMAT.matcher(rendered).replaceAll("");
		return plain.indexOf('§') < 0 ? plain : null;
	}
}
