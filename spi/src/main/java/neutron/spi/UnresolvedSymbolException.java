/*
 * Thrown by a binding for a symbol the running game doesn't hold. Unchecked: optional features
 * catch it and degrade, required ones let it out of open().
 */
package neutron.spi;

/** A class, field or method the running game doesn't have. */
public class UnresolvedSymbolException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnresolvedSymbolException(String symbol, String release, String namespace) {
        super("Unresolved " + symbol + " in " + release + " (" + namespace + ")");
    }
}
