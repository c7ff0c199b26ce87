// Stand-in for the skill library's NetApi: sending payloads to players, through Fabric's networking.
package cyou.rimuru.rimulib.api;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class NetApi {
    private NetApi() {
    }

    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return ServerPlayNetworking.canSend(player, type);
    }

    public static void send(class_3222 player, class_8710 payload) {
        ServerPlayNetworking.send(player, payload);
    }
}
