// Stand-in for Fabric API's networking internals: an in-process connection between the stand-in server and its one client.
package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Payloads really go through their codecs: each is encoded into a fresh buffer when sent, queued, and
 * decoded when the stand-in game delivers the queue, so a codec that doesn't round-trip shows up here.
 */
public final class Loopback {
    public static final Registry S2C = new Registry("S2C");
    public static final Registry C2S = new Registry("C2S");
    public static final Map<class_8710.class_9154<?>, ClientPlayNetworking.PlayPayloadHandler<?>> CLIENT_RECEIVERS = new HashMap<>();
    public static final Map<class_8710.class_9154<?>, ServerPlayNetworking.PlayPayloadHandler<?>> SERVER_RECEIVERS = new HashMap<>();

    private record Packet(class_3222 to, class_8710.class_9154<?> type, class_9129 data) {
    }

    private static final Deque<Packet> TO_CLIENT = new ArrayDeque<>();
    private static final Deque<Packet> TO_SERVER = new ArrayDeque<>();
    private static class_3222 player;

    private Loopback() {
    }

    /** The joined client's server player, or null while no client is joined. Set by the stand-in game. */
    public static void setPlayer(class_3222 joined) {
        player = joined;
    }

    public static class_3222 player() {
        return player;
    }

    public static void toClient(class_3222 to, class_8710 payload) {
        TO_CLIENT.add(new Packet(to, payload.method_56479(), S2C.encode(payload)));
    }

    public static void toServer(class_8710 payload) {
        TO_SERVER.add(new Packet(player, payload.method_56479(), C2S.encode(payload)));
    }

    /** Hands the queued server-to-client payloads to the client's receivers; those for other players are dropped. */
    @SuppressWarnings("unchecked")
    public static int deliverToClient() {
        int delivered = 0;
        for (int n = TO_CLIENT.size(); n > 0; n--) {
            Packet packet = TO_CLIENT.poll();
            var handler = (ClientPlayNetworking.PlayPayloadHandler<class_8710>) CLIENT_RECEIVERS.get(packet.type());
            if (packet.to() != player || player == null || handler == null) continue;
            handler.receive(S2C.decode(packet), class_310::method_1551);
            delivered++;
        }
        return delivered;
    }

    /** Hands the queued client-to-server payloads to the server's receivers, as sent by the joined player. */
    @SuppressWarnings("unchecked")
    public static int deliverToServer() {
        int delivered = 0;
        for (int n = TO_SERVER.size(); n > 0; n--) {
            Packet packet = TO_SERVER.poll();
            var handler = (ServerPlayNetworking.PlayPayloadHandler<class_8710>) SERVER_RECEIVERS.get(packet.type());
            class_3222 sender = packet.to();
            if (sender == null || handler == null) continue;
            handler.receive(C2S.decode(packet), () -> sender);
            delivered++;
        }
        return delivered;
    }

    /** Drops everything queued, as a closed connection would. */
    public static void clear() {
        TO_CLIENT.clear();
        TO_SERVER.clear();
    }

    public static final class Registry implements PayloadTypeRegistry<class_9129> {
        private final String direction;
        private final Map<class_8710.class_9154<?>, class_9139<? super class_9129, ?>> codecs = new HashMap<>();

        private Registry(String direction) {
            this.direction = direction;
        }

        @Override
        public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
            if (codecs.putIfAbsent(id, codec) != null) {
                throw new IllegalArgumentException(direction + " payload type already registered: " + id);
            }
        }

        public boolean has(class_8710.class_9154<?> id) {
            return codecs.containsKey(id);
        }

        @SuppressWarnings("unchecked")
        private class_9139<class_9129, class_8710> codec(class_8710.class_9154<?> id) {
            var codec = (class_9139<class_9129, class_8710>) codecs.get(id);
            if (codec == null) throw new IllegalArgumentException(direction + " payload type not registered: " + id);
            return codec;
        }

        private class_9129 encode(class_8710 payload) {
            class_9129 buf = new class_9129(Unpooled.buffer());
            codec(payload.method_56479()).encode(buf, payload);
            return buf;
        }

        private class_8710 decode(Packet packet) {
            class_8710 payload = codec(packet.type()).decode(packet.data());
            // Like the game, bytes left unread mean the codec doesn't match itself.
            if (packet.data().readableBytes() > 0) {
                throw new IllegalStateException(direction + " payload " + packet.type() + " left "
                        + packet.data().readableBytes() + " bytes unread");
            }
            return payload;
        }
    }
}
