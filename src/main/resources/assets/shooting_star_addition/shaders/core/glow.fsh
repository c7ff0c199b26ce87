#version 150

// What a shader pack is given: texture times colour from the glow atlas (four 16-pixel cells in
// a row), the cell in Params.x and a strength in Params.y.
uniform sampler2D Sampler0;

layout(std140) uniform ProximaScene {
    mat4 ViewMat;
    vec4 EyeTime;
    vec4 SunMode;
    vec4 Params;
};

in vec3 position;
in vec2 texCoord;
in vec4 vertexColor;
in vec3 normal;

out vec4 fragColor;

void main() {
    // Kept half a texel inside the cell, so linear filtering never reads the next one.
    vec2 q = clamp(texCoord, 1.0 / 32.0, 31.0 / 32.0);
    vec4 c = texture(Sampler0, vec2((q.x + Params.x) / 4.0, q.y)) * vertexColor;
    c.rgb *= Params.y;
    if (c.a < 0.002) {
        discard;
    }
    fragColor = c;
}
