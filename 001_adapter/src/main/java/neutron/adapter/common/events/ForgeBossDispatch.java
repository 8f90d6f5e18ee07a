/*
 * The row dispatch of Forge releases after 1.21.4, where the boss overlay asks the loader's client
 * event factory for each row's progress event and skips the row when the factory answers null. The
 * hook sits at entry of that factory method: the "bossbar" observer sees {null, boss event,
 * graphics, x, y} from the factory's arguments, and when it leaves Boolean.TRUE (the feed drew the
 * row) the factory returns null without posting the event. The spec's own observer does nothing;
 * the feed's row observer is reached through the "bossbar" id. The code is bracketed by "bossbar"
 * markers.
 */
package neutron.adapter.common.events;

import java.util.List;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.InsnNode;
import neutron.shaded.asm.tree.LabelNode;
import neutron.shaded.asm.tree.MethodNode;

final class ForgeBossDispatch {
    static final String ID = "bossbar-dispatch";
    private static final String FACTORY = "net/minecraftforge/client/event/ForgeEventFactoryClient";

    private ForgeBossDispatch() {
    }

    /** The factory hook: onCustomizeBossEventProgress(graphics, window, event, x, y, increment). */
    static HookSpec hook(String release) {
        return new HookSpec(ID, FACTORY + "#onCustomizeBossEventProgress(L"
                + ModernBossFeed.graphics(release) + ";Lcom/mojang/blaze3d/platform/Window;"
                + "Lnet/minecraft/client/gui/components/LerpingBossEvent;III)"
                + "Lnet/minecraftforge/client/event/CustomizeGuiOverlayEvent$BossEventProgress;",
                HookSpec.Site.FORGE_BOSS_DISPATCH, 1, List.of(), false, (events, args) -> { });
    }

    /** The factory's first instruction; it must be static and return an object. */
    static List<AbstractInsnNode> sites(MethodNode method) {
        var args = Type.getArgumentTypes(method.desc);
        if ((method.access & Opcodes.ACC_STATIC) == 0 || args.length < 5
                || Type.getReturnType(method.desc).getSort() != Type.OBJECT) {
            throw new IllegalArgumentException("expected the boss event factory");
        }
        return List.of(method.instructions.getFirst());
    }

    static void apply(MethodNode method, AbstractInsnNode site, String session) {
        var code = PatchCode.begin(session, BossRowsPatch.TAG);
        var object = BossRowsPatch.OBJECT;
        BossRowsPatch.observe(code, session, PatchCode.load(2, object), PatchCode.load(0, object),
                PatchCode.load(3, Type.INT_TYPE), PatchCode.load(4, Type.INT_TYPE));
        var vanilla = new LabelNode();
        PatchCode.answeredTrue(code, Opcodes.IFEQ, vanilla);
        code.add(new InsnNode(Opcodes.ACONST_NULL));
        code.add(new InsnNode(Opcodes.ARETURN));
        code.add(vanilla);
        code.add(PatchCode.entryFrame(null, method));
        method.instructions.insertBefore(site, PatchCode.end(code, session, BossRowsPatch.TAG));
    }
}
