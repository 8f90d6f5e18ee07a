#version 150

// Analytic GUI shape, renderpearl vertex layout: UV1 carries the 16-bit halves of the radius float
// bits, UV2.x the mode bits (1 hue, 2 ring, 4 shadow), UV3 the shape width and height and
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
in vec2 UV3;
in float LineWidth;

out vec4 shapeColor;
out vec2 shapeLocal;
flat out ivec2 radiusBits;
flat out float shapeDetail;
flat out int shapeMode;
flat out vec2 shapeSize;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    shapeColor = Color;
    shapeLocal = UV0;
    radiusBits = UV1;
    shapeDetail = LineWidth;
    shapeMode = UV2.x;
    shapeSize = UV3;
}
