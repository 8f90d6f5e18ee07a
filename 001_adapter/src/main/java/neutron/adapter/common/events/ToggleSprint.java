/*
 * Forces the vanilla sneak and sprint key reads to true while hold has set the matching flag and
 * play is active. bind builds a gameplay gate from the in-world supplier and the client's window,
 * mouse and overlay state, creates the policy with release-specific hooks, and passes the same
 * gate to FlyBoost. Each hook's observer turns a held flag into a forced true. callback ORs that
 * result into the isDown value found by keyRead.
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import neutron.adapter.common.binding.MemberBindings;
import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.commons.InstructionAdapter;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.FieldInsnNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.MethodNode;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.ToggleSprintAccess;

/** Toggle Sprint and Toggle Sneak policy over vanilla key reads. */
public final class ToggleSprint implements ToggleSprintAccess {
  private static final String CLIENT = "net/minecraft/client/";
  private static final String SNEAK = "toggle-sneak-input";
  private static final String SPRINT = "toggle-sprint-input";
  private static final String PLAYER = "toggle-sprint-player";

  private final BooleanSupplier gameplay;
  private final List<HookSpec> hooks;
  /**
   * Set by bind after construction, so it is null on a policy made directly through the
   * constructor.
   */
  private FlyBoost flyBoost;
  /**
   * Written by hold and read by the observers; volatile so each read sees the latest call.
   */
  private volatile boolean sprint, sneak;

  /** Fly Boost policy sharing this policy's gameplay gate. */
  public FlyBoost flyBoost() {
    return flyBoost;
  }

  ToggleSprint(String release, BooleanSupplier gameplay) {
    this.gameplay = gameplay;
    // On 1.20.1, tick takes (ZF) and gets only the sneak hook. The aiStep hook, also added on
    // 1.21.4, follows the sprint flag there.
    boolean early = release.equals("1.20.1");
    String tick = CLIENT + "player/KeyboardInput#tick(" + (early ? "ZF" : "") + ")V";
    java.util.ArrayList<HookSpec> specs = new java.util.ArrayList<>();
    specs.add(hook(SNEAK, tick, 1));
    if (!early) {
      specs.add(hook(SPRINT, tick, 1));
    }
    if (early || release.equals("1.21.4")) {
      specs.add(hook(PLAYER, CLIENT + "player/LocalPlayer#aiStep()V", 2));
    }
    this.hooks = List.copyOf(specs);
  }

  public static ToggleSprint bind(
      Host host, MemberBindings bindings, Object minecraft, BooleanSupplier inWorld,
      List<HookSpec> hooks) {
    try {
      MethodHandle windowActive = bindings.bind(
          CLIENT + "Minecraft#isWindowActive()Z", MemberBindings.Kind.VIRTUAL);
      // filterArguments passes the Minecraft argument through the mouseHandler getter first, so
      // both handles take the Minecraft instance.
      MethodHandle cursorGrabbed = MethodHandles.filterArguments(
          bindings.bind(CLIENT + "MouseHandler#isMouseGrabbed()Z", MemberBindings.Kind.VIRTUAL), 0,
          bindings.bind(CLIENT + "Minecraft#mouseHandler", MemberBindings.Kind.GET));
      // On 26.2 through 26.4 the overlay is read through Gui.overlay on Minecraft.gui instead of
      // Minecraft.getOverlay; the filter again makes the handle take Minecraft.
      boolean moved = Set.of("26.2", "26.3", "26.4").contains(host.releaseId());
      String overlayClass = "gui/screens/Overlay";
      MethodHandle overlayAccess = bindings.bind(
          CLIENT + (moved ? "gui/Gui#overlay" : "Minecraft#getOverlay") + "()L"
              + CLIENT + overlayClass + ";",
          MemberBindings.Kind.VIRTUAL);
      if (moved) {
        overlayAccess = MethodHandles.filterArguments(overlayAccess, 0,
            bindings.bind(CLIENT + "Minecraft#gui", MemberBindings.Kind.GET));
      }
      MethodHandle overlay = overlayAccess;
      // The gate is open only when the player is in a world, the window is active, the cursor is
      // grabbed and no overlay is shown. A failing handle is rethrown as an unchecked
      // IllegalStateException to whatever evaluates the gate.
      ToggleSprint policy = new ToggleSprint(host.releaseId(), () -> {
        try {
          return inWorld.getAsBoolean()
              && (boolean) windowActive.invoke(minecraft)
              && (boolean) cursorGrabbed.invoke(minecraft)
              && overlay.invoke(minecraft) == null;
        } catch (Throwable unavailable) {
          throw new IllegalStateException(unavailable);
        }
      });
      // The policy's hooks go into the list before FlyBoost.bind runs, and it receives the same
      // list and gate.
      hooks.addAll(policy.hooks);
      policy.flyBoost = FlyBoost.bind(host, bindings, minecraft, policy.gameplay, hooks);
      return policy;
    } catch (UnresolvedSymbolException unavailable) {
      host.log("Toggle Sprint unavailable", unavailable);
      return null;
    }
  }

  List<HookSpec> hooks() {
    return hooks;
  }

  @Override
  public boolean available(HookInstaller installer) {
    // 1.20.1 requires the sneak and player hooks, 1.21.4 requires all three, and later releases
    // require sneak and sprint.
    return hooks.stream().allMatch(hook -> installer.active(hook.id()));
  }

  @Override
  public void hold(boolean sprint, boolean sneak) {
    this.sprint = sprint;
    this.sneak = sneak;
  }

  private HookSpec hook(String id, String method, int calls) {
    return new HookSpec(
        id, method, HookSpec.Site.MOVEMENT_KEY, calls, List.of(), false, (events, args) -> {
          // The player hook's id is not SNEAK, so it follows the sprint flag. The observer only
          // ever forces true, so a key that is physically pressed still reads as down.
          if ((SNEAK.equals(id) ? sneak : sprint) && gameplay.getAsBoolean()) {
            args[0] = Boolean.TRUE;
          }
        });
  }

  /** Matches isDown() calls directly on the sneak or sprint key mapping field of Options. */
  static Predicate<AbstractInsnNode> keyRead(HookSpec hook, NameResolver names) {
    // The player hook, like the sprint hook, resolves to keySprint.
    String field = CLIENT + "Options#"
        + (SNEAK.equals(hook.id()) ? "keyShift" : "keySprint");
    String owner = names.owner(field);
    String name = names.memberName(field);
    String descriptor = names.descriptor(field);
    ModernZoomPatch.Call get = new ModernZoomPatch.Call(
        names, CLIENT + "KeyMapping#isDown()Z");
    return node -> {
      if (!get.matches(node)) {
        return false;
      }
      // Only a GETFIELD directly before the call matches, as in options.keyShift.isDown(); a key
      // mapping first stored in a local is not matched.
      AbstractInsnNode before = HookPatch.precedingInstruction(node);
      return before instanceof FieldInsnNode load
          && load.getOpcode() == Opcodes.GETFIELD
          && owner.equals(load.owner)
          && name.equals(load.name)
          && descriptor.equals(load.desc);
    };
  }

  /**
   * Passes a one-element array to the observer and combines the vanilla key
   * value with whether the observer set it to true: ORed, or for
   * locator-presence ANDed with its negation.
   */
  static InsnList callback(String session, String id) {
    MethodNode method = new MethodNode();
    InstructionAdapter out = new InstructionAdapter(method);
    Type object = Type.getType(Object.class);
    out.aconst(session);
    out.aconst(id);
    // The stack holds the vanilla boolean on entry. The array's single element starts as null, so
    // the observer sees args[0] as null.
    out.iconst(1);
    out.newarray(object);
    out.dupX2(); // keeps a copy of the array below session and id
    out.invokestatic(
        "neutron/bridge/ModernEventBridgeV1", "observe",
        "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V", false);
    // Boolean.TRUE.equals(element) yields 1 only when the observer stored Boolean.TRUE; null or
    // any other value yields 0.
    out.iconst(0);
    out.aload(object);
    out.iconst(1);
    out.invokestatic("java/lang/Boolean", "valueOf", "(Z)Ljava/lang/Boolean;", false);
    out.swap();
    out.invokevirtual("java/lang/Boolean", "equals", "(Ljava/lang/Object;)Z", false);
    // Example: vanilla 0 with TRUE gives 0 | 1 = 1. For locator-presence, vanilla 1 with TRUE
    // gives 1 & (1 ^ 1) = 0.
    if ("locator-presence".equals(id)) {
      out.iconst(1);
      out.xor(Type.INT_TYPE);
      out.and(Type.INT_TYPE);
    } else {
      out.or(Type.INT_TYPE);
    }
    return method.instructions;
  }
}
