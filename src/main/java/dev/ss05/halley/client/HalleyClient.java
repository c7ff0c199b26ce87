package dev.ss05.halley.client;

import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.client.luna.render.MoonRenderer;
import dev.ss05.halley.client.luna.render.MoonSphere;
import dev.ss05.halley.client.proxima.ProximaCosmos;
import dev.ss05.halley.client.proxima.ProximaFx;
import dev.ss05.halley.client.render.CometRenderer;
import dev.ss05.halley.client.render.GlowAtlas;
import dev.ss05.halley.client.render.ShaderPacks;
import dev.ss05.halley.client.sky.HalleySky;
import dev.ss05.halley.compat.StarBridge;
import dev.ss05.halley.net.ServerSettings;
import dev.ss05.halley.net.SettingsPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_310;
import net.minecraft.class_9779;

/**
 * Client-side setup for the strike's visuals, sounds and server settings.
 */
public final class HalleyClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // The config is read once at startup and again on every join, so edits made while the game
        // is closed take effect at the next join.
        HalleyClientConfig.SPEC.load();

        // Fabric calls listeners in registration order, so the solid moon sphere draws before the
        // comet, the moon effects and the Proxima sky.
        WorldRenderEvents.END_MAIN.register(MoonSphere::renderSolid);
        WorldRenderEvents.END_MAIN.register(CometRenderer::render);
        WorldRenderEvents.END_MAIN.register(MoonRenderer::render);
        WorldRenderEvents.END_MAIN.register(ProximaCosmos::renderSky);

        // Shaderpack mode: hand the sky, comet and moon meshes to the shader pack's passes.
        WorldRenderEvents.AFTER_ENTITIES.register(context -> {
            HalleySky.submitForShaderPack(context);
            CometRenderer.submitForShaderPack(context);
            MoonSphere.submitForShaderPack(context);
            MoonRenderer.submitForShaderPack(context);
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> ProximaFx.tickZones());

        ClientLifecycleEvents.CLIENT_STARTED.register(client -> StarBridge.installClient());

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Pick up settings edited while the game wasn't running.
            HalleyClientConfig.SPEC.load();
            ProximaCosmos.preload();
            // Make config/shooting_star_addition/music/ exist with its README, so
            // players see where to put their own music files.
            StrikeMusic.ensureFolder();
        });
        // Leaving a server drops every running effect, frees the render resources and forgets that
        // server's settings, so the next server starts with none of them.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            HalleyFx.clearAll();
            MoonFx.clearAll();
            ConvergenceView.clearAll();
            ProximaFx.clearAll();
            ProximaCosmos.release();
            CometRenderer.release();
            MoonRenderer.release();
            MoonSphere.release();
            HalleySky.release();
            ServerSettings.forget();
        });

        // The server's cooldown and survival settings.
        ClientPlayNetworking.registerGlobalReceiver(SettingsPayload.TYPE,
                (payload, context) -> ServerSettings.received(payload.noCooldown(), payload.survival()));

        // From now on, every settings payload that arrives also triggers the panel's sendChoice.
        ServerSettings.onReceived = AdditionPanel::sendChoice;

    }

    /**
     * Once per frame: update the shaderpack bridge's state and the frame's camera work,
     * then, with a shader pack active and a strike or aurora running, paint the glow
     * atlas and the sky.
     */
    public static void frameStart(class_9779 timer) {
        // This runs before the ShaderPacks.active() check below, so the check sees this frame's
        // state.
        ShaderPacks.update();
        float partial = timer.method_60637(true);
        FilmView.runFrameStart();
        HalleySky.update(partial);
        // Painting is skipped unless a shader pack is active, field_1687 is set, and a strike,
        // convergence or aurora is running.
        if (ShaderPacks.active() && class_310.method_1551().field_1687 != null
                && (!HalleyFx.active().isEmpty() || !MoonFx.active().isEmpty()
                        || ConvergenceView.any() || !ProximaFx.active().isEmpty()
                        || ProximaFx.auroras())) {
            GlowAtlas.paint();
            HalleySky.paint(partial);
        }
    }

}
