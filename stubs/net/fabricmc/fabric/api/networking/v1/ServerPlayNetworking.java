// Stand-in for Fabric API's ServerPlayNetworking: server-side receivers and sending to the loopback client.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.Loopback;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /** False when the type already has a receiver, as in Fabric. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
            PlayPayloadHandler<T> handler) {
        return Loopback.SERVER_RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** True when the player is the joined client and that client announced a receiver for the type. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return player != null && player == Loopback.player() && Loopback.S2C.has(type)
                && Loopback.CLIENT_RECEIVERS.containsKey(type);
    }

    public static void send(class_3222 player, class_8710 payload) {
        // The payload is encoded at once, so an unregistered type throws from this call, whereas
        // Fabric encodes later, in the network pipeline.
        Loopback.toClient(player, payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_3222 player();
    }
}
