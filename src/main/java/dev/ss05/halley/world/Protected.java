package dev.ss05.halley.world;

import dev.ss05.halley.HalleyAddon;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_4076;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

import org.jspecify.annotations.Nullable;

/// The blocks and entities that must be left standing, behind two tags.
public final class Protected {

    /// Blocks that must never be removed.
    public static final class_6862<class_2248> TAG = class_6862.method_40092(class_7924.field_41254, HalleyAddon.id("unbreakable"));
    /// Entity types that must never be removed.
    public static final class_6862<class_1299<?>> ENTITIES = class_6862.method_40092(class_7924.field_41266, HalleyAddon.id("never_removed"));

    private Protected() {}


    // ===== the predicates ========================================================================

    public static boolean removable(class_1297 entity) {
        // False for any entity whose type carries the ENTITIES tag; every other entity may be
        // removed.
        return !entity.method_5864().method_20210(ENTITIES);
    }

    public static boolean is(class_2680 state) {
        return state.method_26164(TAG);
    }

    /// Every shielded state in `chunk`, keyed by packed block position, or null when there are none.
    public static @Nullable Long2ObjectMap<class_2680> scan(class_2818 chunk) {
        // Stays null until the first match, so a chunk with no shielded state allocates no map and
        // callers must handle null.
        Long2ObjectMap<class_2680> out = null;
        class_2826[] sections = chunk.method_12006();
        int x0 = chunk.method_12004().method_8326(), z0 = chunk.method_12004().method_8328();
        for (int i = 0; i < sections.length; i++) {
            class_2826 section = sections[i];
            // Palette check first, so sections that cannot hold a shielded state are skipped whole.
            if (section.method_38292() || !section.method_19523(Protected::is)) continue;
            // Section index i becomes a section coordinate, then the block Y of that section's
            // lowest layer.
            int y0 = class_4076.method_18688(chunk.method_31604(i));
            for (int y = 0; y < 16; y++)
                for (int z = 0; z < 16; z++)
                    for (int x = 0; x < 16; x++) {
                        class_2680 state = section.method_12254(x, y, z);
                        if (!is(state)) continue;
                        if (out == null) out = new Long2ObjectOpenHashMap<>();
                        // Keys use world coordinates: x0 and z0 are the chunk's smallest block X
                        // and Z, and y0 is added per section.
                        out.put(class_2338.method_10064(x0 + x, y0 + y, z0 + z), state);
                    }
        }
        return out;
    }
}
