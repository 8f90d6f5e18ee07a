/*
 * Builds a predicate that accepts a session service object only if it is the stock service class
 * joining through the constant URL. Newer releases check the exact class, the absence of a
 * configured environment other than production, and the join URL reported by the service's
 * discovery component. Older releases read the service's join URL field directly, and the oldest
 * also require debug logging to be off. Private fields are read through setAccessible reflection,
 * and invocation failures surface as ReflectiveOperationException from accepts.
 */
package neutron.adapter.common.badges;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Optional;

@FunctionalInterface interface BadgeServiceCheck {
	String MOJANG_JOIN = "https://sessionserver.mojang.com/session/minecraft/join";

	boolean accepts(Object service) throws ReflectiveOperationException;

	static BadgeServiceCheck vanilla(String release, ClassLoader loader) throws ReflectiveOperationException {
		if (release.equals("26.3") || release.equals("26.4")) {
			var vanilla = "com.mojang.authlib.services.";
			var service = loader.loadClass(vanilla + "MinecraftServicesSessionService");
			var discovery = accessible(service, "discoveryService");
			var kind = loader.loadClass(vanilla + "response.discovery.Service");
			var session = kind.getField("SESSION").get(null);
			var url = discovery.getType().getMethod("getUrl", kind, String.class);
			var configured = loader.loadClass("com.mojang.authlib.EnvironmentParser").getMethod("getEnvironmentFromProperties");
			var environments = loader.loadClass(vanilla + "MinecraftServicesEnvironment");
			var production = environments.getMethod("getEnvironment").invoke(environments.getField("PROD").get(null));
			// An empty configured environment passes, because allMatch on an empty stream is true.
			return candidate -> candidate.getClass() == service
					&& ((Optional<?>) configured.invoke(null)).stream().allMatch(production::equals)
					&& MOJANG_JOIN.equals(url.invoke(discovery.get(candidate), session, "join"));
		}

		var service = loader.loadClass("com.mojang.authlib.yggdrasil.YggdrasilMinecraftSessionService");
		var join = accessible(service, "joinUrl");
		BadgeServiceCheck vanilla = candidate -> candidate.getClass() == service && MOJANG_JOIN.equals(((URL) join.get(candidate)).toExternalForm());
		if (release.equals("1.20.1")) {
			var logger = accessible(loader.loadClass("com.mojang.authlib.HttpAuthenticationService"), "LOGGER");
			var debug = logger.getType().getMethod("isDebugEnabled");
			// A service is refused while the authentication logger has debug output enabled.
			return candidate -> vanilla.accepts(candidate) && Boolean.FALSE.equals(debug.invoke(logger.get(null)));
		}
		return vanilla;
	}

	private static Field accessible(Class<?> owner, String name) throws ReflectiveOperationException {
		var field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
