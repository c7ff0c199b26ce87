// Stand-in for Minecraft's World (intermediary class_1937): chunks, blocks, heightmaps and entities in memory.
package net.minecraft;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1922 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("overworld"));
    static final int BOTTOM = -64;
    static final int HEIGHT = 384;
    private static final class_5455 REGISTRIES = new class_5455();

    final Long2ObjectMap<class_2818> chunks;
    final List<class_1297> entities;
    private final class_5321<class_1937> key;
    long time;
    /** Fills each chunk made by getChunk or loadChunk; the stand-in game sets it to lay its ground. */
    public Consumer<class_2818> generator = chunk -> { };

    protected class_1937(class_5321<class_1937> key, Long2ObjectMap<class_2818> chunks, List<class_1297> entities) {
        this.key = key;
        this.chunks = chunks;
        this.entities = entities;
    }

    public long method_75260() { return time; }
    /** Stand-in only: the stand-in game restores the saved time. */
    public void setTime(long time) { this.time = time; }
    public class_5321<class_1937> method_27983() { return key; }
    /**
     * Always null here, while the game's server world returns its server.
     */
    public MinecraftServer method_8503() { return null; }
    public class_5455 method_30349() { return REGISTRIES; }
    public int method_31607() { return BOTTOM; }
    public int method_31600() { return BOTTOM + HEIGHT - 1; }
    public boolean method_8393(int cx, int cz) { return chunks.containsKey(class_1923.method_8331(cx, cz)); }
    public boolean method_22340(class_2338 pos) { return method_8393(pos.x >> 4, pos.z >> 4); }

    public boolean method_24794(class_2338 pos) {
        return pos.y >= BOTTOM && pos.y < BOTTOM + HEIGHT && Math.abs(pos.x) < 30_000_000 && Math.abs(pos.z) < 30_000_000;
    }

    public class_2818 method_8497(int cx, int cz) { return loadChunk(cx, cz); }

    /** The chunk, made and filled by the generator when it is not loaded. */
    public class_2818 loadChunk(int cx, int cz) {
        class_2818 chunk = chunks.get(class_1923.method_8331(cx, cz));
        if (chunk == null) {
            chunk = new class_2818(this, new class_1923(cx, cz));
            generator.accept(chunk);
            chunks.put(class_1923.method_8331(cx, cz), chunk);
        }
        return chunk;
    }

    /** Forgets the chunk and its blocks. */
    public void unloadChunk(int cx, int cz) { chunks.remove(class_1923.method_8331(cx, cz)); }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2818 chunk = chunks.get(class_1923.method_8331(pos.x >> 4, pos.z >> 4));
        // An unloaded chunk reads as air here, while the game's server world loads or generates
        // the chunk first.
        return chunk == null ? class_2246.field_10124.method_9564() : chunk.method_8320(pos);
    }

    public int method_8624(class_2902.class_2903 type, int x, int z) {
        class_2818 chunk = chunks.get(class_1923.method_8331(x >> 4, z >> 4));
        // An unloaded chunk gives the bottom of the world here, while the game loads the chunk to
        // find its top.
        return chunk == null ? BOTTOM : chunk.top(type, x, z);
    }

    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (!method_24794(pos)) return false;
        return loadChunk(pos.x >> 4, pos.z >> 4).method_12010(pos, state, flags) != state;
    }

    public boolean method_8501(class_2338 pos, class_2680 state) { return method_8652(pos, state, 3); }

    public boolean method_8649(class_1297 entity) {
        entity.world = this;
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    void remove(class_1297 entity) { entities.remove(entity); }

    /** Every entity in this world, read-only. */
    public List<class_1297> entities() { return Collections.unmodifiableList(entities); }

    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        List<T> found = new ArrayList<>();
        for (class_1297 e : entities) {
            if (type.isInstance(e) && !e.method_7325() && e.method_5805() && box.method_994(e.method_5829())) found.add(type.cast(e));
        }
        return found;
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> test) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 e : entities) if (e != except && box.method_994(e.method_5829()) && test.test(e)) found.add(e);
        return found;
    }
}
