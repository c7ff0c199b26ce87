/*
 * Gathers the client's opt-ins from HalleyClientConfig, plus whether the quartet mod is loaded,
 * and sends them as one ChoicePayload. The convergence picks follow only when the star bridge is
 * installed.
 */
package dev.ss05.halley.client;

import dev.ss05.halley.compat.StarBridge;
import dev.ss05.halley.compat.v1_6_1.client.ConvergencePlate;
import dev.ss05.halley.net.ChoicePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;

/** The addon's part of the Stellar Remote's menu: the player's opt-ins, sent as one choice. */
public final class AdditionPanel {
    /** The loader id of The Shooting Star - Stellar Quartet, which unlocks Stellar Convergence. */
    private static final String QUARTET = "stellar_quartet";

    private AdditionPanel() {}

    /** Sends every opt-in at once; a server without the addon is sent nothing. */
    public static void sendChoice() {
        // canSend is false when the server never registered this payload type, so the whole send,
        // picks included, is skipped there.
        if (!ClientPlayNetworking.canSend(ChoicePayload.TYPE)) return;
        ClientPlayNetworking.send(new ChoicePayload(HalleyClientConfig.noCooldown(),
                HalleyClientConfig.evacLift(), HalleyClientConfig.epic(),
                FabricLoader.getInstance().isModLoaded(QUARTET)));
        // Skipped when the bridge isn't installed. When it runs, it comes only after the choice
        // payload has been sent.
        if (StarBridge.installed()) ConvergencePlate.sendPicks();
    }
}
