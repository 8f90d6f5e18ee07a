/*
 * Relay for the badge hooks (BadgeHooks, bound by BadgeAdapter). BadgeAdapter binds one dispatch
 * function taking an action name and its arguments. Patched code calls filter with the value it
 * is about to use, a subject, a context and the action ("pack", "reload", "row", "measure",
 * "rowDraw", "candidate", "capture"); dispatch gets {value, subject, context} and answers the
 * value to use. The invokedynamic sites for name tag text ("draw", "queue", "visualQueue") are
 * linked by link: each call first does what the game did (draws the text, or builds the name tag
 * part and submits it), then hands dispatch {first handle, second handle, call arguments} so the
 * badge can be drawn beside it. With no dispatch bound the value comes back unchanged and only the
 * game's own drawing happens. This class uses only itself and the JDK, so an adapter can define it
 * from its bytes beside Bridge.
 */
package neutron.bridge;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Arrays;
import java.util.function.BiFunction;

/** Routes badge hook calls to the bound dispatch. */
public final class BadgeRelay {

    private static volatile BiFunction<String, Object[], Object> dispatch;

    private BadgeRelay() {
    }

    /** Binds dispatch; null unbinds. */
    public static void bind(BiFunction<String, Object[], Object> dispatch) {
        BadgeRelay.dispatch = dispatch;
    }

    /** The value the patched code goes on with for action. */
    public static Object filter(Object value, Object subject, Object context, String action) {
        BiFunction<String, Object[], Object> current = dispatch;
        return current == null ? value : current.apply(action, new Object[] {value, subject, context});
    }

    /**
     * Bootstrap of the name tag sites. For "draw" first is the replaced draw call and takes every
     * argument of the site. For "queue" and "visualQueue" the site passes the submit receiver, the
     * part factory's arguments and one trailing context value: first builds the part from the
     * factory arguments and second submits it to the receiver.
     */
    public static CallSite link(MethodHandles.Lookup caller, String name, MethodType type,
            MethodHandle first, MethodHandle second) throws ReflectiveOperationException {
        MethodHandle run = MethodHandles.lookup().findStatic(BadgeRelay.class, "run", MethodType.methodType(
                Object.class, String.class, MethodHandle.class, MethodHandle.class, Object[].class));
        return new ConstantCallSite(MethodHandles.insertArguments(run, 0, name, first, second)
                .asCollector(Object[].class, type.parameterCount()).asType(type));
    }

    private static Object run(String action, MethodHandle first, MethodHandle second, Object[] args) throws Throwable {
        Object result;
        if (action.equals("draw")) {
            result = first.invokeWithArguments(args);
        } else {
            second.invoke(args[0], first.invokeWithArguments(Arrays.copyOfRange(args, 1, args.length - 1)));
            result = null;
        }
        BiFunction<String, Object[], Object> current = dispatch;
        if (current != null) current.apply(action, new Object[] {first, second, args});
        return result;
    }
}
