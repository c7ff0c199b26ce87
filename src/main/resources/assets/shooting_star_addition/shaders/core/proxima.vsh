#version 150

// Shared by the Proxima and glow pipelines: position, uv, colour and normal (class_290.field_1577).
layout(std140) uniform Projection {
    mat4 ProjMat;
};

layout(std140) uniform ProximaScene {
    mat4 ViewMat;
    vec4 EyeTime;
    vec4 SunMode;
    vec4 Params;
};

in vec3 Position;
in vec2 UV0;
in vec4 Color;
in vec3 Normal;

out vec3 position;
out vec2 texCoord;
out vec4 vertexColor;
out vec3 normal;

void main() {
    gl_Position = ProjMat * ViewMat * vec4(Position, 1.0);
    position = Position;
    texCoord = UV0;
    vertexColor = Color;
    normal = Normal;
}
