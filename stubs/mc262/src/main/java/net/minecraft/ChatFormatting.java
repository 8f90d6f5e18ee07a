/*
 * Stand-in of the game's legacy formatting codes: a section sign and one code character.
 */
package net.minecraft;

import java.util.regex.Pattern;

/** Stand-in: formatting codes. */
public final class ChatFormatting {
    private static final Pattern CODE = Pattern.compile("(?i)\u00a7[0-9a-fk-or]");

    private ChatFormatting() {
    }

    /** The text without formatting codes; null stays null. */
    public static String stripFormatting(String text) {
        return text == null ? null : CODE.matcher(text).replaceAll("");
    }
}
