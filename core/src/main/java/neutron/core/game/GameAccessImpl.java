/*
 * The core's reach into the running 1.8.9 client, by reflection on names translated through
 * Mappings: the Minecraft singleton, its screen, display size and client-thread task queue. It also
 * owns the two screens the core shows, the click GUI and the replay viewer. Both are instances of
 * one class generated here (a GuiScreen subclass whose input and draw methods call
 * Bridge.handler) and defined next to the game through the defineClass function the start gives;
 * each handler method checks which of the two screens it was called for. The replay bridge holds
 * what the game's world tick consults, and the recording being played back.
 */
package neutron.core.game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Future;
import java.util.function.Function;

import neutron.core.mapping.Mappings;
import neutron.core.replay.Playback;
import neutron.core.replay.Recording;
import neutron.shaded.asm.ClassWriter;
import neutron.shaded.asm.Label;
import neutron.shaded.asm.MethodVisitor;
import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;

/** Reflective access to the running 1.8.9 client. */
public final class GameAccessImpl {
    static final String MC = "net/minecraft/client/Minecraft";
    static final String SCREEN = "net/minecraft/client/gui/GuiScreen";
    private static final String HANDLER = "neutron/bridge/Bridge$Handler";
    private static final String SCREEN_CLASS = "neutron/generated/NeutronScreen";

    private final Mappings mappings;
    private final ClassLoader loader;
    private final Function<byte[], Class<?>> defineClass;
    private final Object minecraft;
    private final Field currentScreen;
    private final Field displayWidth;
    private final Field displayHeight;
    private final Method displayGuiScreen;
    private final Method addScheduledTask;
    private final Class<?> screenType;
    private final RenderAccess renderAccess;
    private final ReplayBridge replayBridge = new ReplayBridge();
    private Class<?> neutronScreen;
    private volatile Object clickGui;
    private volatile Object replayScreen;
    /** The screen the click GUI was opened from; closing the click GUI goes back to it. */
    private Object parent;

    public GameAccessImpl(Class<?> mcClass, Mappings mappings, Function<byte[], Class<?>> defineClass) {
        this.mappings = mappings;
        this.loader = mcClass.getClassLoader();
        this.defineClass = defineClass;
        minecraft = Mappings.call(mappings.method(mcClass, MC, "getMinecraft", "()L" + MC + ";"), null);
        currentScreen = mappings.field(mcClass, MC, "currentScreen");
        displayWidth = mappings.field(mcClass, MC, "displayWidth");
        displayHeight = mappings.field(mcClass, MC, "displayHeight");
        displayGuiScreen = mappings.method(mcClass, MC, "displayGuiScreen", "(L" + SCREEN + ";)V");
        addScheduledTask = mappings.method(mcClass, MC, "addScheduledTask",
                "(Ljava/lang/Runnable;)Lcom/google/common/util/concurrent/ListenableFuture;");
        screenType = mappings.type(SCREEN, loader);
        renderAccess = new RenderAccess(this);
    }

    public Mappings mappings() {
        return mappings;
    }

    /** The names the visual (render) hooks and reflective drawing use. */
    public Mappings visualMappings() {
        return mappings;
    }

    public ClassLoader loader() {
        return loader;
    }

    /** The Minecraft singleton. */
    public Object minecraft() {
        return minecraft;
    }

    /** A field of the Minecraft singleton, by MCP name. */
    public Object client(String field) {
        return Mappings.get(mappings.field(minecraft.getClass(), MC, field), minecraft);
    }

    /** The class that draws the in-game HUD (GuiIngame, or Forge's GuiIngameForge). */
    public Class<?> hudRenderer() {
        return client("ingameGUI").getClass();
    }

    /** Runs task on the client thread (at once when called there). */
    public Future<?> schedule(Runnable task) {
        return (Future<?>) Mappings.call(addScheduledTask, minecraft, task);
    }

    public RenderAccess renderAccess() {
        return renderAccess;
    }

    public ReplayBridge replayBridge() {
        return replayBridge;
    }

    public Object currentScreen() {
        return Mappings.get(currentScreen, minecraft);
    }

    public boolean hasOpenScreen() {
        return currentScreen() != null;
    }

    public boolean isClickGuiOpen() {
        Object gui = clickGui;
        return gui != null && currentScreen() == gui;
    }

    public boolean isCurrentClickGui(Object screen) {
        return screen != null && screen == clickGui && currentScreen() == screen;
    }

    public boolean isCurrentReplayScreen(Object screen) {
        return screen != null && screen == replayScreen && currentScreen() == screen;
    }

    /** Shows the click GUI (over no other screen). */
    public void openClickGui() {
        parent = null;
        clickGui = newScreen();
        display(clickGui);
    }

    /**
     * Shows the click GUI in place of screen, which it returns to when closed. False when screen
     * is no longer the current one.
     */
    public boolean openClickGuiFrom(Object screen) {
        if (screen == null || currentScreen() != screen) {
            return false;
        }
        Object gui = newScreen();
        clickGui = gui;
        display(gui);
        parent = screen;
        return true;
    }

    /** Shows the replay viewer. */
    public void openReplayScreen() {
        replayScreen = newScreen();
        display(replayScreen);
    }

    /** Closes the current screen, going back to the screen the click GUI was opened from. */
    public void closeScreen() {
        Object back = currentScreen() == clickGui ? parent : null;
        display(back);
    }

    /**
     * The game is closing screen: closing the click GUI drops the screen it was opened from, and
     * closing the replay viewer lets the world run again.
     */
    public void screenRemoved(Object screen) {
        if (screen == clickGui) {
            parent = null;
        }
        if (screen == replayScreen) {
            replayBridge.freezeWorld(false);
        }
    }

    /** True when renderer is the in-game pause menu. */
    public boolean isPauseMenu(Object renderer) {
        return renderer != null && mappings.type("net/minecraft/client/gui/GuiIngameMenu", loader)
                .isInstance(renderer);
    }

    public int displayWidth() {
        return (Integer) Mappings.get(displayWidth, minecraft);
    }

    public int displayHeight() {
        return (Integer) Mappings.get(displayHeight, minecraft);
    }

    /** The framebuffer size in pixels: {width, height}. */
    public int[] framebufferSize() {
        return new int[] {displayWidth(), displayHeight()};
    }

    /** The GUI size in scaled units, as ScaledResolution gives it: {width, height}. */
    public int[] scaledSize() {
        int scale = scaleFactor();
        return new int[] {(int) Math.ceil(displayWidth() / (double) scale),
            (int) Math.ceil(displayHeight() / (double) scale)};
    }

    /** The GUI scale factor, from the game's ScaledResolution. */
    public int scaleFactor() {
        String type = "net/minecraft/client/gui/ScaledResolution";
        try {
            Object resolution = mappings.type(type, loader).getConstructor(minecraft.getClass())
                    .newInstance(minecraft);
            return (Integer) Mappings.call(mappings.method(resolution.getClass(), type,
                    "getScaleFactor", "()I"), resolution);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException(failure);
        }
    }

    /** The name of the signed-in player. */
    public String username() {
        String session = "net/minecraft/util/Session";
        Object value = Mappings.call(mappings.method(minecraft.getClass(), MC, "getSession",
                "()L" + session + ";"), minecraft);
        return (String) Mappings.call(mappings.method(value.getClass(), session, "getUsername",
                "()Ljava/lang/String;"), value);
    }

    /**
     * Lays the open screen out again at size ({width, height}; null: the game's GUI size), as the
     * game does on a resize.
     */
    public void layOutScreen(int[] size) {
        Object screen = currentScreen();
        if (screen != null) {
            int[] at = size != null ? size : scaledSize();
            Mappings.call(mappings.method(screenType, SCREEN, "setWorldAndResolution", "(L" + MC + ";II)V"),
                    screen, minecraft, at[0], at[1]);
        }
    }

    private void display(Object screen) {
        Mappings.call(displayGuiScreen, minecraft, screen);
    }

    private synchronized Object newScreen() {
        try {
            if (neutronScreen == null) {
                neutronScreen = defineClass.apply(screenClass());
            }
            return neutronScreen.getConstructor().newInstance();
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Could not create the Neutron screen", failure);
        }
    }

    /**
     * The bytes of the generated screen: a GuiScreen whose draw, click, release, mouse input, key
     * and close methods hand the call to Bridge.handler, once as a click-GUI call and once as a
     * replay-viewer call, and that does not pause the game. A failing handler call is reported to
     * the handler's onHookError.
     */
    private byte[] screenClass() {
        String parentName = mappings.className(SCREEN);
        String screenDesc = "Ljava/lang/Object;";
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS) {
            @Override
            protected String getCommonSuperClass(String a, String b) {
                return "java/lang/Object";
            }
        };
        cw.visit(Opcodes.V1_6, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER, SCREEN_CLASS, null, parentName, null);
        MethodVisitor init = cw.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
        init.visitVarInsn(Opcodes.ALOAD, 0);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, parentName, "<init>", "()V", false);
        init.visitInsn(Opcodes.RETURN);
        init.visitMaxs(0, 0);
        init.visitEnd();
        String size = "WH";
        forward(cw, "drawScreen", "(IIF)V", "ILOAD 1,ILOAD 2," + size + ",FLOAD 3",
                "drawScreen", "replayScreenDraw", "(" + screenDesc + "IIIIF)V", false);
        forward(cw, "mouseClicked", "(III)V", "ILOAD 1,ILOAD 2,ILOAD 3",
                "mouseClicked", "replayScreenMouseClicked", "(" + screenDesc + "III)V", false);
        forward(cw, "mouseReleased", "(III)V", "ILOAD 1,ILOAD 2,ILOAD 3",
                "mouseReleased", "replayScreenMouseReleased", "(" + screenDesc + "III)V", false);
        forward(cw, "handleMouseInput", "()V", size,
                "mouseInput", "replayScreenMouseInput", "(" + screenDesc + "II)V", true);
        forward(cw, "keyTyped", "(CI)V", "ILOAD 1,ILOAD 2",
                "keyTyped", "replayScreenKeyTyped", "(" + screenDesc + "CI)V", false);
        forward(cw, "onGuiClosed", "()V", "",
                "screenClosed", "replayScreenClosed", "(" + screenDesc + ")V", false);
        MethodVisitor pause = cw.visitMethod(Opcodes.ACC_PUBLIC,
                mappings.method(SCREEN, "doesGuiPauseGame", "()Z"), "()Z", null, null);
        pause.visitInsn(Opcodes.ICONST_0);
        pause.visitInsn(Opcodes.IRETURN);
        pause.visitMaxs(0, 0);
        pause.visitEnd();
        cw.visitEnd();
        return cw.toByteArray();
    }

    /**
     * One overriding method: optionally the super call first, then each handler method with this
     * and the loads in args ("WH" loads the screen's width and height fields).
     */
    private void forward(ClassWriter cw, String name, String desc, String args, String clickGui,
                         String replay, String handlerDesc, boolean callSuper) {
        String runtime = mappings.method(SCREEN, name, desc);
        MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC, runtime, desc, null,
                new String[] {"java/io/IOException"});
        if (callSuper) {
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitMethodInsn(Opcodes.INVOKESPECIAL, mappings.className(SCREEN), runtime, desc, false);
        }
        int handler = Type.getArgumentsAndReturnSizes(desc) >> 2;
        Label start = new Label();
        Label end = new Label();
        Label failed = new Label();
        Label done = new Label();
        mv.visitTryCatchBlock(start, end, failed, "java/lang/Throwable");
        mv.visitLabel(start);
        mv.visitFieldInsn(Opcodes.GETSTATIC, "neutron/bridge/Bridge", "handler", "L" + HANDLER + ";");
        mv.visitVarInsn(Opcodes.ASTORE, handler);
        mv.visitVarInsn(Opcodes.ALOAD, handler);
        mv.visitJumpInsn(Opcodes.IFNULL, end);
        for (String method : new String[] {clickGui, replay}) {
            mv.visitVarInsn(Opcodes.ALOAD, handler);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            for (String load : args.split(",")) {
                if (load.equals("WH")) {
                    for (String field : new String[] {"width", "height"}) {
                        mv.visitVarInsn(Opcodes.ALOAD, 0);
                        mv.visitFieldInsn(Opcodes.GETFIELD, mappings.className(SCREEN),
                                mappings.field(SCREEN, field), "I");
                    }
                } else if (!load.isEmpty()) {
                    String[] op = load.split(" ");
                    mv.visitVarInsn(op[0].equals("FLOAD") ? Opcodes.FLOAD : Opcodes.ILOAD,
                            Integer.parseInt(op[1]));
                }
            }
            mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, HANDLER, method, handlerDesc, true);
        }
        mv.visitLabel(end);
        mv.visitJumpInsn(Opcodes.GOTO, done);
        mv.visitLabel(failed);
        mv.visitVarInsn(Opcodes.ASTORE, handler + 1);
        mv.visitFieldInsn(Opcodes.GETSTATIC, "neutron/bridge/Bridge", "handler", "L" + HANDLER + ";");
        mv.visitJumpInsn(Opcodes.IFNULL, done);
        mv.visitFieldInsn(Opcodes.GETSTATIC, "neutron/bridge/Bridge", "handler", "L" + HANDLER + ";");
        mv.visitVarInsn(Opcodes.ALOAD, handler + 1);
        mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, HANDLER, "onHookError", "(Ljava/lang/Throwable;)V", true);
        mv.visitLabel(done);
        mv.visitInsn(Opcodes.RETURN);
        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }

    /** Replay-viewer state the game's world tick consults, and the playback of a recording. */
    public final class ReplayBridge {
        private volatile boolean freezeWorld;
        private volatile Playback playback;

        /** Freezes (or releases) the world while the replay viewer is shown. */
        public void freezeWorld(boolean frozen) {
            freezeWorld = frozen;
        }

        /**
         * True when the world's tick is to be skipped: the world is a playback's, whose time and
         * weather come from the recording, or the viewer is open and freezes it.
         */
        public boolean skipWorldTick(Object worldClient) {
            return worldClient != null && (playback != null || freezeWorld && replayScreen != null
                    && currentScreen() == replayScreen);
        }

        /** Plays the recording called name back, from the replay viewer (ending any playback). */
        public void play(String name, List<Recording.Packet> packets) throws ReflectiveOperationException {
            stop();
            playback = new Playback(mappings, minecraft, replayScreen, username(), name, packets);
        }

        /** The playback running, or null. */
        public Playback playback() {
            return playback;
        }

        /** Ends the playback, unloading its world. */
        public void stop() {
            Playback current = playback;
            playback = null;
            if (current != null) {
                current.stop();
            }
        }

        /** Ends replay viewing: the playback stops, the world runs again and the viewer is forgotten. */
        public void dispose() {
            stop();
            freezeWorld = false;
            if (replayScreen != null && currentScreen() == replayScreen) {
                display(null);
            }
            replayScreen = null;
        }
    }

    /** The buttons of screen (its buttonList field). */
    @SuppressWarnings("unchecked")
    public List<Object> buttons(Object screen) {
        return (List<Object>) Mappings.get(mappings.field(screenType, SCREEN, "buttonList"), screen);
    }
}
