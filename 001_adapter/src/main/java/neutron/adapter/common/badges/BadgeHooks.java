/*
 * Rewrites the bytecode of selected client classes so that name tags, tab-list names, the selected
 * pack list and resource reloads pass through static calls or invokedynamic sites on the relay
 * class. The constructor picks, per release string, a map from hook kind to a symbolic method id,
 * and NameResolver turns every id into a runtime owner, name and descriptor. owners() tells the
 * caller which classes to hand in, and transform() parses one such class, patches each matched
 * method by kind and writes it back. Each patch checks the instruction shape it expects and throws
 * IllegalArgumentException on any mismatch, so an unexpected layout stops the transform instead of
 * producing bytes.
 */
package neutron.adapter.common.badges;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import neutron.shaded.asm.ClassReader;
import neutron.shaded.asm.ClassWriter;
import neutron.shaded.asm.Handle;
import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.ClassNode;
import neutron.shaded.asm.tree.FieldInsnNode;
import neutron.shaded.asm.tree.FrameNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.InsnNode;
import neutron.shaded.asm.tree.InvokeDynamicInsnNode;
import neutron.shaded.asm.tree.JumpInsnNode;
import neutron.shaded.asm.tree.LdcInsnNode;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.tree.TypeInsnNode;
import neutron.shaded.asm.tree.VarInsnNode;
import neutron.spi.NameResolver;

public final class BadgeHooks {
  private static final String RELAY = "neutron/bridge/BadgeRelay";
  private static final String OBJ = "Ljava/lang/Object;";
  /**
   * Descriptor of every relay filter call: three Object arguments and the action String, returning
   * Object. The first Object is whatever value was already on the stack at the insertion point.
   */
  private static final String FILTER = "(" + OBJ.repeat(3) + "Ljava/lang/String;)" + OBJ;
  /**
   * Bootstrap for every invokedynamic site emitted here; its two trailing MethodHandle parameters
   * receive the two handles stored as static arguments.
   */
  private static final Handle LINK = new Handle(Opcodes.H_INVOKESTATIC, RELAY, "link", "(Ljava/lang/invoke/MethodHandles$Lookup;Ljava/lang/String;Ljava/lang/invoke/MethodType;Ljava/lang/invoke/MethodHandle;Ljava/lang/invoke/MethodHandle;)Ljava/lang/invoke/CallSite;", false);
  /**
   * These internal names are only combined into ids or passed to the resolver, so the runtime
   * names always come from it.
   */
  private static final String CLIENT = "net/minecraft/client/", GUI = CLIENT + "gui/", RENDER = CLIENT + "renderer/";
  private static final String ENTITY = "net/minecraft/world/entity/Entity", ER = RENDER + "entity/EntityRenderer", STATE = RENDER + "entity/state/EntityRenderState";
  private static final String TAB = GUI + "components/PlayerTabOverlay", INFO = CLIENT + "multiplayer/PlayerInfo", SCORE = "net/minecraft/world/scores/";
  private static final String P = "com/mojang/blaze3d/vertex/PoseStack", BUFFER = RENDER + "MultiBufferSource", COL = RENDER + "SubmitNodeCollection", FEATURE = RENDER + "feature/NameTagFeatureRenderer", MODE = GUI + "Font$DisplayMode";
  /**
   * methods keeps hook kinds in insertion order, so transform applies them in a fixed order.
   */
  private final NameResolver resolver; private final String release; private final boolean first, immediate, phase; private final Map<String, String> methods = new LinkedHashMap<>();

  public BadgeHooks(String release, NameResolver names) {
    // first means 1.20.1, immediate adds 1.21.4, and phase covers 26.2 to 26.4. For example, with
    // "1.21.4" the map gets reload, pack, tab via render, capture via extractRenderState ending in
    // F, and draw via the renderer's renderNameTag taking the render state.
    this.resolver = names; this.release = release; first = release.equals("1.20.1"); immediate = first || release.equals("1.21.4"); phase = release.equals("26.2") || release.equals("26.3") || release.equals("26.4");
    boolean extracted = release.startsWith("26.");
    // 1.20.1 has no cookie parameter, and 26.2 to 26.4 use the top-level cookie type instead of
    // the nested one.
    methods.put("reload", CLIENT + "Minecraft#reloadResourcePacks(Z" + (first ? "" : BadgeBindings.ref(CLIENT + (phase ? "GameLoadCookie" : "Minecraft$GameLoadCookie"))) + ")Ljava/util/concurrent/CompletableFuture;");
    methods.put("pack", "net/minecraft/server/packs/repository/PackRepository#openAllSelected()Ljava/util/List;");
    // 26.4 names the tab method extractContents, other 26.x releases extractRenderState, and older
    // ones render; 26.x also swaps GuiGraphics for GuiGraphicsExtractor.
    String tabDraw = release.equals("26.4") ? "#extractContents(" : extracted ? "#extractRenderState(" : "#render(";
    methods.put("tab", TAB + tabDraw + BadgeBindings.ref(GUI + (extracted ? "GuiGraphicsExtractor" : "GuiGraphics")) + "I" + BadgeBindings.ref(SCORE + "Scoreboard") + BadgeBindings.ref(SCORE + "Objective") + ")V");
    // Only 1.20.1 gets candidate; every other release gets capture, whose 26.2–26.4 form takes two
    // extra doubles.
    if (first) methods.put("candidate", RENDER + "entity/player/PlayerRenderer#renderNameTag(" + BadgeBindings.ref(CLIENT + "player/AbstractClientPlayer") + BadgeBindings.ref("net/minecraft/network/chat/Component") + BadgeBindings.ref(P) + BadgeBindings.ref(BUFFER) + "I)V");
    else methods.put("capture", ER + (phase ? "#extractNameTags(" : "#extractRenderState(") + BadgeBindings.ref(ENTITY) + BadgeBindings.ref(STATE) + (phase ? "FDD)V" : "F)V"));
    // Exactly one of queue or draw is registered: phase releases hook the submit collection,
    // immediate ones the renderer's own name tag method, and the rest the name tag feature
    // renderer.
    if (phase) methods.put("queue", COL + "#submitNameTag(" + BadgeBindings.ref(P) + BadgeBindings.ref("net/minecraft/world/phys/Vec3") + "I" + BadgeBindings.ref("net/minecraft/network/chat/Component") + "ZI" + BadgeBindings.ref(RENDER + "state/level/CameraRenderState") + ")V");
    else if (immediate) methods.put("draw", ER + "#renderNameTag(" + BadgeBindings.ref(first ? ENTITY : STATE) + BadgeBindings.ref("net/minecraft/network/chat/Component") + BadgeBindings.ref(P) + BadgeBindings.ref(BUFFER) + "I)V");
    else methods.put("draw", FEATURE + (extracted ? "#renderTranslucent(" : "#render(") + BadgeBindings.ref(COL) + BadgeBindings.ref(BUFFER + "$BufferSource") + BadgeBindings.ref(GUI + "Font") + ")V");
  }

  /**
   * Recomputed on every call. Ids that share an owner collapse into one entry; in 1.21.4, for
   * example, capture and draw both name the entity renderer.
   */
  public Set<String> owners() { Set<String> owners = new LinkedHashSet<>(); for (String id : methods.values()) owners.add(resolver.owner(id)); return Collections.unmodifiableSet(owners); }

  public byte[] transform(String owner, byte[] input) {
    // Classes outside owners() return null without being parsed.
    if (!owners().contains(owner)) return null;
    // EXPAND_FRAMES gives every FrameNode a full local list, which newReferenceLocal relies on
    // when appending slots.
    ClassNode c = new ClassNode(); new ClassReader(input).accept(c, ClassReader.EXPAND_FRAMES); if (!owner.equals(c.name)) throw new IllegalArgumentException("Wrong badge hook owner");
    // Only kinds whose id resolves to this owner are applied, so one class can receive several
    // patches in one pass.
    methods.forEach((kind, id) -> {
      if (!resolver.owner(id).equals(owner)) return;
      // A missing target method throws with the id as message.
      MethodNode m = c.methods.stream().filter(x -> x.name.equals(resolver.memberName(id)) && x.desc.equals(resolver.descriptor(id))).findFirst().orElseThrow(() -> new IllegalArgumentException(id));
      switch (kind) {
        case "reload" -> {
          // keep the receiver in a fresh local so every return can pass it to the relay
          int receiver = newReferenceLocal(m, owner);
          // The copy runs at the method head, so the slot is assigned before any frame that
          // declares it. Before each ARETURN, the future still on the stack becomes the relay's
          // first argument, and the cast result is what gets returned.
          InsnList save = new InsnList(); save.add(new VarInsnNode(Opcodes.ALOAD, 0)); save.add(new VarInsnNode(Opcodes.ASTORE, receiver)); m.instructions.insert(save);
          for (AbstractInsnNode i : sites(m, Opcodes.ARETURN)) m.instructions.insertBefore(i, filter("reload", receiver, -1, "java/util/concurrent/CompletableFuture"));
        }
        // pack uses slot 0 directly, so the relay sees the returned list, the receiver and a null
        // context.
        case "pack" -> { for (AbstractInsnNode i : sites(m, Opcodes.ARETURN)) m.instructions.insertBefore(i, filter("pack", 0, -1, "java/util/List")); }
        case "tab" -> tab(m);
        case "candidate" -> candidate(m);
        case "capture" -> capture(m);
        case "queue" -> queue(m);
        case "draw" -> draw(m);
        default -> throw new AssertionError(kind);
      }
    });
    // COMPUTE_MAXS recomputes stack and local sizes for the added code but leaves frames as they
    // are, which is why new locals are written into each FrameNode by hand.
    ClassWriter out = new ClassWriter(ClassWriter.COMPUTE_MAXS); c.accept(out); return out.toByteArray();
  }

  /**
   * Throws if the opcode never occurs, so a hook can never silently match nothing.
   */
  private static List<AbstractInsnNode> sites(MethodNode m, int op) { List<AbstractInsnNode> result = new ArrayList<>(); for (AbstractInsnNode i : m.instructions) if (i.getOpcode() == op) result.add(i); require(!result.isEmpty(), m.name); return result; }
  private static void require(boolean ok, String detail) { if (!ok) throw new IllegalArgumentException("Unexpected badge hook shape in " + detail); }
  // relay call: subject, optional context (null when absent), action name, then cast back to the expected type
  private static InsnList filter(String action, int subject, int context, String cast) { InsnList code = new InsnList(); code.add(new VarInsnNode(Opcodes.ALOAD, subject)); code.add(context < 0 ? new InsnNode(Opcodes.ACONST_NULL) : new VarInsnNode(Opcodes.ALOAD, context)); code.add(new LdcInsnNode(action)); code.add(new MethodInsnNode(Opcodes.INVOKESTATIC, RELAY, "filter", FILTER, false)); code.add(new TypeInsnNode(Opcodes.CHECKCAST, cast)); return code; }

  /**
   * Matching happens after resolution, so owner, name and descriptor must all equal the runtime
   * names.
   */
  private boolean member(MethodInsnNode x, String id) { return x.owner.equals(resolver.owner(id)) && x.name.equals(resolver.memberName(id)) && x.desc.equals(resolver.descriptor(id)); }

  /**
   * Wraps the Component returned by each this.getNameForDisplay(row) call with a relay call whose
   * subject is the row local, after checking what consumes the name.
   */
  private void tab(MethodNode m) {
    String getName = TAB + "#getNameForDisplay(" + BadgeBindings.ref(INFO) + ")" + BadgeBindings.ref("net/minecraft/network/chat/Component"), width = "net/minecraft/client/gui/Font#width(" + BadgeBindings.ref("net/minecraft/network/chat/FormattedText") + ")I";
    boolean extractor = release.startsWith("26."); String draw = "net/minecraft/client/gui/" + (extractor ? "GuiGraphicsExtractor#text(" : "GuiGraphics#drawString(") + BadgeBindings.ref("net/minecraft/client/gui/Font") + BadgeBindings.ref("net/minecraft/network/chat/Component") + "III)" + (immediate ? "I" : "V");
    ArrayList<MethodInsnNode> names = new ArrayList<>();
    // Each call must be preceded by ALOAD 0 and an ALOAD of the row, so the loaded slot can be
    // reused as the relay subject.
    for (AbstractInsnNode insn : m.instructions) if (insn instanceof MethodInsnNode call && member(call, getName)) { require(call.getOpcode() == Opcodes.INVOKEVIRTUAL && instructionBefore(call) instanceof VarInsnNode row && row.getOpcode() == Opcodes.ALOAD && instructionBefore(row) instanceof VarInsnNode self && self.getOpcode() == Opcodes.ALOAD && self.var == 0, m.name); names.add(call); }
    // 1.20.1 computes the display name twice, for measuring and for drawing; later releases
    // compute it once and store it.
    require(names.size() == (first ? 2 : 1), m.name);
    if (first) { require(tabCall(nextInstruction(names.get(0)), width), m.name); verifyRowDraw(names.get(1), draw, m); }
    else verifyStoredRow(names.get(0), width, draw, m);
    // Only 1.20.1 gets a per-invocation IdentityHashMap, shared as context by its measure and
    // rowDraw calls; other releases pass null.
    int frame = first ? newFrameMap(m) : -1;
    // The relay call is inserted right after the name call, so its cast result replaces the fresh
    // Component on the stack. In 1.20.1 the first call becomes measure and the second rowDraw.
    for (MethodInsnNode call : names) { int row = ((VarInsnNode) instructionBefore(call)).var; String action = first ? (call == names.get(0) ? "measure" : "rowDraw") : "row"; m.instructions.insert(call, filter(action, row, frame, resolver.className("net/minecraft/network/chat/Component"))); }
  }

  // next real instruction after the given opcodes matched in order, or null on mismatch
  private static AbstractInsnNode after(AbstractInsnNode start, int... opcodes) { AbstractInsnNode next = nextInstruction(start); for (int expected : opcodes) { if (next == null || next.getOpcode() != expected) return null; next = nextInstruction(next); } return next; }
  /**
   * Skips labels, line numbers and frames, whose opcode is negative, and returns null at the end
   * of the list.
   */
  private static AbstractInsnNode nextInstruction(AbstractInsnNode i) { do i = i.getNext(); while (i != null && i.getOpcode() < 0); return i; }
  private boolean tabCall(AbstractInsnNode insn, String symbol) { return insn instanceof MethodInsnNode call && call.getOpcode() == Opcodes.INVOKEVIRTUAL && member(call, symbol); }
  /**
   * After the name, expects two int loads, then a reference comparison that leaves either an LDC
   * constant or -1 as the last int, and then the draw call itself.
   */
  private void verifyRowDraw(AbstractInsnNode name, String draw, MethodNode m) { AbstractInsnNode call = after(name, Opcodes.ILOAD, Opcodes.ILOAD, Opcodes.ALOAD, Opcodes.INVOKEVIRTUAL, Opcodes.GETSTATIC, Opcodes.IF_ACMPNE, Opcodes.LDC, Opcodes.GOTO, Opcodes.ICONST_M1); require(tabCall(call, draw), m.name); }
  private void verifyStoredRow(MethodInsnNode name, String width, String draw, MethodNode m) {
    // In releases other than 1.20.1, the name is stored right after the call, and that local must
    // then be measured with Font.width after an ILOAD, ALOAD and two GETFIELDs.
    AbstractInsnNode store = nextInstruction(name); require(store instanceof VarInsnNode && store.getOpcode() == Opcodes.ASTORE, m.name);
    int slot = ((VarInsnNode) store).var; AbstractInsnNode load = after(store, Opcodes.ILOAD, Opcodes.ALOAD, Opcodes.GETFIELD, Opcodes.GETFIELD); require(load instanceof VarInsnNode v && v.getOpcode() == Opcodes.ALOAD && v.var == slot && tabCall(nextInstruction(load), width), m.name);
    String entry = TAB + "$ScoreDisplayEntry", field = entry + "#name", ctor = "(" + BadgeBindings.ref(resolver.className("net/minecraft/network/chat/Component")) + "I" + BadgeBindings.ref(resolver.className("net/minecraft/network/chat/Component")) + "I)V";
    boolean stored = false, drawn = false;
    // scan until the stored name slot is overwritten, expecting one entry construction and then one draw of its name
    for (AbstractInsnNode i = load.getNext(); i != null && (stored || !(i instanceof VarInsnNode v1) || v1.var != slot || v1.getOpcode() != Opcodes.ASTORE); i = i.getNext()) {
      // Once the entry is built, the loop condition stops checking for overwrites and scans to the
      // method end, so a second construction fails here. The constructor must take the stored name
      // as its first argument, in the order ALOAD slot, ILOAD, ALOAD, ILOAD.
      if (i instanceof TypeInsnNode alloc && alloc.getOpcode() == Opcodes.NEW && alloc.desc.equals(resolver.owner(field))) { AbstractInsnNode arg = after(alloc, Opcodes.DUP); require(!stored && arg instanceof VarInsnNode v2 && v2.getOpcode() == Opcodes.ALOAD && v2.var == slot && after(arg, Opcodes.ILOAD, Opcodes.ALOAD, Opcodes.ILOAD) instanceof MethodInsnNode init && init.getOpcode() == Opcodes.INVOKESPECIAL && init.owner.equals(alloc.desc) && init.name.equals("<init>") && init.desc.equals(ctor), m.name); stored = true; }
      // A read of the entry's name field marks the row draw; it must follow the construction and
      // occur exactly once.
      if (i instanceof FieldInsnNode f && f.getOpcode() == Opcodes.GETFIELD && f.owner.equals(resolver.owner(field)) && f.name.equals(resolver.memberName(field)) && f.desc.equals(resolver.descriptor(field))) { require(stored && !drawn, m.name); verifyRowDraw(f, draw, m); drawn = true; }
    }
    require(drawn, m.name);
  }

  /**
   * The map is created at the method head, so each invocation of the tab method starts with a new,
   * empty map.
   */
  private static int newFrameMap(MethodNode m) {
    String map = "java/util/IdentityHashMap"; int slot = newReferenceLocal(m, map);
    InsnList init = new InsnList(); init.add(new TypeInsnNode(Opcodes.NEW, map)); init.add(new InsnNode(Opcodes.DUP)); init.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, map, "<init>", "()V", false)); init.add(new VarInsnNode(Opcodes.ASTORE, slot)); m.instructions.insert(init); return slot;
  }

  // reserves a new local slot and declares it in every expanded frame, padding gaps with TOP
  private static int newReferenceLocal(MethodNode m, String type) {
    // Expanded frames list a long or double as one entry although it takes two slots, hence the
    // extra count. Example: locals [owner, LONG] count as 3; for slot 5, two TOPs are added and
    // the new type lands at slot 5.
    int slot = m.maxLocals++; for (AbstractInsnNode insn : m.instructions) if (insn instanceof FrameNode f) { int size = f.local.size(); for (Object v : f.local) if (Opcodes.LONG.equals(v) || Opcodes.DOUBLE.equals(v)) size++; while (size < slot) { f.local.add(Opcodes.TOP); size++; } f.local.add(type); }
    return slot;
  }

  /**
   * Backward counterpart of nextInstruction, also skipping pseudo-instructions.
   */
  private static AbstractInsnNode instructionBefore(AbstractInsnNode i) { do i = i.getPrevious(); while (i != null && i.getOpcode() < 0); return i; }
  private static AbstractInsnNode instructionAfter(AbstractInsnNode i) { do i = i.getNext(); while (i != null && i.getOpcode() < 0); return i; }

  /**
   * Targets 1.20.1's player name tag method, where slot 1 is the player and slot 2 the Component
   * parameter.
   */
  private void candidate(MethodNode m) {
    String base = methods.get("draw"); int count = 0;
    // The toArray snapshot allows insertion while looping. The match is a super call to
    // LivingEntityRenderer with the draw id's name and descriptor.
    for (AbstractInsnNode i : m.instructions.toArray()) if (i instanceof MethodInsnNode call && call.getOpcode() == Opcodes.INVOKESPECIAL && call.name.equals(resolver.memberName(base)) && call.desc.equals(resolver.descriptor(base)) && call.owner.equals(resolver.className(RENDER + "entity/LivingEntityRenderer"))) {
      // Four real instructions back from the call passes its int, buffer and pose arguments: in
      // ALOAD 2, ALOAD 3, ALOAD 4, ILOAD 5, call, this lands on ALOAD 2.
      AbstractInsnNode v = instructionBefore(instructionBefore(instructionBefore(instructionBefore(i))));
      // The relay gets the Component, the player and a null context, and its result becomes the
      // name passed to the super call.
      if (v instanceof VarInsnNode load && load.getOpcode() == Opcodes.ALOAD && load.var == 2) { m.instructions.insert(v, filter("candidate", 1, -1, resolver.className("net/minecraft/network/chat/Component"))); count++; }
    }
    require(count == 1, m.name);
  }

  private FieldInsnNode field(int op, String symbol) { return new FieldInsnNode(op, resolver.owner(symbol), resolver.memberName(symbol), resolver.descriptor(symbol)); }
  private void capture(MethodNode m) {
    String name = STATE + "#nameTag";
    // Before every void return, sets state.nameTag to the filter of state.nameTag, entity,
    // state.nameTagAttachment and "capture", with the entity in slot 1 and the state in slot 2.
    // The DUP keeps the state below for PUTFIELD: the stack goes from [state, state] to [state,
    // nameTag, entity, attachment, "capture"], then to [state, result].
    for (AbstractInsnNode ret : sites(m, Opcodes.RETURN)) {
      InsnList code = new InsnList(); code.add(new VarInsnNode(Opcodes.ALOAD, 2)); code.add(new InsnNode(Opcodes.DUP)); code.add(field(Opcodes.GETFIELD, name)); code.add(new VarInsnNode(Opcodes.ALOAD, 1)); code.add(new VarInsnNode(Opcodes.ALOAD, 2)); code.add(field(Opcodes.GETFIELD, STATE + "#nameTagAttachment")); code.add(new LdcInsnNode("capture")); code.add(new MethodInsnNode(Opcodes.INVOKESTATIC, RELAY, "filter", FILTER, false)); code.add(new TypeInsnNode(Opcodes.CHECKCAST, resolver.className("net/minecraft/network/chat/Component"))); code.add(field(Opcodes.PUTFIELD, name)); m.instructions.insertBefore(ret, code);
    }
  }

  private void draw(MethodNode m) {
    // 26.x passes Matrix4fc; immediate releases expect drawInBatch to return int.
    String matrix = release.startsWith("26.") ? "org/joml/Matrix4fc" : "org/joml/Matrix4f";
    String draw = "net/minecraft/client/gui/Font#drawInBatch(" + BadgeBindings.ref("net/minecraft/network/chat/Component") + "FFIZ" + BadgeBindings.ref(matrix) + BadgeBindings.ref(BUFFER) + BadgeBindings.ref("net/minecraft/client/gui/Font$DisplayMode") + "II)" + (immediate ? "I" : "V");
    int count = 0;
    // route each font draw through an invokedynamic site linked by the relay
    for (AbstractInsnNode i : m.instructions.toArray()) if (i instanceof MethodInsnNode call && member(call, draw)) { Handle target = new Handle(Opcodes.H_INVOKEVIRTUAL, call.owner, call.name, call.desc, false); m.instructions.set(call, new InvokeDynamicInsnNode("draw", "(" + BadgeBindings.ref(call.owner) + call.desc.substring(1), LINK, target, target)); count++; }
    // Exactly two draw calls must be replaced.
    require(count == 2, m.name);
  }

  private void queue(MethodNode m) {
    // 26.3 and 26.4 build the tag with a static factory; 26.2 uses NEW, DUP and a constructor.
    boolean converted = release.equals("26.3") || release.equals("26.4");
    String normal = MODE + "#NORMAL"; int count = 0;
    // replace the name tag construction and submit pair with one invokedynamic that also receives local 4
    for (AbstractInsnNode insn : m.instructions.toArray()) if (insn instanceof FieldInsnNode mode && mode.getOpcode() == Opcodes.GETSTATIC && mode.owner.equals(resolver.owner(normal)) && mode.name.equals(resolver.memberName(normal))) {
      // Only the owner and name of the GETSTATIC are checked; the next two real instructions must
      // both be calls.
      AbstractInsnNode factoryInsn = instructionAfter(mode), submitInsn = factoryInsn == null ? null : instructionAfter(factoryInsn); require(factoryInsn instanceof MethodInsnNode && submitInsn instanceof MethodInsnNode, m.name);
      MethodInsnNode make = (MethodInsnNode) factoryInsn, submit = (MethodInsnNode) submitInsn; require(submit.getOpcode() == Opcodes.INVOKEVIRTUAL, m.name);
      if (converted) require(make.getOpcode() == Opcodes.INVOKESTATIC, m.name);
      else { require(make.getOpcode() == Opcodes.INVOKESPECIAL && make.name.equals("<init>"), m.name); AbstractInsnNode allocation = instructionBefore(make); while (allocation != null && allocation.getOpcode() != Opcodes.NEW) { require(!(allocation instanceof JumpInsnNode), m.name); allocation = instructionBefore(allocation); } require(allocation instanceof TypeInsnNode type && type.desc.equals(make.owner) && allocation.getNext().getOpcode() == Opcodes.DUP, m.name); m.instructions.remove(allocation.getNext()); m.instructions.remove(allocation); }
      // Example: a factory taking (A, B) and a submit on owner S give (S, A, B, Object)V, so the
      // submit receiver already below the factory arguments becomes the first parameter.
      String desc = "(" + BadgeBindings.ref(submit.owner) + make.desc.substring(1, make.desc.indexOf(')')) + OBJ + ")V"; Handle factory = new Handle(converted ? Opcodes.H_INVOKESTATIC : Opcodes.H_NEWINVOKESPECIAL, make.owner, make.name, make.desc, false), send = new Handle(Opcodes.H_INVOKEVIRTUAL, submit.owner, submit.name, submit.desc, false);
      // Local 4 is loaded last so it becomes the trailing Object, and the submit call is removed
      // because the new site replaces it.
      m.instructions.insertBefore(make, new VarInsnNode(Opcodes.ALOAD, 4)); m.instructions.set(make, new InvokeDynamicInsnNode(converted ? "visualQueue" : "queue", desc, LINK, factory, send)); m.instructions.remove(submit); count++;
    }
    // Exactly two tag submissions must be rewritten.
    require(count == 2, m.name);
  }
}
