// Stand-in for Minecraft's MinecraftServer: worlds, players, commands and the tick counter.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5321;

public class MinecraftServer implements Executor {
    private final class_3324 players = new class_3324();
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_2170 commands = new class_2170();
    private int ticks;

    /** A server with one world, the overworld. */
    public MinecraftServer() { worlds.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179)); }
    public class_3324 method_3760() { return players; }
    public class_3218 method_30002() { return worlds.get(class_1937.field_25179); }
    public Iterable<class_3218> method_3738() { return worlds.values(); }
    public int method_3780() { return ticks; }
    public class_2170 method_3734() { return commands; }

    /** Runs the task at once: the stand-in's work all runs on its one server thread. */
    @Override
    public void execute(Runnable task) { task.run(); }

    /** Lists the player and puts it in its world; the join events are the stand-in game's to fire. */
    public void addPlayer(class_3222 player) {
        players.method_14571().add(player);
        player.method_51469().method_8649(player);
    }

    /** Unlists the player and takes it out of its world. */
    public void removePlayer(class_3222 player) {
        players.method_14571().remove(player);
        player.method_31472();
    }

    /** One server tick: the counter, then every world's time and entities. */
    public void tick() {
        ticks++;
        for (class_3218 world : worlds.values()) world.tick();
    }
}
