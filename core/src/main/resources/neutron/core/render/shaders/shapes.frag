#version 150

// Evaluates one analytic GUI shape per pixel from the attributes its vertex shader passed on.
// PEARL selects the renderpearl layout (mode and size given directly); otherwise the blaze3d layout
// (width, height bits and mode bits). Fills and rings are antialiased over one pixel of the signed
// distance to the rounded edge; shadows fade from alpha to nothing across blur on either side of
// the edge.

layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;
    vec4 ColorModulator;
    vec3 ModelOffset;
    mat4 TextureMat;
};

in vec4 shapeColor;
in vec2 shapeLocal;
flat in ivec2 radiusBits;
flat in float shapeDetail;
#ifdef PEARL
flat in int shapeMode;
flat in vec2 shapeSize;
#else
flat in ivec2 extentBits;
flat in float shapeWidth;
flat in vec3 shapeFlags;
#endif

out vec4 fragColor;

// Rebuilds an IEEE-754 float from its low and high 16-bit halves (subnormals read as zero).
float bitsToFloat(ivec2 halves) {
    int bits = (halves.x & 0xFFFF) | ((halves.y & 0xFFFF) << 16);
    int exponent = (bits >> 23) & 0xFF;
    if (exponent == 0) return 0.0;
    float value = (1.0 + float(bits & 0x7FFFFF) / 8388608.0) * exp2(float(exponent - 127));
    return bits < 0 ? -value : value;
}

// Signed distance from p to a box of halfSize centred on the origin with corners of radius.
float roundedBox(vec2 p, vec2 halfSize, float radius) {
    vec2 q = abs(p) - halfSize + radius;
    return length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - radius;
}

vec3 hueColor(float turn) {
    return clamp(abs(mod(turn * 6.0 + vec3(0.0, 4.0, 2.0), 6.0) - 3.0) - 1.0, 0.0, 1.0);
}

void main() {
    float radius = bitsToFloat(radiusBits);
#ifdef PEARL
    vec2 size = shapeSize;
    int mode = shapeMode;
#else
    vec2 size = vec2(shapeWidth, bitsToFloat(extentBits));
    int mode = (shapeFlags.x > 0.5 ? 1 : 0) | (shapeFlags.y > 0.5 ? 2 : 0) | (shapeFlags.z > 0.5 ? 4 : 0);
#endif
    vec2 halfSize = size * 0.5;
    vec2 p = shapeLocal - halfSize;
    float corner = clamp(radius, 0.0, min(halfSize.x, halfSize.y));
    float d = roundedBox(p, halfSize, corner);
    vec4 color = shapeColor;
    float coverage;
    if ((mode & 4) != 0) {
        float blur = max(radius, 0.5);
        coverage = shapeDetail * (1.0 - smoothstep(-blur, blur, d));
        color = vec4(0.0, 0.0, 0.0, 1.0);
    } else {
        float pixel = max(fwidth(d), 0.0001);
        coverage = clamp(0.5 - d / pixel, 0.0, 1.0);
        if ((mode & 2) != 0) coverage *= clamp(0.5 + (d + shapeDetail) / pixel, 0.0, 1.0);
        if ((mode & 1) != 0) {
            vec3 hue = hueColor(atan(p.y, p.x) / 6.2831853 + 0.5);
            // A filled wheel whitens towards its centre; a ring keeps full saturation.
            float saturation = (mode & 2) != 0 ? 1.0
                    : clamp(length(p) / max(min(halfSize.x, halfSize.y), 0.0001), 0.0, 1.0);
            color.rgb = mix(vec3(1.0), hue, saturation);
        }
    }
    if (coverage <= 0.0) discard;
    fragColor = vec4(color.rgb, color.a * coverage) * ColorModulator;
}
