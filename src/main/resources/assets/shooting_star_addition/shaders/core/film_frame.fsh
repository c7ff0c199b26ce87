#version 150

// A captured film frame: v comes in flipped from the callers, alpha from the vertex tint.
uniform sampler2D Sampler0;

layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;
    vec4 ColorModulator;
};

in vec2 texCoord;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    vec4 c = texture(Sampler0, texCoord) * vertexColor * ColorModulator;
    if (c.a < 0.004) {
        discard;
    }
    fragColor = c;
}
