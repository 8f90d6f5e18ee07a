/*
 * Checks the inline calculator: what it makes of text typed so far, and where its result goes
 * after the text of a field.
 */
package neutron.core.features.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class MathPreviewTest {
    @Test
    void evaluatesArithmeticTypedSoFar() {
        assertEquals(" = 4", MathPreview.result("2+2"));
        assertEquals(" = 14", MathPreview.result("2 + 3 * 4"));
        // An unclosed parenthesis counts as closed and a trailing operator is ignored.
        assertEquals(" = 15", MathPreview.result("3*(4+1"));
        assertEquals(" = 2.5", MathPreview.result("10/4-"));
        assertEquals(" = 0.3", MathPreview.result("0.1+0.2"));
        assertEquals(" = 512", MathPreview.result("2^3^2"));
        assertEquals(" = -6", MathPreview.result("-2*3"));
    }

    @Test
    void leavesOtherTextAlone() {
        assertNull(MathPreview.result("42"));
        assertNull(MathPreview.result("hello"));
        assertNull(MathPreview.result("2+x"));
        assertNull(MathPreview.result("1/0"));
        assertNull(MathPreview.result("2+3)"));
        assertNull(MathPreview.result(""));
    }

    @Test
    void placesResultAfterVisibleTextWhenItFits() {
        // Six pixels a character.
        java.util.function.ToIntFunction<String> width = text -> 6 * text.length();
        assertEquals(28, MathPreview.position("2+2", 0, " = 4", width, 10, 100, false));
        // The underscore cursor comes first; scrolled-off text takes no room.
        assertEquals(34, MathPreview.position("2+2", 0, " = 4", width, 10, 100, true));
        assertEquals(16, MathPreview.position("2+2", 2, " = 4", width, 10, 100, false));
        assertEquals(-1, MathPreview.position("2+2", 0, " = 4", width, 10, 51, false));
    }
}
