/*
 * Builds the nametag hook specs for one game release string and the two things each spec needs
 * when patched: a predicate that finds its anchor instruction and the bytecode inserted there.
 * specs picks owner#name(descriptor) symbols by release. anchor and emit dispatch on the
 * "nametag-" ids that spec creates. The emitted code hands the value already on the stack, with
 * session and id, to NamePresentationPatch.observeValue, then casts and unboxes the result so the
 * stack keeps its original type.
 */
package neutron.adapter.common.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.commons.InstructionAdapter;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.LdcInsnNode;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.tree.VarInsnNode;
import neutron.spi.NameResolver;

/** Release-specific nametag hook specs, their anchors and the code emitted at them. */
final class NametagHooks {
    /**
     * Internal class names in slash form, joined into symbols by concatenation; POSE alone is
     * already a full L...; descriptor, so it is appended without an extra "L".
     */
    static final String RENDER = "net/minecraft/client/renderer/";
    static final String ENTITY = "net/minecraft/world/entity/Entity";
    static final String ER = RENDER + "entity/EntityRenderer";
    static final String STATE = RENDER + "entity/state/EntityRenderState";
    static final String COMPONENT = "net/minecraft/network/chat/Component";
    static final String POSE = "Lcom/mojang/blaze3d/vertex/PoseStack;";
    static final String FEATURE = RENDER + "feature/NameTagFeatureRenderer";
    static final String FONT = "net/minecraft/client/gui/Font";

    static List<HookSpec> specs(String release, HookSpec.Observer visible,
                                HookSpec.Observer color, HookSpec.Observer scale,
                                HookSpec.Observer alpha, HookSpec.Observer shadow,
                                HookSpec.Observer score) {
        // Only exact release strings set these flags, so an unlisted release such as "1.21.5"
        // takes the else branch below with the default draw symbol.
        boolean oneTwenty = release.equals("1.20.1");
        boolean v1401to1404d = oneTwenty || release.equals("1.21.4");
        boolean v2602to2604 = Set.of("26.2", "26.3", "26.4").contains(release);
        // For example, "26.3" yields ER#extractNameTags(LEntity;LEntityRenderState;FDD)V, "1.21.4"
        // yields ER#extractRenderState(...F)V, and "1.20.1" hooks the whole render method.
        String extract = oneTwenty
                ? ER + "#render(L" + ENTITY + ";FF" + POSE + "Lnet/minecraft/client/renderer/MultiBufferSource;I)V"
                : ER + (v2602to2604 ? "#extractNameTags" : "#extractRenderState")
                + "(L" + ENTITY + ";L" + STATE + ";F" + (v2602to2604 ? "DD" : "") + ")V";
        String style;
        String draw;
        // In the two older releases, styling and drawing both happen in renderNameTag, so style
        // and draw share one symbol.
        if (v1401to1404d) {
            String owner = oneTwenty ? ENTITY : STATE;
            style = ER + "#renderNameTag(L" + owner + ";L" + COMPONENT + ";" + POSE
                    + "Lnet/minecraft/client/renderer/MultiBufferSource;I)V";
            draw = style;
        } else {
            // 26.x releases move the camera state into a level/ subpackage.
            String camera = RENDER + "state/" + (release.startsWith("26.") ? "level/" : "")
                    + "CameraRenderState";
            // From 26.2 to 26.4 the descriptor loses the double before the camera state.
            style = (v2602to2604 ? "net/minecraft/client/renderer/SubmitNodeCollection#submitNameTag"
                    : FEATURE + "$Storage#add") + "(" + POSE + "Lnet/minecraft/world/phys/Vec3;IL" + COMPONENT
                    + ";ZI" + (v2602to2604 ? "" : "D") + "L" + camera + ";)V";
            draw = switch (release) {
                case "26.3", "26.4" ->
                    "net/minecraft/client/renderer/SubmitNodeCollection#nameTag("
                            + "Lorg/joml/Matrix4f;FFLnet/minecraft/util/FormattedCharSequence;IIIL" + FONT
                            + "$DisplayMode;)Lnet/minecraft/client/renderer/feature/TextFeatureRenderer$Submit;";
                case "26.2" -> FEATURE + "#prepareText(L" + FONT + ";L" + FEATURE + "$Submit;)L" + FONT + "$PreparedText;";
                default -> FEATURE + (release.startsWith("26.") ? "#renderTranslucent" : "#render")
                        + "(Lnet/minecraft/client/renderer/SubmitNodeCollection;"
                        + "Lnet/minecraft/client/renderer/MultiBufferSource$BufferSource;L" + FONT + ";)V";
            };
        }

        // The list is mutable so that the score spec can be appended below.
        var specs = new ArrayList<>(List.of(
                spec("visible", extract, 1, visible), spec("color", extract, 1, color),
                spec("scale", style, 3, scale), spec("alpha", style, 1, alpha),
                spec("shadow", draw, v2602to2604 ? 1 : 2, shadow)));

        // Score hooks exist only outside the two older releases; 1.21.11 reads it in
        // AvatarRenderer rather than the extract method.
        if (!v1401to1404d) {
            var scoreMethod = release.equals("1.21.11")
                    ? RENDER + "entity/player/AvatarRenderer#extractRenderState(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V"
                    : extract;
            specs.add(spec("score", scoreMethod, 1, score));
        }
        return specs;
    }

    /**
     * The "nametag-" prefix forms the ids that anchor and emit switch on.
     */
    private static HookSpec spec(String kind, String method, int count, HookSpec.Observer observer) {
        return new HookSpec("nametag-" + kind, method, HookSpec.Site.NAMETAG, count,
                List.of(), false, observer);
    }

    /**
     * Returns a test for the one instruction in the spec's target method where its hook is placed.
     */
    static Predicate<AbstractInsnNode> anchor(HookSpec spec, NameResolver names) {
        String method = spec.methodSymbol();
        // Derived from the method symbol because only the spec is at hand here; only the 1.20.1
        // extract symbol contains "#render(L" plus the entity name.
        boolean oneTwenty = method.contains("#render(L" + ENTITY);
        return switch (spec.id()) {
            case "nametag-visible" -> {
                // Outside 1.20.1, shouldShowName takes an extra double argument.
                var call = new ModernZoomPatch.Call(names, ER + "#shouldShowName(L" + ENTITY + ";" + (oneTwenty ? "" : "D") + ")Z");
                yield call::matches;
            }
            case "nametag-color" -> {
                var call = new ModernZoomPatch.Call(names, oneTwenty
                        ? ENTITY + "#getDisplayName()L" + COMPONENT + ";"
                        : ER + "#getNameTag(L" + ENTITY + ";)L" + COMPONENT + ";");
                yield call::matches;
            }
            case "nametag-score" -> {
                var call = new ModernZoomPatch.Call(names, (method.contains("AvatarRenderer")
                        ? "net/minecraft/client/entity/ClientAvatarEntity" : ENTITY)
                        + "#belowNameDisplay()L" + COMPONENT + ";");
                // Compares the raw owner, name and descriptor of any method instruction, whatever
                // its opcode.
                yield insn -> insn instanceof MethodInsnNode m
                        && m.owner.equals(call.owner()) && m.name.equals(call.name()) && m.desc.equals(call.desc());
            }
            // Matches an INVOKEVIRTUAL of shape (F)F whose argument was just loaded as the float
            // constant 0.25; an LDC of any other constant type fails the equals.
            case "nametag-alpha" -> insn -> {
                if (!(insn instanceof MethodInsnNode m) || m.getOpcode() != Opcodes.INVOKEVIRTUAL
                        || !m.desc.equals("(F)F")) return false;
                var previous = HookPatch.precedingInstruction(m);
                return previous instanceof LdcInsnNode load && Float.valueOf(0.25F).equals(load.cst);
            };
            // Accepts 0.025 or -0.025, so a negated scale constant also anchors.
            case "nametag-scale" -> insn -> insn instanceof LdcInsnNode load && load.cst instanceof Float value
                    && Math.abs(value) == 0.025F;
            case "nametag-shadow" -> insn -> {
                // The shadow flag is pushed as a constant false right after the preceding argument.
                if (insn.getOpcode() != Opcodes.ICONST_0) return false;
                var previous = HookPatch.precedingInstruction(insn);
                // In the 26.3/26.4 nameTag call, the false argument directly follows ALOAD 3.
                if (method.contains("#nameTag(")) {
                    return previous instanceof VarInsnNode var && var.getOpcode() == Opcodes.ALOAD && var.var == 3;
                }
                // Elsewhere the false must follow an int push: ICONST_M1, an Integer LDC, or a
                // call returning int with no arguments.
                return previous.getOpcode() == Opcodes.ICONST_M1
                        || previous instanceof LdcInsnNode constant && constant.cst instanceof Integer
                        || previous instanceof MethodInsnNode call && call.desc.equals("()I");
            };
            // Any id not built by spec is rejected.
            default -> throw new IllegalArgumentException(spec.id());
        };
    }

    static InsnList emit(HookSpec spec, String session, String component) {
        var code = new MethodNode();
        var out = new InstructionAdapter(code);
        // Color and score values are component references, so they skip boxing and unboxing.
        boolean textOwner = spec.id().equals("nametag-color") || spec.id().equals("nametag-score");
        boolean entityOwner = textOwner || spec.id().equals("nametag-visible");
        boolean primitive = spec.id().equals("nametag-shadow") || spec.id().equals("nametag-visible");
        String wrapper = primitive ? "java/lang/Boolean" : "java/lang/Float";
        String descriptor = primitive ? "Z" : "F";
        // Place session and id beneath the value already on the stack.
        out.aconst(session);
        out.aconst(spec.id());
        // Stack trace: [value, session, id] becomes [session, id, value, session, id] after dup2X1
        // and [session, id, value] after pop2; this needs value to take one slot, which float,
        // boolean and references do.
        out.dup2X1();
        out.pop2();
        // Visible and shadow box Z to Boolean; scale and alpha box F to Float.
        if (!textOwner) out.invokestatic(wrapper, "valueOf", "(" + descriptor + ")L" + wrapper + ";", false);
        boolean shouldShow = spec.id().equals("nametag-visible");
        // Visible in a non-1.20.1 target passes (1, 3, 2), visible in 1.20.1 passes (1, 3, -1),
        // color and score pass (1, -1, -1), and the rest pass -1 throughout.
        NamePresentationPatch.observeValue(out, entityOwner ? 1 : -1, shouldShow ? 3 : -1,
                shouldShow && !spec.methodSymbol().contains("#render(") ? 2 : -1);
        // The cast and unboxing restore the value's original type, so the code after the anchor
        // still finds what it expects on the stack.
        out.checkcast(Type.getObjectType(textOwner ? component : wrapper));
        if (!textOwner) out.invokevirtual(wrapper, primitive ? "booleanValue" : "floatValue", "()" + descriptor, false);
        // The MethodNode serves only as a buffer for the generated instructions.
        return code.instructions;
    }
}
