// Stand-in for Fabric API's ClientPlayNetworking: client-side receivers and sending to the loopback server.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.impl.networking.Loopback;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    /** False when the type already has a receiver, as in Fabric. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
            PlayPayloadHandler<T> handler) {
        return Loopback.CLIENT_RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static boolean canSend(class_8710.class_9154<?> type) {
        return Loopback.C2S.has(type) && Loopback.SERVER_RECEIVERS.containsKey(type);
    }

    public static void send(class_8710 payload) {
        // The payload goes to Loopback.toServer, not to a live server connection as in Fabric.
        Loopback.toServer(payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_310 client();

        default class_746 player() {
            return client().field_1724;
        }
    }
}
