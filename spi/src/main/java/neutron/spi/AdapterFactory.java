/*
 * A release series' entry point, found through ServiceLoader. open checks the host's identity
 * before it binds anything and throws IllegalArgumentException for a host it doesn't serve.
 */
package neutron.spi;

/** Opens the adapter for one release series. */
public interface AdapterFactory {

    /** The version of this interface the factory was written against. */
    int spiVersion();

    /** Opens the adapter on the running game, or throws IllegalArgumentException for another one. */
    VersionAdapter open(Host host, NameResolver resolver) throws Exception;
}
