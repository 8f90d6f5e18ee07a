#version 150

// Analytic GUI shape, blaze3d vertex layout: Position.z carries the shape width, UV1 and UV2 the
// 16-bit halves of the radius and height float bits, Normal the mode bits (hue, ring, shadow) and
// LineWidth the ring width or shadow alpha. UV0 is the corner's offset from the shape origin.

layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;
    vec4 ColorModulator;
    vec3 ModelOffset;
    mat4 TextureMat;
};

layout(std140) uniform Projection {
    mat4 ProjMat;
};

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in ivec2 UV1;
in ivec2 UV2;
in vec3 Normal;
in float LineWidth;

out vec4 shapeColor;
out vec2 shapeLocal;
flat out ivec2 radiusBits;
flat out float shapeDetail;
flat out ivec2 extentBits;
flat out float shapeWidth;
flat out vec3 shapeFlags;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position.xy, 0.0, 1.0);
    shapeColor = Color;
    shapeLocal = UV0;
    radiusBits = UV1;
    shapeDetail = LineWidth;
    extentBits = UV2;
    shapeWidth = Position.z;
    shapeFlags = Normal;
}
