/*
 * Redirects the game client's screenshot folder and replaces or augments the success message,
 * according to a Policy set at runtime. hook and successHook describe where the handlers run,
 * while isDirectoryStore, isSuccessMessage and callback find those bytecode sites with ASM and
 * build the injected calls to the event bridge. After a screenshot is saved, the wrapped message
 * consumer runs showFeedback on the client executor, which may queue a clipboard copy. That copy
 * runs on a single daemon thread in a separate helper JVM. The generation counter is shared by all
 * of these, and a policy change makes every pending step stale.
 */
package neutron.adapter.common.events;

import java.awt.AWTError;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.commons.InstructionAdapter;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.FrameNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.JumpInsnNode;
import neutron.shaded.asm.tree.LdcInsnNode;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.tree.VarInsnNode;
import neutron.spi.port.ScreenshotAccess;

public final class ScreenshotDirectory implements ScreenshotAccess {
  public static final String EVENT = "screenshot-directory";
  public static final String SUCCESS = "screenshot-success";

  /**
   * Read without locking by the client thread, the clipboard thread and the hook handlers; null
   * disables both hooks.
   */
  private volatile Policy policy;
  private Executor client;
  private BooleanSupplier hidden = () -> true;
  private boolean feedback;
  private boolean hud;
  private ThreadPoolExecutor clipboard;
  /**
   * Bumped on every policy change; work that captured an older value stops or falls back to
   * vanilla.
   */
  private volatile long generation;
  private final Function<File, ProcessBuilder> helper;
  private final long ownershipMillis;
  private final BooleanSupplier desktop;
  private static final String FORGE_EVENT =
      "net/minecraftforge/client/event/ScreenshotEvent";
  private static final String NEOFORGE_EVENT =
      "net/neoforged/neoforge/client/event/ScreenshotEvent";

  public ScreenshotDirectory() {
    // By default the helper JVM may keep clipboard ownership for 60,000 ms.
    this(ScreenshotDirectory::helperCommand,
        () -> desktopAvailable(System.getProperty("os.name"),
            System.getenv("DISPLAY")), 60_000L);
  }

  static boolean desktopAvailable(String os, String display) {
    // Only Linux with a non-blank DISPLAY and an executable java binary counts. For example,
    // ("Linux", ":0") passes when the binary exists, while any other OS name or a blank DISPLAY
    // fails.
    return "Linux".equalsIgnoreCase(os) && display != null
        && !display.isBlank() && java.nio.file.Files.isExecutable(javaExecutable());
  }

  private static java.nio.file.Path javaExecutable() {
    return java.nio.file.Path.of(System.getProperty("java.home"),
        "bin", "java");
  }

  static ProcessBuilder helperCommand(File file) {
    Class<?> helper = ScreenshotClipboardHelper.class;
    try {
      // The helper class's code source, which may be a jar or a directory, becomes the child JVM's
      // whole classpath.
      java.nio.file.Path provider = java.nio.file.Path.of(helper
          .getProtectionDomain().getCodeSource().getLocation().toURI());
      ProcessBuilder command = new ProcessBuilder(javaExecutable().toString(),
          "-Xmx128m", "-Djava.awt.headless=false", "-cp", provider.toString(),
          helper.getName(), file.getAbsolutePath());
      // Stripping these variables stops inherited JVM options from reaching the child process.
      command.environment().keySet().removeAll(List.of("JAVA_TOOL_OPTIONS",
          "_JAVA_OPTIONS", "JDK_JAVA_OPTIONS"));
      return command;
    } catch (URISyntaxException invalidLocation) {
      throw new IllegalStateException(invalidLocation);
    }
  }

  ScreenshotDirectory(Function<File, ProcessBuilder> helper,
      BooleanSupplier desktop, long ownershipMillis) {
    this.helper = helper;
    this.ownershipMillis = ownershipMillis;
    this.desktop = desktop;
  }

  public void bind(Object minecraft, BooleanSupplier hidden) {
    // A client that is not an Executor leaves client null, so capabilities must be called after
    // bind for feedback to see it.
    this.client = minecraft instanceof Executor executor ? executor : null;
    this.hidden = hidden;
  }

  public void capabilities(boolean successHook, boolean hudHook) {
    // Feedback needs both the success hook and a client executor to post work on.
    feedback = successHook && client != null;
    hud = hudHook;
  }

  public void policy(Policy value) {
    // The counter is bumped before the new policy is stored, and waiting copies are dropped.
    // In-flight wrappers and a running helper then see their captured generation as stale.
    generation++;
    policy = value;
    if (clipboard != null) clipboard.getQueue().clear();
  }

  public boolean directoryOnly() {
    return !feedback;
  }

  public boolean guiHidden() {
    // Without the HUD hook the GUI is always reported as hidden.
    return !hud || hidden.getAsBoolean();
  }

  public boolean toastAvailable() {
    return feedback && hud;
  }

  public boolean clipboardAvailable() {
    return feedback && desktop.getAsBoolean();
  }

  public HookSpec successHook(String release) {
    String name = switch (release) {
      case "1.21.11", "26.1", "26.1.1", "26.1.2" -> "lambda$grab$1";
      case "26.2", "26.3", "26.4" -> "lambda$grab$3";
      case "1.20.1", "1.21.4" -> "lambda$_grab$2";
      default -> throw new IllegalArgumentException(release);
    };
    String symbol = "net/minecraft/client/Screenshot#" + name
        + "(Lcom/mojang/blaze3d/platform/NativeImage;Ljava/io/File;"
        + "Ljava/util/function/Consumer;)V";
    // The handler receives the message consumer in args[0] and the saved file in args[1], matching
    // the array built by callback when success is true.
    return new HookSpec(SUCCESS, symbol, HookSpec.Site.SCREENSHOT_SUCCESS, 1,
        List.of(), false, (events, args) -> wrapSuccess(args));
  }

  private void wrapSuccess(Object[] args) {
    // The generation is captured when the screenshot is written, so a policy change before the
    // message arrives makes showFeedback fall back.
    long capture = generation;
    if (!feedback || policy == null) return;
    @SuppressWarnings("unchecked")
    Consumer<Object> vanilla = (Consumer<Object>) args[0];
    File file = (File) args[1];
    // Falls back to the vanilla message when the feedback is not shown.
    args[0] = (Consumer<Object>) message -> {
      try {
        // Feedback runs on the client thread. If the executor rejects the task, the vanilla
        // message is shown at once instead.
        client.execute(() -> {
          if (!showFeedback(file, capture)) vanilla.accept(message);
        });
      } catch (RejectedExecutionException rejected) {
        vanilla.accept(message);
      }
    };
  }

  private boolean showFeedback(File file, long capture) {
    Policy current = policy;
    // Returning false here hands the message back to the vanilla consumer.
    if (current == null || generation != capture) return false;
    try {
      if (current.copyAutomatically() && clipboardAvailable()) {
        queueCopy(file, capture);
      }
      // True means the toast replaces the vanilla message. A queued copy alone never suppresses
      // it.
      return toastAvailable() && current.replaceSuccess();
    } catch (RuntimeException | LinkageError | AWTError unavailable) {
      return false;
    }
  }

  private void queueCopy(File file, long capture) {
    if (clipboard == null) {
      // One thread and a one-slot queue with DiscardOldestPolicy: while a copy runs, each new
      // request evicts the one waiting. The daemon thread does not keep the JVM alive.
      clipboard = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
          new ArrayBlockingQueue<>(1), task -> {
            Thread thread = new Thread(task,
                "Neutron Screenshot Clipboard");
            thread.setDaemon(true);
            thread.setContextClassLoader(null);
            return thread;
          }, new ThreadPoolExecutor.DiscardOldestPolicy());
      // The idle thread ends after one second and is recreated on the next copy.
      clipboard.allowCoreThreadTimeOut(true);
    }
    clipboard.execute(() -> serveClipboard(file, capture));
  }

  // The helper process keeps clipboard ownership until it exits, a newer
  // copy is queued, the policy changes or the ownership time runs out.
  private void serveClipboard(File file, long capture) {
    if (generation != capture) return;
    Process owner = null;
    try {
      owner = helper.apply(file)
          .redirectOutput(ProcessBuilder.Redirect.DISCARD)
          .redirectError(ProcessBuilder.Redirect.DISCARD).start();
      // With the default 60,000 ms, the deadline is 60,000,000,000 ns ahead, which allows about
      // 600 polls of 100 ms.
      long deadline = System.nanoTime() + TimeUnit.MILLISECONDS
          .toNanos(ownershipMillis);
      // Subtracting before comparing keeps the test correct if nanoTime wraps around. A non-empty
      // queue means a newer copy is waiting.
      while (generation == capture && clipboard.getQueue().isEmpty()
          && System.nanoTime() - deadline < 0) {
        if (owner.waitFor(100, TimeUnit.MILLISECONDS)) return;
      }
    } catch (IOException | RuntimeException | LinkageError ignored) {
    } catch (InterruptedException interrupted) {
      Thread.currentThread().interrupt();
    } finally {
      if (owner != null && owner.isAlive()) {
        // Waiting for exit after the forced kill keeps two helpers from owning the clipboard at
        // once.
        owner.destroyForcibly().onExit().join();
      }
    }
  }

  static boolean isLoaderWriter(MethodNode method) {
    String prefix = "(Lcom/mojang/blaze3d/platform/NativeImage;Ljava/io/File;";
    String suffix = ";Ljava/util/function/Consumer;)V";
    boolean singleForge = method.desc.equals(prefix + "L" + FORGE_EVENT + suffix);
    boolean doubleForge = method.desc.equals(prefix
        + "Ljava/io/File;L" + FORGE_EVENT + suffix);
    boolean neoForge = method.desc.equals(prefix + "L" + NEOFORGE_EVENT + suffix);
    // Only static methods qualify.
    if ((method.access & Opcodes.ACC_STATIC) == 0) {
      return false;
    }
    // Each method name accepts only the descriptor shapes listed for it, built from FORGE_EVENT
    // and NEOFORGE_EVENT.
    return switch (method.name) {
      case "lambda$grab$1" -> doubleForge || neoForge;
      case "lambda$grab$3" -> singleForge || neoForge;
      case "lambda$_grab$2" -> singleForge || doubleForge || neoForge;
      default -> false;
    };
  }

  // Finds the event load of the loader's "result message is null" branch that
  // leads to the vanilla success message.
  private static AbstractInsnNode forgeResultGuard(MethodNode method,
      VarInsnNode consumer) {
    // Only the method's first jump is examined, and any mismatch ends the search with null. The
    // event must be loaded from the slot just before the consumer.
    for (AbstractInsnNode insn : method.instructions) {
      if (!(insn instanceof JumpInsnNode jump)) continue;
      if (jump.getOpcode() != Opcodes.IFNULL
          || !(jump.getPrevious() instanceof MethodInsnNode result)
          || result.getOpcode() != Opcodes.INVOKEVIRTUAL
          || !result.owner.equals(Type.getArgumentTypes(method.desc)
              [consumer.var - 1].getInternalName())
          || !result.name.equals("getResultMessage")
          || !result.desc.equals("()Lnet/minecraft/network/chat/Component;")
          || !(result.getPrevious() instanceof VarInsnNode event)
          || event.getOpcode() != Opcodes.ALOAD
          || event.var != consumer.var - 1) return null;
      // Pseudo-instructions (labels, line numbers, frames) have negative opcodes and are skipped.
      // The non-null path must GOTO past the consumer load.
      AbstractInsnNode skip = jump.label.getPrevious();
      while (skip != null && skip.getOpcode() < 0) skip = skip.getPrevious();
      if (!(skip instanceof JumpInsnNode end)
          || end.getOpcode() != Opcodes.GOTO
          || method.instructions.indexOf(end.label)
              <= method.instructions.indexOf(consumer)) return null;
      AbstractInsnNode block = jump.label.getNext();
      while (block != null && block.getOpcode() < 0) block = block.getNext();
      // The consumer load must sit in the same straight-line block that starts at the IFNULL
      // target.
      for (AbstractInsnNode at = consumer; at != null; at = at.getPrevious()) {
        if (at == block) return event;
        if (at instanceof FrameNode || at instanceof JumpInsnNode) return null;
      }
      return null;
    }
    return null;
  }

  static boolean isSuccessMessage(MethodNode method, AbstractInsnNode node) {
    if (!(node instanceof LdcInsnNode literal)
        || !"screenshot.success".equals(literal.cst)
        || !(node.getPrevious() instanceof VarInsnNode consumer)
        || consumer.getOpcode() != Opcodes.ALOAD) return false;
    boolean forge = isLoaderWriter(method);
    // For a static lambda the consumer is the last argument, for example slot 4 when the
    // descriptor has an extra File. Otherwise it is slot 2, after the image in 0 and the file in
    // 1.
    if (consumer.var != (forge ? Type.getArgumentTypes(method.desc).length - 1 : 2)) {
      return false;
    }
    AbstractInsnNode block = forge ? forgeResultGuard(method, consumer) : consumer;
    if (block == null) return false;
    String image = Type.getArgumentTypes(method.desc)[0].getInternalName();
    // The image's write call, taking the file from slot 1, must come before the block with no
    // frame or jump in between. Loader methods also need one of the two listed names.
    for (AbstractInsnNode previous = block.getPrevious();
        previous != null; previous = previous.getPrevious()) {
      if (previous instanceof FrameNode || previous instanceof JumpInsnNode) {
        return false;
      }
      if (previous instanceof MethodInsnNode call
          && call.getOpcode() == Opcodes.INVOKEVIRTUAL
          && call.owner.equals(image) && call.desc.equals("(Ljava/io/File;)V")
          && (!forge || call.name.equals("writeToFile")
              || call.name.equals("m_85056_"))
          && call.getPrevious() instanceof VarInsnNode file
          && file.getOpcode() == Opcodes.ALOAD
          && file.var == 1) return true;
    }
    return false;
  }

  static InsnList successCallback(String session) {
    return callback(session, SUCCESS, true);
  }

  public HookSpec hook(String release) {
    String method = switch (release) {
      case "26.1", "26.1.1", "26.1.2" -> completion("lambda$grab$0");
      case "1.21.11", "26.2", "26.3", "26.4" -> completion("lambda$grab$2");
      case "1.20.1", "1.21.4" ->
          "_grab(Ljava/io/File;Ljava/lang/String;Lcom/mojang/blaze3d/pipeline/RenderTarget;"
              + "Ljava/util/function/Consumer;)V";
      default -> throw new IllegalArgumentException(release);
    };
    return new HookSpec(EVENT, "net/minecraft/client/Screenshot#" + method,
        HookSpec.Site.SCREENSHOT_DIRECTORY, 1, List.of(), false, (events, args) -> {
          Policy current = policy;
          if (current == null) return;
          // A null or equal directory from the policy leaves the argument unchanged.
          java.nio.file.Path original = ((File) args[0]).toPath();
          java.nio.file.Path selected = current.directory(original);
          if (selected != null && !original.equals(selected)) {
            args[0] = selected.toFile();
          }
        });
  }

  private static String completion(String name) {
    return name + "(Ljava/io/File;Ljava/lang/String;"
        + "Ljava/util/function/Consumer;"
        + "Lcom/mojang/blaze3d/platform/NativeImage;)V";
  }

  static boolean isDirectoryStore(AbstractInsnNode node) {
    // Matches an ASTORE right after new File(parent, "screenshots") whose child name is loaded
    // directly by LDC.
    if (node.getOpcode() != Opcodes.ASTORE
        || !(node.getPrevious() instanceof MethodInsnNode init)
        || init.getOpcode() != Opcodes.INVOKESPECIAL
        || !init.owner.equals("java/io/File")
        || !init.name.equals("<init>")
        || !init.desc.equals("(Ljava/io/File;Ljava/lang/String;)V")
        || !(init.getPrevious() instanceof LdcInsnNode literal)) return false;
    return "screenshots".equals(literal.cst);
  }

  static InsnList callback(String session) {
    return callback(session, EVENT, false);
  }

  // Wraps the value on top of the stack in an argument array, reports it to
  // the event bridge and leaves the possibly replaced value on the stack.
  private static InsnList callback(String session, String event,
      boolean success) {
    MethodNode code = new MethodNode();
    InstructionAdapter out = new InstructionAdapter(code);
    Type object = Type.getType(Object.class);
    out.aconst(session);
    out.aconst(event);
    // The stack goes from [v] to [session, event, v] after dup2X1 and pop2, so the bridge
    // arguments sit beneath the value.
    out.dup2X1();
    out.pop2();
    out.iconst(success ? 2 : 1);
    out.newarray(object);
    // The value is stored into slot 0, leaving [session, event, array]. The success variant also
    // puts local 1, the File, into slot 1.
    out.dupX1();
    out.swap();
    out.iconst(0);
    out.swap();
    out.astore(object);
    if (success) {
      out.dup();
      out.iconst(1);
      out.load(1, Type.getType(File.class));
      out.astore(object);
    }
    // dupX2 keeps one array reference under the call's three arguments. After observe, element 0
    // is reloaded and cast, so a replacement from the bridge takes effect.
    out.dupX2();
    out.invokestatic("neutron/bridge/ModernEventBridgeV1", "observe",
        "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V", false);
    out.iconst(0);
    out.aload(object);
    out.checkcast(Type.getType(success ? Consumer.class : File.class));
    return code.instructions;
  }
}
