// Stand-in for the shader-pack mod's API (Iris), which ShaderPacks asks by reflection: a pack is in use while inUse is set (the stand-in game's shaderpack command).
package net.irisshaders.iris.api.v0;

public final class IrisApi {
    public static boolean inUse;
    private static final IrisApi API = new IrisApi();

    public static IrisApi getInstance() {
        return API;
    }

    public boolean isShaderPackInUse() {
        return inUse;
    }
}
