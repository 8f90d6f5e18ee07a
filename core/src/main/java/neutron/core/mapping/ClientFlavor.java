/*
 * Which 1.8.9 client the core was loaded into, read off the classes the JVM has loaded: plain
 * vanilla, Forge (Forge Mod Loader present) and either of them with OptiFine. Only classes from the
 * game's own class loader (or OptiFine's tweaker classes) count.
 */
package neutron.core.mapping;

/** Vanilla or Forge, with or without OptiFine. */
public enum ClientFlavor {
    VANILLA("vanilla"),
    OPTIFINE("vanilla with OptiFine"),
    FORGE("Forge"),
    FORGE_OPTIFINE("Forge with OptiFine");

    private final String text;

    ClientFlavor(String text) {
        this.text = text;
    }

    /** The flavor of the game whose main class is mcClass, from the loaded classes. */
    public static ClientFlavor detect(Class<?> mcClass, Class<?>[] loaded) {
        boolean forge = false;
        for (Class<?> type : loaded) {
            if (type.getName().equals("net.minecraftforge.fml.common.Loader")
                    || type.getName().equals("net.minecraftforge.common.MinecraftForge")) {
                forge = true;
                break;
            }
        }
        boolean optiFine = hasOptiFine(mcClass, loaded);
        return forge ? optiFine ? FORGE_OPTIFINE : FORGE : optiFine ? OPTIFINE : VANILLA;
    }

    /** True when OptiFine's classes are loaded. */
    public static boolean hasOptiFine(Class<?> mcClass, Class<?>[] loaded) {
        for (Class<?> type : loaded) {
            String name = type.getName();
            if (name.startsWith("optifine.") || name.startsWith("net.optifine.")
                    || name.equals("Config") && type.getClassLoader() == mcClass.getClassLoader()) {
                return true;
            }
        }
        return false;
    }

    /** For the log: the flavor and the main class, such as "Forge (net.minecraft.client.Minecraft)". */
    public static String describe(Class<?> mcClass, Class<?>[] loaded) {
        return detect(mcClass, loaded).text + " (" + mcClass.getName() + ")";
    }
}
