// Stand-in for Minecraft's ServerWorld (intermediary class_3218): the server's world.
package net.minecraft;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_26 states = new class_26();
    private final class_3215 chunkManager = new class_3215(this);

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(key, new Long2ObjectOpenHashMap<>(), new ArrayList<>());
        this.server = server;
    }

    @Override
    public MinecraftServer method_8503() { return server; }

    public List<class_3222> method_18456() {
        // Builds a fresh list on every call, while the game returns the world's own player list.
        List<class_3222> players = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_3222 p) players.add(p);
        return players;
    }

    public class_26 method_17983() { return states; }
    public class_3215 method_14178() { return chunkManager; }

    /** One tick: game time advances and every entity ages. */
    public void tick() {
        time++;
        for (class_1297 e : List.copyOf(entities)) if (!e.method_31481()) e.method_5773();
    }
}
