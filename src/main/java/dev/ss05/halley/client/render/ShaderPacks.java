/*
 * Keeps one flag per frame that tells the renderers whether a shader pack is active, so the
 * world-pass and pack-pass entry points agree for the whole frame. update asks the shader-pack mod
 * through reflection, looking up its API object and method once and reusing them after.
 */
package dev.ss05.halley.client.render;

import dev.ss05.halley.HalleyAddon;

import java.lang.reflect.Method;

import net.fabricmc.loader.api.FabricLoader;

import org.jspecify.annotations.Nullable;

/**
 * Whether a shader pack is in use, asked once a frame of the shader-pack mod (Iris) when it is
 * installed. Its API is reached through reflection so the mod runs without it; any failure counts
 * as no pack, and after one the question is not asked again.
 */
public final class ShaderPacks {
    private static boolean active;
    /**
     * Set by the first failure; from then on ask answers false without touching the mod.
     */
    private static boolean broken;
    private static @Nullable Object api;
    private static @Nullable Method inUse;

    private ShaderPacks() {}

    /** Called at the start of every frame, before anything asks active(). */
    public static void update() {
        active = ask();
    }

    public static boolean active() {
        return active;
    }

    private static boolean ask() {
        // When the mod is not loaded, its classes are never looked up.
        if (broken || !FabricLoader.getInstance().isModLoaded("iris")) return false;
        try {
            if (inUse == null) {
                Class<?> type = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                api = type.getMethod("getInstance").invoke(null);
                inUse = type.getMethod("isShaderPackInUse");
            }
            // A null or non-Boolean result counts as no pack.
            return Boolean.TRUE.equals(inUse.invoke(api));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            broken = true;
            HalleyAddon.LOG.warn("Could not ask the shader-pack mod whether a pack is in use; treating it as off: {}", e.toString());
            return false;
        }
    }
}
