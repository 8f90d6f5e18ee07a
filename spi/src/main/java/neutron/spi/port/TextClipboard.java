/*
 * The game's clipboard as text.
 */
package neutron.spi.port;

/** Clipboard text. */
public interface TextClipboard {

    String readText();

    void writeText(String text);
}
