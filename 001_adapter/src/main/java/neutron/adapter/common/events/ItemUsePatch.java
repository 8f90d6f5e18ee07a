/*
 * The local item use site: the call through which the game's use of the held item
 * (MultiPlayerGameMode.useItem) asks the item stack to use itself. Since releases run that call
 * inside a lambda handed to the prediction helper, the patch also looks in the synthetic lambda
 * bodies of the class that take every argument of the hooked method (bridgeMethod). The call's
 * stack, player and hand are kept in fresh locals on the way in, and right after it the
 * "local-item-use" observer sees {result, stack, player, hand}; element 0 stays the call's result.
 * Both pieces are bracketed by "itemuse" markers.
 */
package neutron.adapter.common.events;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.ClassNode;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.tree.VarInsnNode;
import neutron.spi.NameResolver;

final class ItemUsePatch {
    static final String ID = "local-item-use";
    private static final String TAG = "itemuse";
    private static final String STACK = "net/minecraft/world/item/ItemStack#use(Lnet/minecraft/world/level/Level;"
            + "Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/InteractionHand;)";

    private ItemUsePatch() {
    }

    /** Matches ItemStack.use, in whichever of its two result types the game has. */
    static Predicate<AbstractInsnNode> anchor(HookSpec spec, NameResolver names) {
        var calls = new ArrayList<ModernZoomPatch.Call>();
        for (var result : List.of("Lnet/minecraft/world/InteractionResult;",
                "Lnet/minecraft/world/InteractionResultHolder;")) {
            if (names.has(STACK + result)) calls.add(new ModernZoomPatch.Call(names, STACK + result));
        }
        if (calls.isEmpty()) throw new IllegalArgumentException("missing ItemStack.use");
        return insn -> calls.stream().anyMatch(call -> call.matches(insn));
    }

    /** A synthetic lambda body whose parameters include every parameter type of descriptor. */
    static boolean bridgeMethod(MethodNode method, String descriptor) {
        if ((method.access & Opcodes.ACC_SYNTHETIC) == 0 || !method.name.startsWith("lambda$")) return false;
        var own = new ArrayList<>(Arrays.asList(Type.getArgumentTypes(method.desc)));
        for (var type : Type.getArgumentTypes(descriptor)) {
            if (!own.remove(type)) return false;
        }
        return true;
    }

    /** The anchor calls in the hooked method or its lambda bodies, all in one method. */
    static HookPatch.Edit match(ClassNode owner, HookPatch patch) {
        MethodNode found = null;
        var sites = new ArrayList<AbstractInsnNode>();
        for (var method : owner.methods) {
            if (!patch.targets(method)) continue;
            for (var insn : method.instructions) {
                if (!patch.anchor().test(insn)) continue;
                if (found != null && found != method) throw new IllegalArgumentException("item use in two methods");
                found = method;
                sites.add(insn);
            }
        }
        if (sites.size() != patch.spec().expectedSites()) {
            throw new IllegalArgumentException("expected " + patch.spec().expectedSites()
                    + " sites, found " + sites.size());
        }
        return new HookPatch.Edit(found, sites, patch, owner.name);
    }

    static void apply(MethodNode method, AbstractInsnNode site, String session) {
        var call = (MethodInsnNode) site;
        var args = Type.getArgumentTypes(call.desc);
        // [stack, level, player, hand] -> stored and loaded again, so the call sees them as before.
        int stack = method.maxLocals, level = stack + 1, player = stack + 2, hand = stack + 3;
        method.maxLocals = stack + 4;
        int[] slots = {level, player, hand};
        var before = PatchCode.begin(session, TAG);
        for (int i = args.length - 1; i >= 0; i--) before.add(new VarInsnNode(Opcodes.ASTORE, slots[i]));
        before.add(new VarInsnNode(Opcodes.ASTORE, stack));
        before.add(new VarInsnNode(Opcodes.ALOAD, stack));
        for (int i = 0; i < args.length; i++) before.add(new VarInsnNode(Opcodes.ALOAD, slots[i]));
        method.instructions.insertBefore(call, PatchCode.end(before, session, TAG));
        var object = Type.getType(Object.class);
        var after = PatchCode.begin(session, TAG);
        after.add(PatchCode.operand(session, ID, Type.getReturnType(call.desc),
                PatchCode.load(stack, object), PatchCode.load(player, object), PatchCode.load(hand, object)));
        method.instructions.insert(call, PatchCode.end(after, session, TAG));
    }
}
