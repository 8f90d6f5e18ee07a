/*
 * Stand-in of the game's legacy formatting codes: a section sign and one code character; on 26.1
 * also a team's colour (the colours the stand-in's teams have).
 */
package net.minecraft;

import java.util.regex.Pattern;

/** Stand-in: formatting codes. */
public enum ChatFormatting {
    RED, BLUE;

    private static final Pattern CODE = Pattern.compile("(?i)\u00a7[0-9a-fk-or]");

    /** The text without formatting codes; null stays null. */
    public static String stripFormatting(String text) {
        return text == null ? null : CODE.matcher(text).replaceAll("");
    }
}
