/*
 * Adds the release-specific glint tint patch and rewrites a method's bytecode for it. The add
 * method chooses the patched method by release, and apply finds exactly one matching site in that
 * method's instruction list. Four site shapes are handled: every return of a shader lookup, a
 * shader colour read, a constant white Vector4f, and a dynamic transform write. Each rewrite
 * injects static calls on the glint relay with the token as the last argument.
 */
package neutron.adapter.common.visual;

import java.util.List;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.FieldInsnNode;
import neutron.shaded.asm.tree.FrameNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.InsnNode;
import neutron.shaded.asm.tree.JumpInsnNode;
import neutron.shaded.asm.tree.LabelNode;
import neutron.shaded.asm.tree.LdcInsnNode;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.tree.TypeInsnNode;
import neutron.shaded.asm.tree.VarInsnNode;
import neutron.spi.NameResolver;

final class GlintTintPatch {
	/**
	 * COMPACT and FULL are owner#name(descriptor) symbols whose real owner, name and descriptor
	 * are looked up through NameResolver at patch time.
	 */
	private static final String
			R = "net/minecraft/client/renderer/",
			MATRIX = "Lorg/joml/Matrix4f;",
			TYPE = R + "rendertype/RenderType",
			BUFFER = "Lcom/mojang/blaze3d/buffers/GpuBufferSlice;",
			UNIFORMS = R + "DynamicUniforms#writeTransform(",
			VECTOR = "org/joml/Vector4f",
			COMPACT = UNIFORMS + MATRIX + MATRIX + ")" + BUFFER,
			FULL = UNIFORMS + MATRIX + "Lorg/joml/Vector4f;Lorg/joml/Vector3f;" + MATRIX + ")" + BUFFER,
			SHADER = "net/minecraft/client/renderer/ShaderInstance";

	/**
	 * Releases "26.3" and "26.4" get no tint edit. "1.20.1" tints the colour read in VertexBuffer
	 * drawing, "1.21.4" adds a program link plus a setDefaultUniforms tint, "26.2" patches
	 * RenderType#writeDynamicTransforms and any other release patches RenderType#draw.
	 */
	static void add(List<VisualPatch> edits, String release) {
		if (release.equals("26.3") || release.equals("26.4")) {
			return;
		}
		if (release.equals("1.20.1")) {
			edits.add(tint("com/mojang/blaze3d/vertex/VertexBuffer#_drawWithShader"
					+ "(Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;Lnet/minecraft/client/renderer/ShaderInstance;)V",
					SHADER + "#getName()Ljava/lang/String;"));
			return;
		}
		if (release.equals("1.21.4")) {
			edits.add(new VisualPatch(VisualSession.Feature.GLINT,
					"com/mojang/blaze3d/systems/RenderSystem#setShader(Lnet/minecraft/client/renderer/ShaderProgram;)"
					+ "Lnet/minecraft/client/renderer/CompiledShaderProgram;", VisualPatch.Kind.GLINT_PROGRAM, null, null, 0, 1));
			edits.add(tint(R + "CompiledShaderProgram#setDefaultUniforms(Lcom/mojang/blaze3d/vertex/VertexFormat$Mode;"
					+ "Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;Lcom/mojang/blaze3d/platform/Window;)V", null));
			return;
		}
		var method = release.equals("26.2") ? "#writeDynamicTransforms(Lorg/joml/Matrix4f;)Lcom/mojang/blaze3d/buffers/GpuBufferSlice;"
				: "#draw(Lcom/mojang/blaze3d/vertex/MeshData;)V";
		edits.add(tint(TYPE + method,
				TYPE + "#name"));
	}

	private static VisualPatch tint(String method, String operand) {
		return new VisualPatch(VisualSession.Feature.GLINT, method,
				VisualPatch.Kind.GLINT_TINT, operand, null, 0, 1);
	}

	/**
	 * Checks every instruction against the branch for the patch kind or site shape; any
	 * non-matching instruction is skipped without counting.
	 */
	static void apply(VisualPatch patch, MethodNode method, NameResolver names, long token) {
		var hits = 0;
		for (var insn : method.instructions.toArray()) {
			var code = new InsnList();
			if (patch.kind() == VisualPatch.Kind.GLINT_PROGRAM) {
				// Each ARETURN counts as a site, so the patched method must have exactly one
				// return.
				if (insn.getOpcode() != Opcodes.ARETURN) {
					continue;
				}
				// DUP keeps the returned value on the stack for the real return after linked
				// consumes the copy together with local 0.
				code.add(new InsnNode(Opcodes.DUP));
				code.add(new VarInsnNode(Opcodes.ALOAD, 0));
				relay(code, token, "linked", "(Ljava/lang/Object;Ljava/lang/Object;J)V");
				method.instructions.insertBefore(insn, code);
			} else if (insn instanceof MethodInsnNode call && call.owner.equals("com/mojang/blaze3d/systems/RenderSystem")
					&& call.name.equals("getShaderColor") && call.desc.equals("()[F")) {
				// With an operand, local 3 (the ShaderInstance argument of the 1.20.1 draw method)
				// is turned into its name. Without one, local 0 is passed. Inserted after the
				// call, shaderColor takes the float array on the stack and replaces it with its
				// result.
				var shaderArgument = patch.operand() != null;
				code.add(new VarInsnNode(Opcodes.ALOAD, shaderArgument ? 3 : 0));
				if (shaderArgument) {
					code.add(invoke(names, patch.operand()));
				}
				relay(code, token, "shaderColor", "([FLjava/lang/Object;J)[F");
				method.instructions.insert(insn, code);
			} else if (insn instanceof MethodInsnNode vectorInit && vectorInit.owner.equals(VECTOR)
					&& vectorInit.name.equals("<init>") && vectorInit.desc.equals("(FFFF)V")) {
				var first = (AbstractInsnNode) vectorInit;
				// Walks back four instructions, and all four must be FCONST_1, meaning the site is
				// exactly new Vector4f(1, 1, 1, 1); any other shape throws.
				for (var i = 0; i < 4; i++) {
					first = first.getPrevious();
					if (first.getOpcode() != Opcodes.FCONST_1) {
						throw new IllegalArgumentException("Expected white foil modulator");
					}
				}
				// Bumping maxLocals reserves a fresh slot that no existing code uses; an int needs
				// one slot.
				var packed = method.maxLocals++;
				drawColor(code, names, token);
				code.add(new VarInsnNode(Opcodes.ISTORE, packed));
				components(code, packed);
				// The packed colour becomes three floats on the stack ahead of the surviving
				// FCONST_1, so the constructor receives the relay's red, green and blue with alpha
				// 1.
				method.instructions.insertBefore(first, code);
				// Drop the three colour constants; the remaining one stays as alpha.
				for (var i = 0; i < 3; i++) {
					var next = first.getNext();
					method.instructions.remove(first);
					first = next;
				}
			} else if (patch.method().contains("#writeDynamicTransforms")
					&& insn instanceof MethodInsnNode writerCall && (writerCall.name.equals(
							names.memberName(COMPACT))
							&& writerCall.owner.equals(names.owner(COMPACT))
							&& writerCall.desc.equals(names.descriptor(COMPACT)))) {
				// Searches backward from the writer call for the RenderSystem.getDynamicUniforms
				// call. A label, frame or line node, or the start of the list, ends the search
				// with an exception, so the argument setup must be straight-line code.
				var start = (AbstractInsnNode) writerCall;
				do {
					if (start instanceof MethodInsnNode getter && getter.getOpcode() == Opcodes.INVOKESTATIC
							&& getter.owner.equals("com/mojang/blaze3d/systems/RenderSystem")
							&& getter.name.equals("getDynamicUniforms")) {
						var packed = method.maxLocals++;
						var vanilla = new LabelNode();
						drawColor(code, names, token);
						// A colour of -1 keeps the vanilla transform write.
						code.add(new InsnNode(Opcodes.DUP));
						code.add(new InsnNode(Opcodes.ICONST_M1));
						code.add(new JumpInsnNode(Opcodes.IF_ICMPEQ, vanilla));
						code.add(new VarInsnNode(Opcodes.ISTORE, packed));
						// Re-runs a clone of every real instruction between the getter and the
						// writer call, rebuilding the uniforms object and both matrix arguments;
						// the second matrix, on top, is then parked in a new local.
						for (var load = start; load != writerCall; load = load.getNext()) {
							if (load.getOpcode() >= 0) {
								code.add(load.clone(null));
							}
						}
						var matrix = method.maxLocals++;
						code.add(new VarInsnNode(Opcodes.ASTORE, matrix));
						code.add(new TypeInsnNode(Opcodes.NEW, VECTOR));
						code.add(new InsnNode(Opcodes.DUP));
						// The stack becomes uniforms, first matrix, Vector4f(r, g, b, 1), an empty
						// Vector3f and the saved matrix, which is the argument list of the FULL
						// writeTransform overload.
						components(code, packed);
						code.add(new InsnNode(Opcodes.FCONST_1));
						code.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, VECTOR, "<init>", "(FFFF)V", false));
						code.add(new TypeInsnNode(Opcodes.NEW, "org/joml/Vector3f"));
						code.add(new InsnNode(Opcodes.DUP));
						code.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, "org/joml/Vector3f", "<init>", "()V", false));
						code.add(new VarInsnNode(Opcodes.ALOAD, matrix));
						code.add(invoke(names, FULL));
						// Returns the FULL write's buffer slice directly, so for a tinted draw the
						// method's original write is never reached.
						code.add(new InsnNode(Opcodes.ARETURN));
						code.add(vanilla);
						// The -1 branch jumps here with the duplicated colour still on the stack;
						// this frame declares that one int, and the POP below removes it before
						// the untouched original code runs.
						code.add(new FrameNode(Opcodes.F_SAME1, 0, null, 1, new Object[] {Opcodes.INTEGER}));
						code.add(new InsnNode(Opcodes.POP));
						method.instructions.insertBefore(start, code);
						break;
					}
					start = start.getPrevious();
					if (start == null || start.getOpcode() < 0) {
						throw new IllegalArgumentException("Missing uniform writer");
					}
				} while (true);
			} else {
				continue;
			}
			hits++;
		}
		// Zero sites means the expected shape is missing and two or more make the target
		// ambiguous; either way the patch fails instead of tinting the wrong place.
		if (hits != 1) {
			throw new IllegalArgumentException("Expected one tint site in " + patch.method() + ", found " + hits);
		}
	}

	private static MethodInsnNode invoke(NameResolver names, String symbol) {
		return new MethodInsnNode(Opcodes.INVOKEVIRTUAL, names.owner(symbol),
				names.memberName(symbol), names.descriptor(symbol), false);
	}

	/**
	 * Reads the name field from local 0, so the patched method must be an instance method whose
	 * receiver has that RenderType field; leaves drawColor's packed int on the stack.
	 */
	private static void drawColor(InsnList code, NameResolver names, long token) {
		var field = TYPE + "#name";
		code.add(new VarInsnNode(Opcodes.ALOAD, 0));
		code.add(new FieldInsnNode(Opcodes.GETFIELD,
				names.owner(field), names.memberName(field), names.descriptor(field)));
		relay(code, token, "drawColor", "(Ljava/lang/String;J)I");
	}

	private static void components(InsnList code, int local) {
		// Pushes three floats in the order 16, 8, 0, each from the relay's component call on the
		// packed value and the shift.
		for (var shift : new int[] {16, 8, 0}) {
			code.add(new VarInsnNode(Opcodes.ILOAD, local));
			code.add(new LdcInsnNode(shift));
			code.add(new MethodInsnNode(Opcodes.INVOKESTATIC, GlintHooks.RELAY, "component", "(II)F", false));
		}
	}

	private static void relay(InsnList code, long token, String name, String descriptor) {
		// Every relay descriptor ends in J, so pushing the token last completes the argument list.
		code.add(new LdcInsnNode(token));
		code.add(new MethodInsnNode(Opcodes.INVOKESTATIC,
				GlintHooks.RELAY, name, descriptor, false));
	}
}
