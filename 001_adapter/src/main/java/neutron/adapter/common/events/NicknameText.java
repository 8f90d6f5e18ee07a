/*
 * Applies the Nick Hider mask to the three text forms the font measures and draws: a String
 * directly, and a FormattedCharSequence or FormattedText run by run, each styled run masked on its
 * own and rebuilt with its style, so colours and formatting stay. Text the mask leaves unchanged
 * is returned as the same object. visitor binds the styled walk of a component (FormattedText
 * visit with a StyledContentConsumer and a starting style), which the nametag and sidebar use too.
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;

import neutron.adapter.common.binding.MemberBindings;

final class NicknameText {
    private static final String CHAT = "net/minecraft/network/chat/";
    private static final String SEQUENCE = "net/minecraft/util/FormattedCharSequence";
    private static final String STYLE = "L" + CHAT + "Style;";

    private final MethodHandle visit, emptyStyle, accept, forward, composite, of, compose;

    NicknameText(MemberBindings b, String release) {
        visit = visitor(b, release);
        emptyStyle = b.bind(CHAT + "Style#EMPTY", MemberBindings.Kind.GET_STATIC);
        accept = b.bind(SEQUENCE + "#accept(Lnet/minecraft/util/FormattedCharSink;)Z", MemberBindings.Kind.VIRTUAL);
        forward = b.bind(SEQUENCE + "#forward(Ljava/lang/String;" + STYLE + ")L" + SEQUENCE + ";",
                MemberBindings.Kind.STATIC);
        composite = b.bind(SEQUENCE + "#composite(Ljava/util/List;)L" + SEQUENCE + ";", MemberBindings.Kind.STATIC);
        of = b.bind(CHAT + "FormattedText#of(Ljava/lang/String;" + STYLE + ")L" + CHAT + "FormattedText;",
                MemberBindings.Kind.STATIC);
        compose = b.bind(CHAT + "FormattedText#composite(Ljava/util/List;)L" + CHAT + "FormattedText;",
                MemberBindings.Kind.STATIC);
    }

    /** FormattedText.visit(StyledContentConsumer, Style) as (text, consumer, style) to Optional. */
    static MethodHandle visitor(MemberBindings b, String release) {
        return b.bind(CHAT + "FormattedText#visit(L" + CHAT + "FormattedText$StyledContentConsumer;" + STYLE
                + ")Ljava/util/Optional;", MemberBindings.Kind.VIRTUAL);
    }

    /** The text with the mask applied, as the same type; sequence tells a FormattedCharSequence. */
    Object mask(Object text, UnaryOperator<String> mask, boolean sequence) {
        if (text == null || mask == null) return text;
        if (text instanceof String plain) return mask.apply(plain);
        var runs = sequence ? sequenceRuns(text) : textRuns(text);
        boolean changed = false;
        var parts = new ArrayList<>();
        for (var run : runs) {
            var masked = mask.apply(run.text);
            changed |= !masked.equals(run.text);
            parts.add(MemberBindings.call(sequence ? forward : of, masked, run.style));
        }
        if (!changed) return text;
        return MemberBindings.call(sequence ? composite : compose, parts);
    }

    private record Run(Object style, String text) { }

    /** The runs of a FormattedCharSequence: consecutive code points of one style object. */
    private List<Run> sequenceRuns(Object text) {
        var runs = new ArrayList<Run>();
        var current = new StringBuilder();
        Object[] style = {null};
        Class<?> sink = accept.type().parameterType(1);
        Object collector = Proxy.newProxyInstance(sink.getClassLoader(), new Class<?>[] {sink},
                (proxy, method, args) -> {
                    if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args);
                    if (args[1] != style[0] && current.length() > 0) {
                        runs.add(new Run(style[0], current.toString()));
                        current.setLength(0);
                    }
                    style[0] = args[1];
                    current.appendCodePoint((Integer) args[2]);
                    return true;
                });
        MemberBindings.call(accept, text, collector);
        if (current.length() > 0) runs.add(new Run(style[0], current.toString()));
        return runs;
    }

    /** The runs of a FormattedText, as its styled walk hands them over. */
    private List<Run> textRuns(Object text) {
        var runs = new ArrayList<Run>();
        Class<?> consumer = visit.type().parameterType(1);
        Object collector = Proxy.newProxyInstance(consumer.getClassLoader(), new Class<?>[] {consumer},
                (proxy, method, args) -> {
                    if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args);
                    runs.add(new Run(args[0], (String) args[1]));
                    return Optional.empty();
                });
        MemberBindings.call(visit, text, collector, MemberBindings.call(emptyStyle));
        return runs;
    }
}
