package dev.ss05.halley.net;

import dev.ss05.halley.EpicMode;
import dev.ss05.halley.Evac;
import dev.ss05.halley.HalleyConfig;
import dev.ss05.halley.NoCooldown;
import dev.ss05.halley.StellarQuartet;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Wires up the payloads: registration, the settings pushes, the choice handler. */
public final class AddonNetwork {
    private AddonNetwork() {
    }

    /** Registers both payload directions and the handler for a player's choices. */
    public static void register() {
        // Both payload types are registered before the receiver, so the choice type exists by the
        // time its handler is attached.
        PayloadTypeRegistry.playS2C().register(SettingsPayload.TYPE, SettingsPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ChoicePayload.TYPE, ChoicePayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(
                ChoicePayload.TYPE,
                (payload, context) -> {
                    // One press carries all four opt-ins, and each is set from it in this order.
                    // An unticked box turns its opt-in off.
                    NoCooldown.choose(context.player(), payload.noCooldown());
                    Evac.choose(context.player(), payload.evacLift());
                    EpicMode.choose(context.player(), payload.epic());
                    StellarQuartet.tell(context.player(), payload.quartet());
                });
    }

    /** Sends the two cooldown flags to a player whose client can receive them. */
    public static void sendSettings(class_3222 player) {
        // Players whose client has not announced this payload type are skipped, not sent a packet
        // they cannot read.
        if (ServerPlayNetworking.canSend(player, SettingsPayload.TYPE)) {
            ServerPlayNetworking.send(
                    player, new SettingsPayload(HalleyConfig.noCooldown(), HalleyConfig.noCooldownSurvival()));
        }
    }

    /** Sends the current flags to every player on the server. */
    public static void sendSettingsToAll(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            sendSettings(player);
        }
    }
}
