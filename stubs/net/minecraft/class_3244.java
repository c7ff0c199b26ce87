// Stand-in for Minecraft's ServerPlayNetworkHandler (intermediary class_3244): the player's connection.
package net.minecraft;

public class class_3244 {
    public final class_3222 field_14140;

    public class_3244(class_3222 player) { field_14140 = player; }

    /** sendPacket: plain, the mod's payloads go through Fabric's networking and the client shares the server's world. */
    public void method_14364(class_2596 packet) {}
}
