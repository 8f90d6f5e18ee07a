/*
 * GameTransformer's rules, through its install on test fakes of the game classes (net.minecraft.*
 * in the test sources, MCP names): an Instrumentation proxy hands it the fakes' bytes, and the
 * rewritten classes are defined in a loader of their own and run with a Bridge.handler proxy.
 */
package neutron.core.hook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import neutron.bridge.Bridge;
import neutron.core.mapping.Mappings;
import neutron.shaded.asm.ClassReader;
import neutron.shaded.asm.ClassWriter;
import neutron.shaded.asm.MethodVisitor;
import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.commons.ClassRemapper;
import neutron.shaded.asm.commons.SimpleRemapper;

/**
 * Each test installs GameTransformer through an Instrumentation proxy, then checks the lines it
 * logged, the Bridge calls it recorded or what the rewritten classes compute.
 */
class GameTransformerTest {
    /**
     * Arguments of the latest call to each Bridge.Handler method, keyed by method name; a repeated
     * call overwrites the earlier one.
     */
    private final Map<String, Object[]> calls = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    /**
     * Bytes the transformer returned for each retransformed class, keyed by binary name with dots,
     * which load then defines.
     */
    private final Map<String, byte[]> rewritten = new HashMap<>();

    @AfterEach
    void detach() {
        // Clearing the static handler keeps one test's proxy from answering the next test's
        // rewritten classes.
        Bridge.handler = null;
    }

    @Test
    void reportsEachSiteThatDidNotAttach() throws Exception {
        install(net.minecraft.client.Minecraft.class);
        // Keyboard.next attached, Mouse.next (the same handler) did not: that site is still listed.
        String report = log.stream().filter(line -> line.startsWith("hooks installed")).findFirst().orElseThrow();
        assertTrue(report.contains("Bridge.keyboardEvent at org/lwjgl/input/Mouse.next()Z"), report);
    }

    @Test
    void callLevelFailureGoesToOnHookErrorAndTheGameKeepsItsValue() throws Exception {
        // The class comes from load's own loader, so drawChat runs the rewritten bytes and not the
        // test's compiled fake.
        Object chat = load(install(net.minecraft.client.gui.GuiNewChat.class)).getConstructor().newInstance();
        chat.getClass().getMethod("drawChat", int.class).invoke(chat, 7);
        // 1000 * 7 + 2 lines = 7002: the chatView call threw, yet drawChat kept the value it
        // computes by itself.
        assertEquals(7002L, chat.getClass().getField("drawn").get(chat));
        // The exception the proxy threw reaches onHookError as its first argument.
        assertEquals("chatView failed", ((Throwable) calls.get("onHookError")[0]).getMessage());
    }

    @Test
    void freelookFrameGetsWhetherTheWindowIsActive() throws Exception {
        Object renderer = load(install(net.minecraft.client.renderer.EntityRenderer.class)).getConstructor()
                .newInstance();
        // load's Display.isActive returns true, so the frame's check reads true.
        renderer.getClass().getMethod("updateCameraAndRender", float.class, long.class).invoke(renderer, 1f, 0L);
        assertEquals(true, calls.get("freelookFrame")[0]);
        // The message supplier runs only on failure and shows the Throwable onHookError received.
        assertTrue(!calls.containsKey("onHookError"), () -> String.valueOf(calls.get("onHookError")[0]));
    }

    @Test
    void underSrgNamesASiteLeftOutKeepsTheOtherSitesOfItsClass() throws Exception {
        // A Forge client: the screen's keyboard site (handleInput) has no SRG name and is left out.
        Map<String, String> srg = Map.of("net/minecraft/client/Minecraft.runTick()V", "func_71407_l",
                "net/minecraft/client/gui/GuiIngame.renderGameOverlay(F)V", "func_175180_a",
                "net/minecraft/client/gui/GuiScreen.handleMouseInput()V", "func_146274_d");
        Map<String, byte[]> own = new HashMap<>();
        for (String name : List.of("net/minecraft/client/Minecraft", "net/minecraft/client/gui/GuiIngame",
                "net/minecraft/client/gui/GuiScreen")) {
            ClassWriter writer = new ClassWriter(0);
            // SimpleRemapper looks methods up as owner.name plus descriptor, so only these three
            // are renamed and every other member keeps its name.
            new ClassReader(bytes(name)).accept(new ClassRemapper(writer, new SimpleRemapper(srg)), 0);
            own.put(name.replace('/', '.'), writer.toByteArray());
        }
        // The renamed classes are defined in this loader, ahead of the test's compiled ones, so
        // detection and transformation see the SRG names.
        ClassLoader game = loader(own);
        // Passing own makes the retransform read the renamed bytes instead of the class resources.
        GameTransformer hooks = install(new Class<?>[] {game.loadClass("net.minecraft.client.Minecraft"),
                game.loadClass("net.minecraft.client.gui.GuiIngame"), game.loadClass("net.minecraft.client.gui.GuiScreen")},
                own);
        assertTrue(log.stream().anyMatch(line -> line.contains("names not in this game") && line.contains("keyboardEvent")),
                log::toString);
        // Another hook is still reported as attached after the keyboard site was left out.
        assertTrue(hooks.attached("tooltipMouseInput"), log::toString);
    }

    /** Installs the hooks on the fake and the required-site fakes; returns the fake's runtime name. */
    private String install(Class<?> fake) throws Exception {
        // The client and HUD go first because the other install hands loaded[0] and loaded[1] to
        // GameTransformer; Map.of() makes every class's bytes come from the test resources.
        install(new Class<?>[] {net.minecraft.client.Minecraft.class, net.minecraft.client.gui.GuiIngame.class, fake},
                Map.of());
        // The handler is set after install, so it only serves calls from rewritten classes loaded
        // later.
        Bridge.handler = (Bridge.Handler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Bridge.Handler.class}, (proxy, method, args) -> {
                    calls.put(method.getName(), args);
                    if (method.getName().equals("chatView")) {
                        throw new IllegalStateException("chatView failed");
                    }
                    Class<?> type = method.getReturnType();
                    // Boolean hooks get false, other primitive returns a boxed zero of their type,
                    // and void or reference returns null; a proxy returning null for a primitive
                    // would throw NullPointerException.
                    return type == boolean.class ? false : type.isPrimitive() && type != void.class ? zero(type) : null;
                });
        return fake.getName();
    }

    /** Installs the hooks on the loaded classes (the client, its HUD, ...), own giving the bytes of those it holds. */
    private GameTransformer install(Class<?>[] loaded, Map<String, byte[]> own) throws Exception {
        // Mappings.detect is given the client class, and every logged line lands in log.
        GameTransformer hooks = new GameTransformer(loaded[0], loaded[1], Mappings.detect(loaded[0]), log::add, true);
        // Transformers that install registers; retransformClasses uses only the first.
        List<ClassFileTransformer> added = new ArrayList<>();
        hooks.install((Instrumentation) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Instrumentation.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "addTransformer" -> added.add((ClassFileTransformer) args[0]);
                    case "getAllLoadedClasses" -> loaded;
                    case "isModifiableClass" -> true;
                    case "retransformClasses" -> {
                        for (Class<?> type : (Class<?>[]) args[0]) {
                            String name = type.getName().replace('.', '/');
                            // The first transformer receives the class, its loader and bytes taken
                            // from own when present, otherwise from the compiled resource; no
                            // protection domain is given.
                            byte[] out = added.get(0).transform(type.getClassLoader(), name, type, null,
                                    own.getOrDefault(type.getName(), bytes(name)));
                            // A transformer returns null for an unchanged class; that null value
                            // makes load's loader find no bytes and fall back to the test's class.
                            rewritten.put(name.replace('/', '.'), out);
                        }
                        // retransformClasses returns void, so the switch yields null.
                        yield null;
                    }
                    default -> null;
                }));
        return hooks;
    }

    private static Object zero(Class<?> type) {
        // Boxed zero in the return type: float, long, double, or otherwise an Integer 0.
        return type == float.class ? 0f : type == long.class ? 0L : type == double.class ? 0d : 0;
    }

    /** The rewritten class, defined with a Display whose window is active. */
    private Class<?> load(String name) throws ClassNotFoundException {
        // A copy, so the Display entry never goes into rewritten.
        Map<String, byte[]> own = new HashMap<>(rewritten);
        // COMPUTE_MAXS has ASM work out the stack and locals, so the visitMaxs(0, 0) below is
        // replaced.
        ClassWriter display = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        display.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, "org/lwjgl/opengl/Display", null, "java/lang/Object", null);
        MethodVisitor active = display.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, "isActive", "()Z", null, null);
        active.visitInsn(Opcodes.ICONST_1);
        active.visitInsn(Opcodes.IRETURN);
        active.visitMaxs(0, 0);
        own.put("org.lwjgl.opengl.Display", display.toByteArray());
        // Each call builds a new loader, so the rewritten class and Display are defined again for
        // every test.
        return loader(own).loadClass(name);
    }

    /** A loader defining the classes of own (by binary name) itself, before its parent. */
    private ClassLoader loader(Map<String, byte[]> own) {
        return new ClassLoader(getClass().getClassLoader()) {
            @Override
            protected synchronized Class<?> loadClass(String type, boolean resolve) throws ClassNotFoundException {
                // Before the parent is asked, a name is looked up in own, so these classes take
                // precedence over the test's compiled ones.
                byte[] bytes = own.get(type);
                Class<?> found = findLoadedClass(type);
                // findLoadedClass returns a class this loader already defined, so a second request
                // does not define it twice.
                return found != null ? found : bytes != null ? defineClass(type, bytes, 0, bytes.length)
                        : super.loadClass(type, resolve);
            }
        };
    }

    private static byte[] bytes(String name) throws Exception {
        // getResourceAsStream returns null for a class file that is not on the classpath, which
        // makes readAllBytes throw NullPointerException.
        try (InputStream in = GameTransformerTest.class.getResourceAsStream("/" + name + ".class")) {
            return in.readAllBytes();
        }
    }
}
