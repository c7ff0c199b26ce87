// Stand-in game's world generation (part of the stand-in for the Minecraft game/host): a flat overworld with trees, plants and a pond.
package standin;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2818;

/** Flat ground whose heightmap top is 64; everything is a function of (x, z), so chunks join up seamlessly. */
final class Ground {
    static final int TOP = 63;
    // the pond, away from spawn and the mobs
    private static final int POND_X = -12, POND_Z = -10, POND_R = 4;

    private Ground() {}

    /**
     * Every column gets the same flat layers (bedrock at -64, stone up to 59, dirt and a grass top
     * at 63), unlike Minecraft's overworld generation, which shapes height and terrain from noise.
     */
    static void fill(class_2818 chunk) {
        int x0 = chunk.method_12004().method_8326(), z0 = chunk.method_12004().method_8328();
        for (int x = x0; x < x0 + 16; x++) {
            for (int z = z0; z < z0 + 16; z++) {
                set(chunk, x, -64, z, class_2246.field_9987);
                for (int y = -63; y < 60; y++) set(chunk, x, y, z, class_2246.field_10340);
                boolean pond = pond(x, z);
                for (int y = 60; y <= TOP; y++) {
                    boolean water = pond && y > TOP - 1 - depth(x, z);
                    set(chunk, x, y, z, water ? class_2246.field_10382 : y == TOP ? class_2246.field_10219 : class_2246.field_10566);
                }
                int h = hash(x, z);
                if (pond || tree(x, z)) continue;
                if (h % 61 == 0) set(chunk, x, TOP + 1, z, class_2246.field_10449);
                else if (h % 7 == 0) set(chunk, x, TOP + 1, z, class_2246.field_10479);
            }
        }
        // leaves reach two blocks out, so trees rooted next door may overhang this chunk
        for (int x = x0 - 2; x < x0 + 18; x++) {
            for (int z = z0 - 2; z < z0 + 18; z++) if (tree(x, z)) tree(chunk, x, z);
        }
    }

    private static void tree(class_2818 chunk, int x, int z) {
        int base = TOP + 1, height = 4 + (hash(z, x) & 1);
        for (int y = base + height - 3; y <= base + height; y++) {
            int r = y >= base + height - 1 ? 1 : 2;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.abs(dx) == r && Math.abs(dz) == r && r == 2) continue;
                    if (chunk.method_8320(new class_2338(x + dx, y, z + dz)).method_26215()) set(chunk, x + dx, y, z + dz, class_2246.field_10503);
                }
            }
        }
        for (int y = base; y < base + height; y++) set(chunk, x, y, z, class_2246.field_10431);
    }

    /** A tree roots here: about one column in 600, never near spawn or the pond. */
    static boolean tree(int x, int z) {
        return hash(x, z) % 600 == 1 && x * x + z * z > 64 && !pond(x, z) && !pond(x + 3, z) && !pond(x - 3, z)
                && !pond(x, z + 3) && !pond(x, z - 3);
    }

    private static boolean pond(int x, int z) {
        return sq(x - POND_X) + sq(z - POND_Z) <= POND_R * POND_R;
    }

    private static int depth(int x, int z) {
        return sq(x - POND_X) + sq(z - POND_Z) <= 4 ? 2 : 1;
    }

    private static int sq(int v) { return v * v; }

    private static void set(class_2818 chunk, int x, int y, int z, class_2248 block) {
        int cx = chunk.method_12004().method_8326(), cz = chunk.method_12004().method_8328();
        if (x < cx || x >= cx + 16 || z < cz || z >= cz + 16) return;
        chunk.method_12010(new class_2338(x, y, z), block.method_9564(), 0);
    }

    /**
     * Placement depends only on (x, z), with no world seed, unlike Minecraft, where feature
     * placement depends on the world seed.
     */
    static int hash(int x, int z) {
        int h = x * 0x1F1F1F1F ^ z * 0x5BD1E995;
        h ^= h >>> 15;
        h *= 0x2C1B3C6D;
        h ^= h >>> 12;
        return h & 0x7FFFFFFF;
    }
}
