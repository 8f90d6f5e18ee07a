/*
 * Places a fixed-size settings button on the multiplayer server list screen through game members
 * bound by MemberBindings. The constructor binds every handle and prepares the label and press
 * callback once. update reads the screen's size and children and passes them to the
 * ServerListButton logic, which calls back into bounds, add and remove. A press reaches the
 * Consumer given at construction with the pressed button.
 */
package neutron.adapter.common.screen;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandleProxies;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;
import java.util.function.Consumer;

import neutron.adapter.common.binding.MemberBindings;
import neutron.core.portable.menu.ServerListButton;
import neutron.core.portable.ui.PixelRect;

/** Adds a settings button to the multiplayer server list screen. */
final class MultiplayerButton extends ServerListButton {
    static final String SERVER_LIST =
            "net/minecraft/client/gui/screens/multiplayer/JoinMultiplayerScreen";
    private static final String BUTTON = "net/minecraft/client/gui/components/Button";
    private static final String BUILDER = "net/minecraft/client/gui/components/Button$Builder";
    private static final String WIDGET = "net/minecraft/client/gui/components/AbstractWidget";
    private static final String SCREEN = "net/minecraft/client/gui/screens/Screen#";
    private static final String LISTENER =
            "Lnet/minecraft/client/gui/components/events/GuiEventListener;";

    private final Class<?> widget;
    private final MethodHandle width, height, children, addWidget, removeWidget;
    private final MethodHandle builder, size, build;
    private final MethodHandle widgetX, widgetY, widgetWidth, widgetHeight;
    /**
     * Built once and shared by every button this instance adds: a literal Neutron component and an
     * instance of the builder's press interface.
     */
    private final Object label, onPress;

    MultiplayerButton(MemberBindings bindings, Consumer<Object> press) {
        widget = bindings.type(WIDGET);
        widgetX = bindings.bind(WIDGET + "#getX()I", MemberBindings.Kind.VIRTUAL);
        widgetY = bindings.bind(WIDGET + "#getY()I", MemberBindings.Kind.VIRTUAL);
        widgetWidth = bindings.bind(WIDGET + "#getWidth()I", MemberBindings.Kind.VIRTUAL);
        widgetHeight = bindings.bind(WIDGET + "#getHeight()I", MemberBindings.Kind.VIRTUAL);
        width = bindings.bind(SCREEN + "width", MemberBindings.Kind.GET);
        height = bindings.bind(SCREEN + "height", MemberBindings.Kind.GET);
        children = bindings.bind(
                SCREEN + "children()Ljava/util/List;", MemberBindings.Kind.VIRTUAL);
        addWidget = bindings.bind(SCREEN + "addRenderableWidget(" + LISTENER + ")" + LISTENER,
                MemberBindings.Kind.VIRTUAL);
        removeWidget = bindings.bind(SCREEN + "removeWidget(" + LISTENER + ")V",
                MemberBindings.Kind.VIRTUAL);
        builder = bindings.bind(BUTTON + "#builder(Lnet/minecraft/network/chat/Component;"
                + "Lnet/minecraft/client/gui/components/Button$OnPress;)L" + BUILDER + ";",
                MemberBindings.Kind.STATIC);
        size = bindings.bind(BUILDER + "#bounds(IIII)L" + BUILDER + ";",
                MemberBindings.Kind.VIRTUAL);
        build = bindings.bind(BUILDER + "#build()L" + BUTTON + ";",
                MemberBindings.Kind.VIRTUAL);
        label = MemberBindings.call(
                bindings.bind("net/minecraft/network/chat/Component#literal(Ljava/lang/String;)"
                        + "Lnet/minecraft/network/chat/MutableComponent;",
                        MemberBindings.Kind.STATIC), "Neutron");
        try {
            // Wraps press.accept as whatever interface the builder's second parameter declares, so
            // a click calls press with the pressed button as its argument.
            MethodHandle accept = MethodHandles.publicLookup().findVirtual(Consumer.class,
                    "accept", MethodType.methodType(void.class, Object.class));
            onPress = MethodHandleProxies.asInterfaceInstance(
                    builder.type().parameterType(1), accept.bindTo(press));
        } catch (ReflectiveOperationException impossible) {
            // Consumer.accept(Object) is a public interface method, so this lookup cannot fail.
            throw new AssertionError(impossible);
        }
    }

    void update(Object screen) {
        // Reads the screen's width and height fields and its children list for the inherited
        // placement logic.
        update(screen, (Integer) MemberBindings.call(width, screen),
                (Integer) MemberBindings.call(height, screen),
                (List<?>) MemberBindings.call(children, screen));
    }

    @Override protected PixelRect bounds(Object candidate) {
        // Only widgets with positive width and height yield a rectangle; anything else returns
        // null.
        if (!widget.isInstance(candidate)) return null;
        int w = (Integer) MemberBindings.call(widgetWidth, candidate);
        int h = (Integer) MemberBindings.call(widgetHeight, candidate);
        if (w <= 0 || h <= 0) return null;
        return new PixelRect((Integer) MemberBindings.call(widgetX, candidate),
                (Integer) MemberBindings.call(widgetY, candidate), w, h);
    }

    @Override protected Object add(Object screen, int x) {
        Object builder = MemberBindings.call(
                this.builder, label, onPress);
        // The button is 54 by 20 pixels at y 4, with only x chosen by the caller; it is registered
        // through addRenderableWidget and that call's result is returned.
        builder = MemberBindings.call(size, builder, x, 4, 54, 20);
        return MemberBindings.call(addWidget, screen, MemberBindings.call(build, builder));
    }

    @Override protected void remove(Object screen, Object button) {
        MemberBindings.call(removeWidget, screen, button);
    }
}
