/*
 * Masks names in Font width and draw calls and gates the skin hooks, using a policy that only
 * takes effect on the thread that set it. The constructor builds NicknameText and NicknameSkin. It
 * then registers a FONT_ARGUMENT hook per text type for width and drawing, plus an outline hook
 * for FormattedCharSequence, choosing signatures by release id. Every observer reads the volatile
 * policy once, so the policy can be replaced or cleared at any time.
 */
package neutron.adapter.common.events;

import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.HookInstaller;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.NicknameAccess;

/** Applies the Nick Hider policy to the font width and draw sites and the skin hooks. */
public final class ModernNickname implements NicknameAccess {
    private static final String FONT = "net/minecraft/client/gui/Font";

    /** The policy only applies on the thread that set it. */
    private record Policy(Thread clientThread, UnaryOperator<String> mask,
            java.util.function.BooleanSupplier skin) {
        /**
         * Threads are compared by identity, so calls from any other thread are left unmasked.
         */
        boolean onClient() {
            return Thread.currentThread() == clientThread;
        }
    }

    // Read by the hook observers on each call.
    private volatile Policy policy;

    private final List<String> events;

    private ModernNickname(neutron.spi.Host host, MemberBindings members,
            java.util.function.Supplier<?> player, List<HookSpec> hooks) throws ReflectiveOperationException {
        String release = host.releaseId();
        NicknameText text = new NicknameText(members, release);
        NicknameSkin skin = new NicknameSkin(release, members, player);
        var instrumented = new java.util.ArrayList<HookSpec>();
        // True for any forge loader, and for neoforge only on release 1.20.1; the flag is passed
        // to the skin hooks.
        boolean neoforge1201 = "forge".equals(host.loader())
                || "1.20.1".equals(release) && "neoforge".equals(host.loader());
        // The skin hooks apply only when a policy exists, the call is on its thread, and its skin
        // check is present and returns true.
        skin.hooks(instrumented, () -> {
            Policy current = policy;
            return current != null && current.onClient()
                    && current.skin != null && current.skin.getAsBoolean();
        }, neoforge1201);
        // 1.20.1 and 1.21.4 hook drawInternal; every other release hooks prepareText.
        boolean old = release.equals("1.20.1") || release.equals("1.21.4");
        String sequence = "Lnet/minecraft/util/FormattedCharSequence;";
        String formatted = "Lnet/minecraft/network/chat/FormattedText;";
        String string = "Ljava/lang/String;";
        String tail = "FFIZLorg/joml/Matrix4f;Lnet/minecraft/client/renderer/MultiBufferSource;Lnet/minecraft/client/gui/Font$DisplayMode;II";

        // Each hook masks the Font call's text argument in place.
        for (String arg : List.of(string, sequence, formatted)) {
            String kind = arg.equals(string) ? "string"
                    : arg.equals(sequence) ? "sequence" : "formatted";
            // One observer serves the width, draw and outline hooks of the same text type.
            HookSpec.Observer observer = (events, args) -> {
                Policy current = policy;
                if (current == null || !current.onClient()) return;
                // The last argument tells mask whether the text is a FormattedCharSequence.
                args[0] = text.mask(args[0], current.mask, arg.equals(sequence));
            };
            instrumented.add(font("width-" + kind, "width(" + arg + ")I", observer));
            // FormattedText is only hooked for width.
            if (arg.equals(formatted)) continue;
            // Example: on 1.20.1 the String form ends its arguments with an extra Z and the
            // sequence form does not, while 1.21.4 adds it to both. With prepareText, only the
            // sequence form takes the extra Z.
            String target = old
                    ? "drawInternal(" + arg + tail + (arg.equals(string) || release.equals("1.21.4") ? "Z" : "") + ")I"
                    : "prepareText(" + arg + "FFIZ"
                            + (arg.equals(sequence) ? "Z" : "") + "I)Lnet/minecraft/client/gui/Font$PreparedText;";
            instrumented.add(font("draw-" + kind, target, observer));
            if (arg.equals(sequence)) {
                boolean settled = Set.of("26.2", "26.3", "26.4").contains(release);
                // 26.2 to 26.4 hook prepare8xTextOutline. Other releases hook
                // drawInBatch8xOutline, whose matrix type is Matrix4fc on 26.x releases and
                // Matrix4f otherwise.
                String outline = settled
                        ? "prepare8xTextOutline(" + arg + "FFI)Lnet/minecraft/client/gui/Font$PreparedText;"
                        : "drawInBatch8xOutline(" + arg + "FFIILorg/joml/"
                                + (release.startsWith("26.") ? "Matrix4fc" : "Matrix4f")
                                + ";Lnet/minecraft/client/renderer/MultiBufferSource;I)V";
                instrumented.add(font("outline", outline, observer));
            }
        }
        events = instrumented.stream().map(HookSpec::id).toList();
        hooks.addAll(instrumented);
    }

    /**
     * Hook ids get the prefix 'nickname-', and each hook targets one argument of a Font method.
     */
    private static HookSpec font(String id, String signature, HookSpec.Observer observer) {
        return new HookSpec("nickname-" + id, FONT + '#' + signature,
                HookSpec.Site.FONT_ARGUMENT, 1, List.of(), false, observer);
    }

    /** Returns the service, or null when its members cannot be resolved. */
    public static ModernNickname bind(neutron.spi.Host host, MemberBindings members,
            java.util.function.Supplier<?> player, List<HookSpec> hooks) {
        try {
            return new ModernNickname(host, members, player, hooks);
        } catch (ReflectiveOperationException | UnresolvedSymbolException | LinkageError failure) {
            host.log("Nick Hider unavailable", failure);
            return null;
        }
    }

    @Override
    public boolean available(HookInstaller hooks) {
        // False if any one font or skin hook is inactive.
        return events.stream().allMatch(hooks::active);
    }

    /**
     * The calling thread becomes the only thread on which the new policy applies.
     */
    @Override
    public void policy(java.util.function.UnaryOperator<String> mask, java.util.function.BooleanSupplier skin) {
        // With neither a mask nor a skin check, the policy is cleared.
        policy = mask == null && skin == null ? null : new Policy(Thread.currentThread(), mask, skin);
    }
}
