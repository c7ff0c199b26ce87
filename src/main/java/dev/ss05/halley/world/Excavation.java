package dev.ss05.halley.world;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.jspecify.annotations.Nullable;

/** SKELETON. */
public final class Excavation {
    public interface Floor {
        int floor(int x, int z);
    }

    public interface Surface {
        class_2680 at(int x, int y, int z, class_2680 old);
    }

    public static final class Sink {
        public void prepare() {}
        public void clear(int x, int z, int fromY, int toY) {}
        public void put(int x, int y, int z, class_2680 state) {}
        public boolean stale() { return false; }
        public void release() {}
        public void apply() {}
    }

    public static Excavation start(class_3218 level, class_243 centre, double radius, Floor floor, Surface surface,
            class_2338 spared, String label, int chunksPerTick, @Nullable Runnable done) {
        return new Excavation();
    }

    public static Sink sink(class_3218 level, class_1923 chunk, int fromY, int toY, int clearFrom) {
        return new Sink();
    }

    public void tick() {}
    public boolean done() { return true; }
    public void linger() {}
    public static void tickLingering() {}
    public static void clearLingering() {}
}
