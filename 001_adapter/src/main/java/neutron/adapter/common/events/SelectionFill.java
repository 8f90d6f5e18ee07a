/*
 * Draws what a caller's block selection style adds to the game's outline, through the members
 * SelectionBindings binds for the release: the faces of the selected block's shape filled in the
 * style's colour (debug quads over each face of the shape's voxel grid, scaled a hair about the
 * shape's centre so they don't fight the block's own faces). Where the release draws the outline
 * from the block's outline state (1.21.11 and 26.x), the outline is drawn here too in the style's
 * colour and width (the shape renderer, or the collector's shape outline with the game's render
 * type), so the game's own draw is skipped; on 1.20.1 and 1.21.4 the game still draws it,
 * recoloured. values are what SelectionPatch hands over: {result, level renderer, the draw's
 * arguments, the hooked method's arguments}. With SharedConstants.DEBUG_SHAPES on, the game's
 * debug drawing is left alone.
 */
package neutron.adapter.common.events;

import static neutron.adapter.common.binding.MemberBindings.call;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Consumer;

import neutron.adapter.common.binding.MemberBindings;

final class SelectionFill {
    private static final float INFLATE = 1.002F;

    private final SelectionBindings b;
    private final boolean first, buffered, collector;
    /** The index in values of the hooked method's first argument. */
    private final int hooked;
    private final Object[] axes;
    /** Each direction's {axis, 1 when it points up the axis}. */
    private final Map<Object, int[]> sides = new IdentityHashMap<>();
    private final Class<?> faceConsumer, geometry, source, levelState;

    SelectionFill(MemberBindings members, String release, int drawArguments) {
        b = new SelectionBindings(members, release);
        first = release.equals("1.20.1");
        buffered = b.bufferedTypes != null;
        collector = b.submit != null;
        hooked = 2 + drawArguments;
        axes = new Object[] {call(b.axisX), call(b.axisY), call(b.axisZ)};
        sides.put(call(b.west), new int[] {0, 0});
        sides.put(call(b.east), new int[] {0, 1});
        sides.put(call(b.down), new int[] {1, 0});
        sides.put(call(b.up), new int[] {1, 1});
        sides.put(call(b.north), new int[] {2, 0});
        sides.put(call(b.south), new int[] {2, 1});
        faceConsumer = b.faces.type().parameterType(1);
        geometry = collector ? b.custom.type().parameterType(3) : null;
        source = collector ? null : b.flush.type().parameterType(0);
        levelState = b.camera == null ? null : b.camera.type().parameterType(0);
    }

    /**
     * Fills the selected block's faces with fill and, where it can, draws the outline in color
     * and width; true when it drew the whole selection.
     */
    boolean draw(Object[] values, int fill, int color, float width) {
        if (b.debug != null && (Boolean) call(b.debug)) return false;
        Object pose = values[2], shape;
        double[] offset;
        if (first) {
            // renderShape(pose, consumer, shape, x, y, z, r, g, b, a): the block's offset is given.
            shape = values[4];
            offset = new double[] {(Double) values[5], (Double) values[6], (Double) values[7]};
        } else if (buffered) {
            // renderHitOutline(pose, consumer, entity, camera x, y, z, pos, block state, colour).
            shape = call(b.select, values[9], call(b.world, values[1]), values[8], call(b.context, values[4]));
            offset = offset(values[8], (Double) values[5], (Double) values[6], (Double) values[7]);
        } else {
            // renderHitOutline(pose, consumer, camera x, y, z, state, colour, width) or
            // submitHitOutline(pose, collector, render type, state, colour, width, translucent).
            Object state = values[collector ? 5 : 7];
            shape = call(b.shape, state);
            Object eye = collector ? call(b.eye, call(b.camera, argument(values, levelState))) : null;
            offset = collector
                    ? offset(call(b.pos, state), (Double) call(b.eyeX, eye), (Double) call(b.eyeY, eye), (Double) call(b.eyeZ, eye))
                    : offset(call(b.pos, state), (Double) values[4], (Double) values[5], (Double) values[6]);
        }
        if ((Boolean) call(b.empty, shape)) return false;
        call(b.push, pose);
        try {
            call(b.translate, pose, offset[0], offset[1], offset[2]);
            if (collector) call(b.submit, values[3], pose, shape, values[4], color, width, values[8]);
            double[] centre = new double[3];
            for (int axis = 0; axis < 3; axis++) {
                centre[axis] = ((Double) call(b.min, shape, axes[axis]) + (Double) call(b.max, shape, axes[axis])) / 2;
            }
            call(b.translate, pose, centre[0], centre[1], centre[2]);
            call(b.scale, pose, INFLATE, INFLATE, INFLATE);
            call(b.translate, pose, -centre[0], -centre[1], -centre[2]);
            if (collector) {
                call(b.custom, values[3], pose, call(b.quads), proxy(geometry,
                        args -> faces(shape, args[0], args[1], fill)));
            } else {
                Object buffers = first ? call(b.buffers, call(b.renderBuffers, values[1])) : argument(values, source);
                Object type = call(buffered ? b.bufferedTypes.quads : b.quads);
                Object last = call(b.last, pose);
                faces(shape, first ? call(b.matrix, last) : last, call(b.buffer, buffers, type), fill);
                call(b.flush, buffers, type);
            }
        } finally {
            call(b.pop, pose);
        }
        if (buffered) return false;
        if (!collector) call(b.outline, pose, values[3], shape, offset[0], offset[1], offset[2], color, width);
        return true;
    }

    /** The block's position less the camera's. */
    private double[] offset(Object pos, double x, double y, double z) {
        return new double[] {(Integer) call(b.blockX, pos) - x, (Integer) call(b.blockY, pos) - y,
                (Integer) call(b.blockZ, pos) - z};
    }

    /** The first of the hooked method's arguments that is of type. */
    private Object argument(Object[] values, Class<?> type) {
        for (int i = hooked; i < values.length; i++) if (type.isInstance(values[i])) return values[i];
        throw new IllegalStateException("no " + type.getName() + " to draw the selection with");
    }

    /** One quad of argb a face of the shape's voxel grid, in the pose (a matrix on 1.20.1). */
    private void faces(Object shape, Object pose, Object consumer, int argb) {
        call(b.faces, call(b.grid, shape), proxy(faceConsumer, args -> {
            int[] side = sides.get(args[0]);
            double[] low = new double[3], high = new double[3], at = new double[3];
            for (int axis = 0; axis < 3; axis++) {
                int index = (Integer) args[1 + axis];
                low[axis] = (Double) call(b.coord, shape, axes[axis], index);
                high[axis] = (Double) call(b.coord, shape, axes[axis], index + 1);
            }
            int normal = side[0], u = (normal + 1) % 3, v = (normal + 2) % 3;
            at[normal] = side[1] == 1 ? high[normal] : low[normal];
            for (int corner = 0; corner < 4; corner++) {
                at[u] = corner == 1 || corner == 2 ? high[u] : low[u];
                at[v] = corner >= 2 ? high[v] : low[v];
                Object vertex = call(b.vertex, consumer, pose, (float) at[0], (float) at[1], (float) at[2]);
                vertex = call(b.color, vertex, argb);
                if (b.end != null) call(b.end, vertex);
            }
        }));
    }

    /** The game's one-method callback type, running body with the call's arguments. */
    private static Object proxy(Class<?> type, Consumer<Object[]> body) {
        InvocationHandler handler = (self, method, args) -> {
            if (method.isDefault()) return InvocationHandler.invokeDefault(self, method, args);
            if (method.getDeclaringClass() == Object.class) {
                return switch (method.getName()) {
                    case "equals" -> self == args[0];
                    case "hashCode" -> System.identityHashCode(self);
                    default -> type.getName();
                };
            }
            body.accept(args);
            return null;
        };
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }
}
