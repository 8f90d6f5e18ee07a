/*
 * Resolves every GuiMember once, at construction, through MemberBindings, and turns each into a
 * handle that takes one Object[] and returns Object, so every call site can use invokeExact with
 * that single shape. Beside that table it keeps exactly typed handles: one for the pixel setter,
 * two for building and reading a JOML Matrix4f, and two for OpenGL GL11 queries, found by class
 * name through the client class loader. Construction must succeed before any method is used. Any
 * failure of a call becomes an IllegalStateException that names the member, while Errors pass
 * through unchanged.
 */
package neutron.adapter.mc1214.render;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.EnumMap;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.draw.ThumbnailMipmaps;
import neutron.spi.Host;
import neutron.spi.NameResolver;

/** Method handles for the version-specific GUI members and the JOML and OpenGL helpers. */
final class GuiBindings {
  final ThumbnailMipmaps mipmaps;
  /**
   * Filled for every GuiMember constant in the constructor, so get never returns null once
   * construction has finished.
   */
  private final EnumMap<GuiMember, MethodHandle> calls = new EnumMap<>(GuiMember.class);
  private final MethodHandle pixel;
  private final MethodHandle matrix;
  private final MethodHandle readMatrix;
  private final MethodHandle enabled;
  private final MethodHandle integers;

  /** Binds every GUI member as a spread Object[] call, plus the typed pixel, matrix and GL handles. */
  GuiBindings(Host host, NameResolver names) throws ReflectiveOperationException {
    MemberBindings bindings = new MemberBindings(host, names);
    for (GuiMember member : GuiMember.values()) {
      MethodHandle handle = bindings.bind(member.symbol, member.kind);
      // asSpreader takes an array of exactly the parameter count, and asType boxes or unboxes each
      // element, so an argument of the wrong count or type fails only when the call runs.
      calls.put(
          member,
          handle.asSpreader(Object[].class, handle.type().parameterCount())
              .asType(MethodType.methodType(Object.class, Object[].class)));
    }
    // PIXEL is also in the call table; this typed copy skips boxing and the argument array,
    // because uploads call it once per pixel.
    pixel =
        bindings
            .bind(GuiMember.PIXEL.symbol, GuiMember.PIXEL.kind)
            .asType(MethodType.methodType(void.class, Object.class, int.class, int.class, int.class));
    // Passing false for initialize keeps the lookup from running static initializers.
    Class<?> matrixClass =
        Class.forName("org.joml.Matrix4f", false, host.clientClass().getClassLoader());
    Class<?> glClass =
        Class.forName("org.lwjgl.opengl.GL11", false, host.clientClass().getClassLoader());
    mipmaps = new ThumbnailMipmaps(glClass.getClassLoader());
    enabled = MethodHandles.publicLookup().findStatic(glClass, "glIsEnabled", MethodType.methodType(boolean.class, int.class));
    integers = MethodHandles.publicLookup().findStatic(glClass, "glGetIntegerv", MethodType.methodType(void.class, int.class, int[].class));
    MethodHandle constructor = MethodHandles.publicLookup().findConstructor(matrixClass, MethodType.methodType(void.class));
    MethodHandle setMethod = MethodHandles.publicLookup().findVirtual(matrixClass, "set", MethodType.methodType(matrixClass, float[].class));
    readMatrix =
        MethodHandles.publicLookup()
            .findVirtual(matrixClass, "get", MethodType.methodType(float[].class, float[].class))
            .asType(MethodType.methodType(float[].class, Object.class, float[].class));
    // collectArguments feeds the new Matrix4f from the no-argument constructor in as the receiver
    // of set, so one call computes new Matrix4f().set(columns).
    matrix = MethodHandles.collectArguments(setMethod, 0, constructor).asType(MethodType.methodType(Object.class, float[].class));
  }

  Object call(GuiMember member, Object... args) {
    try {
      // invokeExact needs the call site to be exactly (Object[])Object; the varargs array and the
      // Object result meet that.
      return calls.get(member).invokeExact(args);
    } catch (Throwable t) {
      throw failed(member.symbol, t);
    }
  }

  void pixel(Object image, int x, int y, int argb) {
    try {
      pixel.invokeExact(image, x, y, argb);
    } catch (Throwable t) {
      throw failed(GuiMember.PIXEL.symbol, t);
    }
  }

  /** Reads the caller scissor box into {@code box} and returns whether the scissor test is enabled. */
  boolean hostScissor(int[] box) {
    try {
      // GL_SCISSOR_BOX
      integers.invokeExact(3088, box);
      // GL_SCISSOR_TEST
      return (boolean) enabled.invokeExact(3089);
    } catch (Throwable failure) {
      throw failed("read scissor", failure);
    }
  }

  /** @return the top pose matrix of the stack in column-major order */
  float[] callerMatrix(Object stack) {
    // Reads the top pose of the stack first, then the matrix of that pose.
    Object top = call(GuiMember.POSE_MATRIX, call(GuiMember.LAST_POSE, stack));
    try {
      // get fills the fresh 16-element array and returns that same array.
      return (float[]) readMatrix.invokeExact(top, new float[16]);
    } catch (Throwable t) {
      throw failed("Matrix4f.get", t);
    }
  }

  Object matrix(float[] columns) {
    try {
      return matrix.invokeExact(columns);
    } catch (Throwable t) {
      throw failed("Matrix4f.set", t);
    }
  }

  private static RuntimeException failed(String member, Throwable cause) {
    // Errors are rethrown here; callers write throw failed(...), so every path still ends in a
    // throw.
    if (cause instanceof Error e) throw e;
    return new IllegalStateException(member, cause);
  }
}
