/*
 * Inline calculator: an arithmetic expression typed in a vanilla edit box shows its result after
 * the box.
 */
package neutron.spi.port;

/** Calculator in edit boxes. */
public interface TextFieldCalculator {

    void setEnabled(boolean enabled);
}
