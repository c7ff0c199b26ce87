#version 150

// EyeTime: the eye in the mesh's space, time in seconds. SunMode: the light, the mode in w.
// Params: the mode's own four values (ProximaCosmos and Gfx set them).
uniform sampler2D Sampler0;
uniform sampler2D Sampler1;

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

float hash(vec3 p) {
    return fract(sin(dot(p, vec3(12.9898, 78.233, 45.164))) * 43758.5453);
}

void main() {
    int mode = int(SunMode.w + 0.5);
    vec3 n = normalize(normal);
    vec3 toEye = normalize(EyeTime.xyz - position);
    float lit = max(dot(n, normalize(SunMode.xyz)), 0.0);
    float t = EyeTime.w;
    vec4 c = vertexColor;
    if (mode == 0) {
        // BACKDROP: nebula (x), stars (y), warp streaks (z) in the look direction.
        vec3 d = normalize(position - EyeTime.xyz);
        float star = step(0.997, hash(floor(d * 400.0)));
        float streak = step(0.99, hash(vec3(floor(d.xy * 60.0), 0.0))) * Params.z;
        c = vec4(vec3(0.18, 0.06, 0.16) * Params.x * (0.6 + 0.4 * d.y) + vec3(star * Params.y) + vec3(0.6, 0.7, 1.0) * streak, 1.0);
    } else if (mode == 1) {
        // STAR: limb-darkened, brightness x.
        c = vec4(vec3(1.0, 0.78, 0.55) * Params.x * (0.55 + 0.45 * max(dot(n, toEye), 0.0)), 1.0);
    } else if (mode == 2) {
        // PANEL: dark shell plates, the seed in red.
        c = vec4(vec3(0.06, 0.055, 0.07) * (0.8 + 0.4 * vertexColor.r) * (0.3 + lit), 1.0);
    } else if (mode == 3) {
        // GLOW: round falloff over the quad, strength x.
        float d = length(texCoord * 2.0 - 1.0);
        c.rgb *= Params.x;
        c.a *= pow(max(1.0 - d, 0.0), 2.0);
    } else if (mode == 4) {
        // BAND: soft across, strength x, flicker speed y, z pulses running along v.
        float across = 1.0 - abs(texCoord.x * 2.0 - 1.0);
        float pulse = Params.z > 0.0 ? 0.5 + 0.5 * sin(texCoord.y * Params.z * 6.2832 - t * 6.0) : 1.0;
        c.rgb *= Params.x * pulse * (1.0 + 0.15 * sin(t * Params.y * 6.2832));
        c.a *= across * across;
    } else if (mode == 5) {
        // EARTH: the day map, roughened by the detail map, lit by the sun (x).
        vec3 day = texture(Sampler0, texCoord).rgb * (0.6 + 0.4 * texture(Sampler1, texCoord * 6.0).rgb);
        c = vec4(day * (0.04 + Params.x * lit), 1.0);
    } else if (mode == 6) {
        // CLOUDS: the detail map's red as cover, drifting.
        c = vec4(vec3(0.04 + lit), 0.6 * texture(Sampler1, texCoord * 2.0 + vec2(t * 0.002, 0.0)).r);
    } else if (mode == 7) {
        // AIR: a blue rim.
        c = vec4(vec3(0.35, 0.6, 1.0) * (0.2 + lit), pow(1.0 - max(dot(n, toEye), 0.0), 3.0));
    } else if (mode == 8) {
        // GATE_DISC: uv -1..1, strength x.
        c = vec4(1.0, 0.9, 0.95, Params.x * (1.0 - smoothstep(0.7, 1.0, length(texCoord))));
    } else if (mode == 10) {
        // SOLID: vertex colour, lit.
        c.rgb *= 0.25 + 0.75 * lit;
    } else if (mode == 11) {
        // TILE: dark lens tiles glowing with the charge (x).
        float core = max(1.0 - length(texCoord - 0.5) * 1.6, 0.0);
        c = vec4(mix(vec3(0.08, 0.07, 0.09) * (0.3 + lit), vec3(1.0, 0.45, 0.7), clamp(Params.x * core, 0.0, 1.0)), 1.0);
    } else if (mode == 12) {
        // TINT: the sky veil, colour and strength from Params, shape from the vertex alpha.
        c = vec4(Params.rgb, vertexColor.a * Params.a);
    }
    if (c.a < 0.002) {
        discard;
    }
    fragColor = c;
}
