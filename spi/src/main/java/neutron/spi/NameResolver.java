/*
 * Maps symbolic game names, a class ("net/minecraft/client/Minecraft") or a member
 * ("owner#name(descriptor)", a field without descriptor), to the names of the running game.
 * A symbol the game does not hold gives UnresolvedSymbolException.
 */
package neutron.spi;

/** Symbol names to runtime names, in one namespace. */
public interface NameResolver {

    /** The namespace the runtime names are in. */
    String namespace();

    /** Whether the symbol resolves in the running game. */
    boolean has(String symbol);

    /** The runtime internal name of a class symbol. */
    String className(String symbol);

    /** The runtime internal name of a member symbol's owner. */
    String owner(String symbol);

    /** The runtime name of a member symbol. */
    String memberName(String symbol);

    /** The runtime descriptor of a member symbol. */
    String descriptor(String symbol);
}
