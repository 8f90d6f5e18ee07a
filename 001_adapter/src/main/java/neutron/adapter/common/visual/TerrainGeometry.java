/*
 * Rebuilds baked quads with texture coordinates that are swapped to another sprite region,
 * rotated, or both. The constructor picks one of three quad layouts from the release string and
 * binds the matching constructor and accessors: an int[] of vertices, four packed positions with
 * packed UVs, or packed data plus a MaterialInfo. edit reads the four corners into one common
 * form, with u in the high and v in the low 32 bits of a long. It then rotates and remaps those
 * UVs and calls the bound constructor in the same layout it read.
 */
package neutron.adapter.common.visual;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import neutron.adapter.common.binding.MemberBindings;

final class TerrainGeometry {

    private static final String POINT = "Lorg/joml/Vector3fc;";

    /**
     * True unless the release is "1.20.1" or "1.21.4"; packed quads expose position(i) and
     * packedUV(i) instead of an int[].
     */
    private final boolean packed;
    /**
     * Only "26." releases keep the sprite, tint and emission in a MaterialInfo. None of them is an
     * unpacked release, so material paths can use the packed handles.
     */
    private final boolean materialBased;
    /**
     * False only for "1.20.1", whose int[] constructor takes no light-emission argument.
     */
    private final boolean emissionIncluded;
    /**
     * Only "26.3" and "26.4": their MaterialInfo holds glint render types and a shade direction
     * instead of a shade boolean.
     */
    private final boolean materialGlint;
    /**
     * Handles that the chosen layout never calls stay null. vertices exists only when unpacked;
     * positions, uv and x, y, z only when packed; the MaterialInfo handles only when
     * materialBased.
     */
    private final MethodHandle vertices;
    private final MethodHandle positions;
    private final MethodHandle uv;
    private final MethodHandle face;
    private final MethodHandle tint;
    private final MethodHandle shade;
    private final MethodHandle emission;
    private final MethodHandle sprite;
    private final MethodHandle quad;
    private final MethodHandle material;
    private final MethodHandle newMaterial;
    private final MethodHandle layer;
    private final MethodHandle itemType;
    private final MethodHandle glint;
    private final MethodHandle specialGlint;
    private final MethodHandle shadeDirection;
    private final MethodHandle x;
    private final MethodHandle y;
    private final MethodHandle z;

    TerrainGeometry(MemberBindings bindings, String release) throws ReflectiveOperationException {
        packed = !release.equals("1.20.1") && !release.equals("1.21.4");
        materialBased = release.startsWith("26.");
        materialGlint = release.equals("26.3") || release.equals("26.4");
        emissionIncluded = !release.equals("1.20.1");
        var owner = materialBased
            ? "net/minecraft/client/resources/model/geometry/BakedQuad"
            : "net/minecraft/client/renderer/block/model/BakedQuad";
        var materialOwner = owner + "$MaterialInfo";
        var direction = "Lnet/minecraft/core/Direction;";
        var spriteType = "Lnet/minecraft/client/renderer/texture/TextureAtlasSprite;";
        var arg = packed ? POINT.repeat(4) + "JJJJ" : "[I";
        var sided = materialBased
            ? direction + "L" + materialOwner + ";"
            : "I" + direction + spriteType + "Z" + (emissionIncluded ? "I" : "");
        quad = bindings.bind(owner + "#<init>(" + arg + sided + ")V", MemberBindings.Kind.CONSTRUCTOR);
        face = TerrainTextures.get(bindings, owner, packed ? "direction" : "getDirection", "net/minecraft/core/Direction");
        vertices = packed ? null : TerrainTextures.noArgs(bindings, owner, "getVertices", "[I");
        positions = packed ? bindings.bind(owner + "#position(I)Lorg/joml/Vector3fc;", MemberBindings.Kind.VIRTUAL) : null;
        uv = packed ? bindings.bind(owner + "#packedUV(I)J", MemberBindings.Kind.VIRTUAL) : null;
        if (packed) {
            // x, y and z are found through the public lookup on whatever type the bound position
            // handle returns.
            var point = positions.type().returnType();
            var lookup = MethodHandles.publicLookup();
            x = lookup.findVirtual(point, "x", MethodType.methodType(float.class));
            y = lookup.findVirtual(point, "y", MethodType.methodType(float.class));
            z = lookup.findVirtual(point, "z", MethodType.methodType(float.class));
        } else x = y = z = null;

        if (materialBased) {
            var layerOwner = "net/minecraft/client/renderer/chunk/ChunkSectionLayer";
            var render = "net/minecraft/client/renderer/rendertype/RenderType";
            material = TerrainTextures.get(bindings, owner, "materialInfo", materialOwner);
            var renderType = "L" + render + ";";
            // Glint layouts take three render types, tint, a shade direction and emission. Older
            // material layouts take one render type, tint, shade and emission, which is the order
            // rematerial passes them in.
            var materialArgs = materialGlint
                ? renderType.repeat(3) + "I" + direction + "I"
                : renderType + "IZI";
            newMaterial = bindings.bind(materialOwner + "#<init>(" + spriteType + "L" + layerOwner
                + ";" + materialArgs + ")V", MemberBindings.Kind.CONSTRUCTOR);
            layer = TerrainTextures.get(bindings, materialOwner, "layer", layerOwner);
            itemType = TerrainTextures.get(bindings, materialOwner, "itemRenderType", render);
            glint = materialGlint ? TerrainTextures.get(bindings, materialOwner, "itemGlintRenderType", render) : null;
            specialGlint = materialGlint
                ? TerrainTextures.get(bindings, materialOwner, "itemGlintSpecialRenderType", render) : null;
            shadeDirection = materialGlint
                ? TerrainTextures.get(bindings, materialOwner, "shadeDirectionOverride", "net/minecraft/core/Direction")
                : null;
            sprite = TerrainTextures.get(bindings, materialOwner, "sprite",
                "net/minecraft/client/renderer/texture/TextureAtlasSprite");
            tint = TerrainTextures.noArgs(bindings, materialOwner, "tintIndex", "I");
            emission = TerrainTextures.noArgs(bindings, materialOwner, "lightEmission", "I");
            shade = materialGlint ? null : TerrainTextures.noArgs(bindings, materialOwner, "shade", "Z");
        } else {
            material = newMaterial = layer = itemType = glint = specialGlint = shadeDirection = null;
            sprite = TerrainTextures.get(bindings, owner, packed ? "sprite" : "getSprite",
                "net/minecraft/client/renderer/texture/TextureAtlasSprite");
            tint = TerrainTextures.noArgs(bindings, owner, packed ? "tintIndex" : "getTintIndex", "I");
            emission = !emissionIncluded ? null : TerrainTextures.noArgs(bindings, owner,
                packed ? "lightEmission" : "getLightEmission", "I");
            shade = TerrainTextures.noArgs(bindings, owner, packed ? "shade" : "isShade", "Z");
        }
    }

    Object sprite(Object quad) {
        // Material layouts keep the sprite on the MaterialInfo, so that object is fetched first.
        return MemberBindings.call(sprite, materialBased ? MemberBindings.call(material, quad) : quad);
    }

    int side(Object quad) {
        // The face Direction's ordinal is the 0 to 5 side index that fullFace expects.
        return ((Enum<?>) MemberBindings.call(face, quad)).ordinal();
    }

    /**
     * source and target hold u minimum, u maximum, v minimum and v maximum of the original and
     * replacement regions. The low two bits of turn count quarter turns and bit 2 mirrors. When a
     * step cannot be carried out, the quad is returned unchanged.
     */
    Object edit(Object quad, Object original, Object replacement, float[] source,
                float[] target, int turn) {
        var points = packed ? new Object[4] : null;
        var rawVertices = packed ? null : (int[]) MemberBindings.call(vertices, quad);
        // An unpacked array holds four equal strides, with position at offsets 0 to 2 and UV at
        // offsets 4 and 5. For example, 32 ints give stride 8; a stride under 6 or a length not
        // divisible by 4 is rejected.
        var stride = rawVertices == null ? 0 : rawVertices.length / 4;
        if (!packed && (stride < 6 || rawVertices.length != stride * 4)) return quad;
        var texture = new long[4];
        var position = new float[12];
        for (var vertex = 0; vertex < 4; vertex++) {
            if (packed) {
                points[vertex] = MemberBindings.call(positions, quad, vertex);
                texture[vertex] = (long) MemberBindings.call(uv, quad, vertex);
                position[vertex * 3] = (float) MemberBindings.call(x, points[vertex]);
                position[vertex * 3 + 1] = (float) MemberBindings.call(y, points[vertex]);
                position[vertex * 3 + 2] = (float) MemberBindings.call(z, points[vertex]);
            } else {
                var offset = stride * vertex;
                // v is masked so its sign bits do not overwrite u, which gives the same long
                // layout that u and v decode.
                texture[vertex] = ((long) rawVertices[offset + 4] << 32)
                    | (rawVertices[offset + 5] & 0xffffffffL);
                for (var axis = 0; axis < 3; axis++)
                    position[vertex * 3 + axis] = Float.intBitsToFloat(rawVertices[offset + axis]);
            }
        }
        if (turn != 0) {
            // Only quads that cover their whole block face are rotated; rotate then also requires
            // every UV to sit at a corner of the source region.
            if (!fullFace(position, side(quad))) return quad;
            texture = rotate(texture, source, turn);
            if (texture == null) return quad;
        }
        // The sprites are compared by identity. When the sprite is unchanged, remapping is
        // skipped, so a rotation alone keeps its coordinates in the original region.
        if (replacement != original && !remap(texture, source, target)) return quad;

        var facing = MemberBindings.call(face, quad);
        if (materialBased) {
            var oldMaterial = MemberBindings.call(material, quad);
            // MaterialInfo is rebuilt only when the sprite changes. points is non-null here
            // because every material layout is packed.
            var newMaterialInfo = replacement == original ? oldMaterial : rematerial(oldMaterial, replacement);
            return MemberBindings.call(this.quad, points[0], points[1], points[2], points[3],
                texture[0], texture[1], texture[2], texture[3], facing, newMaterialInfo);
        }
        var tintIndex = (int) MemberBindings.call(tint, quad);
        var ambient = (boolean) MemberBindings.call(shade, quad);
        if (packed)
            return MemberBindings.call(this.quad, points[0], points[1], points[2], points[3],
                texture[0], texture[1], texture[2], texture[3], tintIndex, facing, replacement,
                ambient, MemberBindings.call(emission, quad));
        // Writing into a clone changes only the UV ints, leaves every other int as read, and
        // leaves the array read from the quad untouched.
        var baked = rawVertices.clone();
        for (var vertex = 0; vertex < 4; vertex++) {
            baked[vertex * stride + 4] = (int) (texture[vertex] >>> 32);
            baked[vertex * stride + 5] = (int) texture[vertex];
        }
        return emissionIncluded
            ? MemberBindings.call(this.quad, baked, tintIndex, facing, replacement, ambient,
            MemberBindings.call(emission, quad))
            : MemberBindings.call(this.quad, baked, tintIndex, facing, replacement, ambient);
    }

    private Object rematerial(Object old, Object replacement) {
        // Copies every MaterialInfo property except the sprite, which becomes replacement;
        // materialGlint decides whether shade or the glint and shade-direction fields are read.
        var chunkLayer = MemberBindings.call(layer, old);
        var renderType = MemberBindings.call(itemType, old);
        var tintIndex = MemberBindings.call(tint, old);
        var emissionValue = MemberBindings.call(emission, old);
        return materialGlint
            ? MemberBindings.call(newMaterial, replacement, chunkLayer, renderType,
            MemberBindings.call(glint, old), MemberBindings.call(specialGlint, old), tintIndex,
            MemberBindings.call(shadeDirection, old), emissionValue)
            : MemberBindings.call(newMaterial, replacement, chunkLayer, renderType,
            tintIndex, MemberBindings.call(shade, old), emissionValue);
    }

    private static boolean fullFace(float[] position, int side) {
        if (side < 0 || side > 5) return false;
        // Direction pairs down/up, north/south, west/east lie on the y, z and x axes
        var axis = (side / 2 + 1) % 3;
        // first and second are the two axes in the face plane. For side 1, axis is y (1), first is
        // z (2) and second is x (0).
        var first = (axis + 1) % 3;
        var second = (axis + 2) % 3;
        var corners = 0;
        for (var vertex = 0; vertex < position.length; vertex += 3) {
            // Each corner must lie on the face plane, at 0 for even sides and 1 for odd sides,
            // with its other two coordinates exactly 0 or 1.
            if (position[vertex + axis] != (side & 1)) return false;
            var firstFraction = position[vertex + first];
            var secondFraction = position[vertex + second];
            if ((firstFraction != 0 && firstFraction != 1)
                || (secondFraction != 0 && secondFraction != 1)) return false;
            // Each corner sets one bit of a 2×2 mask, so a repeated corner leaves a bit clear and
            // the face is rejected.
            corners |= 1 << ((int) firstFraction + 2 * (int) secondFraction);
        }
        return corners == 0b1111;
    }

    private static long[] rotate(long[] texture, float[] source, int turn) {
        // Each vertex is assigned the corner index horizontal + 2 * vertical within the source
        // region. The method returns null if a UV is near no corner or two vertices share a
        // corner.
        var corners = new int[]{-1, -1, -1, -1};
        for (var vertex = 0; vertex < texture.length; vertex++) {
            var horizontal = edge(u(texture[vertex]), source[0], source[1]);
            var vertical = edge(v(texture[vertex]), source[2], source[3]);
            if (horizontal < 0 || vertical < 0 || corners[horizontal + 2 * vertical] >= 0) return null;
            corners[horizontal + 2 * vertical] = vertex;
        }
        var rotated = new long[4];
        for (var input = 0; input < corners.length; input++) {
            // With turn 1, corner 0 at (0,0) becomes (1,0) after one step (h, v) → (1 − v, h), so
            // it takes corner 1's UV. The corners cycle 0←1←3←2←0. With turn 4, the only change is
            // a left–right mirror.
            var horizontal = (input & 1) ^ (turn >>> 2);
            var vertical = input >>> 1;
            for (var quarter = 0; quarter < (turn & 3); quarter++) {
                var previous = horizontal;
                horizontal = 1 - vertical;
                vertical = previous;
            }
            rotated[corners[input]] = texture[corners[horizontal + 2 * vertical]];
        }
        return rotated;
    }

    /**
     * Snaps to 0 or 1 within one eighth of the span. For example, 0.25..0.5 gives a tolerance of
     * 0.03125, so 0.26 is 0 and 0.4 is -1. An empty, inverted or NaN span always gives -1.
     */
    private static int edge(float value, float minimum, float maximum) {
        if (!(minimum < maximum)) return -1;
        var tolerance = (maximum - minimum) * 0.125f;
        if (Math.abs(value - minimum) <= tolerance) return 0;
        if (Math.abs(value - maximum) <= tolerance) return 1;
        return -1;
    }

    /**
     * Rewrites texture in place, carrying each UV's fraction within source to the same fraction
     * within target. For example, u 0.375 in 0.25..0.5 is 0.5 of the span and becomes 0.0625 in
     * 0..0.125. The negated comparisons also reject NaN.
     */
    private static boolean remap(long[] texture, float[] source, float[] target) {
        if (!(source[0] < source[1]) || !(source[2] < source[3])
            || !(target[0] < target[1]) || !(target[2] < target[3])) return false;
        for (var vertex = 0; vertex < texture.length; vertex++) {
            var horizontal = (u(texture[vertex]) - source[0]) / (source[1] - source[0]);
            var vertical = (v(texture[vertex]) - source[2]) / (source[3] - source[2]);
            if (!(horizontal >= -0.001f) || !(horizontal <= 1.001f)
                || !(vertical >= -0.001f) || !(vertical <= 1.001f)) return false;
            texture[vertex] = pack(target[0] + horizontal * (target[1] - target[0]),
                target[2] + vertical * (target[3] - target[2]));
        }
        return true;
    }

    private static float u(long value) {
        return Float.intBitsToFloat((int) (value >>> 32));
    }

    private static float v(long value) {
        return Float.intBitsToFloat((int) value);
    }

    private static long pack(float horizontal, float vertical) {
        // Inverse of u and v; the raw bits keep each float's exact bit pattern, including NaN
        // payloads.
        return ((long) Float.floatToRawIntBits(horizontal) << 32)
            | (Float.floatToRawIntBits(vertical) & 0xffffffffL);
    }
}
