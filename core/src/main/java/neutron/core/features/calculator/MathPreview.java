/*
 * The inline calculator of text fields. result reads the field's text as arithmetic typed so far:
 * numbers (with a decimal point), + - * / % ^ (also × ÷), unary signs and parentheses, where
 * unclosed parentheses count as closed and a trailing operator is ignored. Text with anything else,
 * or with no operation to perform, has no result. position finds where the result goes: right
 * after the visible text, past the append cursor when one is drawn, and only if it fits.
 */
package neutron.core.features.calculator;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.function.ToIntFunction;

/** Evaluates the arithmetic in a text field and places its result after the text. */
public final class MathPreview {
    private MathPreview() {}

    /** The text drawn after the field, such as " = 4" for "2+2", or null when there is none. */
    public static String result(String text) {
        if (text == null || text.isBlank()) return null;
        Parser parser = new Parser(text.strip());
        try {
            double value = parser.expression();
            // Anything left over (a stray ")" or a letter) means the text is not arithmetic.
            if (parser.at < parser.text.length() || parser.operations == 0 || !Double.isFinite(value))
                return null;
            return " = " + format(value);
        } catch (IllegalArgumentException notArithmetic) {
            return null;
        }
    }

    /**
     * The x where the result starts, or -1 when it does not fit. The field shows text from scroll
     * onward starting at origin; when append is set the game draws an underscore cursor after it.
     * The result must end by right.
     */
    public static int position(String text, int scroll, String result, ToIntFunction<String> width,
                               int origin, int right, boolean append) {
        int end = origin + width.applyAsInt(text.substring(Math.min(Math.max(scroll, 0), text.length())));
        // Text running past the field hides its own end, so there is nowhere to put the result.
        if (end > right) return -1;
        int start = end + (append ? width.applyAsInt("_") : 0);
        return start + width.applyAsInt(result) <= right ? start : -1;
    }

    /** Up to 12 significant digits, without trailing zeros; very large or small values in E notation. */
    private static String format(double value) {
        if (value == 0) return "0";
        BigDecimal rounded = new BigDecimal(value).round(new MathContext(12)).stripTrailingZeros();
        double magnitude = Math.abs(value);
        return magnitude >= 1e15 || magnitude < 1e-6 ? rounded.toString() : rounded.toPlainString();
    }

    /** Recursive descent over sum, product, power, sign and atom; counts the operations it applies. */
    private static final class Parser {
        final String text;
        int at;
        int operations;

        Parser(String text) {
            this.text = text;
        }

        private char peek() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
            return at < text.length() ? text.charAt(at) : '\0';
        }

        /** True at the end or at ")"; an operator followed by that is trailing and ignored. */
        private boolean ends() {
            char next = peek();
            return next == '\0' || next == ')';
        }

        double expression() {
            double value = term();
            for (char op = peek(); op == '+' || op == '-'; op = peek()) {
                at++;
                if (ends()) return value;
                double right = term();
                value = op == '+' ? value + right : value - right;
                operations++;
            }
            return value;
        }

        private double term() {
            double value = power();
            for (char op = peek(); op == '*' || op == '/' || op == '%' || op == '×' || op == '÷'; op = peek()) {
                at++;
                if (ends()) return value;
                double right = power();
                value = op == '%' ? value % right : op == '/' || op == '÷' ? value / right : value * right;
                operations++;
            }
            return value;
        }

        /** Right-associative, so 2^3^2 is 2^9. */
        private double power() {
            double base = unary();
            if (peek() != '^') return base;
            at++;
            if (ends()) return base;
            double exponent = power();
            operations++;
            return Math.pow(base, exponent);
        }

        private double unary() {
            char sign = peek();
            if (sign == '-' || sign == '+') {
                at++;
                double value = unary();
                return sign == '-' ? -value : value;
            }
            return atom();
        }

        private double atom() {
            if (peek() == '(') {
                at++;
                double value = expression();
                // An unclosed parenthesis closes at the end of the text.
                if (peek() == ')') at++;
                else if (at < text.length()) throw new IllegalArgumentException("Unexpected " + text.charAt(at));
                return value;
            }
            int start = at;
            while (at < text.length() && (Character.isDigit(text.charAt(at)) || text.charAt(at) == '.')) at++;
            if (start == at) throw new IllegalArgumentException("Number expected at " + start);
            try {
                return Double.parseDouble(text.substring(start, at));
            } catch (NumberFormatException malformed) {
                throw new IllegalArgumentException(malformed);
            }
        }
    }
}
