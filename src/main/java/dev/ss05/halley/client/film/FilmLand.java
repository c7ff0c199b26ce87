package dev.ss05.halley.client.film;

import dev.ss05.halley.client.render.ShaderPacks;

import net.minecraft.class_12206;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_4063;
import net.minecraft.class_631;
import net.minecraft.class_638;

/**
 * Keeps the film camera over loaded ground: out of solid blocks, out of water and above nearby
 * tree canopies.
 */
public final class FilmLand {

    private FilmLand() {}

    /**
     * A safe position for {@code requested}: slid toward the player (or {@code from} when there is
     * no player) until the chunks around it are loaded, falling back to that anchor itself, then
     * lifted out of solid blocks, out of water and above any tree canopy nearby.
     */
    public static class_243 keep(class_243 requested, class_243 from) {
        class_310 mc = class_310.method_1551();
        class_638 level = mc.field_1687;
        if (level == null) return requested;
        class_631 cache = level.method_2935();
        class_243 anchor = mc.field_1724 != null ? mc.field_1724.method_73189() : from;
        // A chunk more than halo chunks from the anchor's chunk on either axis counts as not
        // loaded, even if it is present.
        int halo = mc.field_1690.method_38521() - 1;

        // Slide back toward the anchor until the chunks around us are loaded.
        class_243 at = requested;
        // Each step covers 12% of the remaining gap, so after 16 steps about 0.88^16 ≈ 13% of the
        // original offset is left.
        for (int slide = 0; slide < 16 && !loadedAround(cache, at, anchor, halo); slide++)
            at = at.method_35590(anchor, 0.12);
        // Still unloaded after the slide: fall back to the anchor itself instead of a point in
        // missing terrain.
        if (!loadedAround(cache, at, anchor, halo)) at = anchor;

        // Floor before shifting so negative coordinates land in the right chunk: -1 >> 4 is -1,
        // not 0.
        int x = class_3532.method_15357(at.field_1352);
        int z = class_3532.method_15357(at.field_1350);
        class_2338 feet = class_2338.method_49638(at);

        // Inside a solid block: rise above the surface.
        if (cache.method_12123(x >> 4, z >> 4) && !level.method_8320(feet).method_26220(level, feet).method_1110()) {
            // Math.max below means this only ever lifts the camera; it never pulls it down.
            double ground = level.method_8624(class_2902.class_2903.field_13197, x, z);
            at = new class_243(at.field_1352, Math.max(at.field_1351, ground + 1.6), at.field_1350);
        }

        // Submerged: rise above the water.
        class_2338 wet = class_2338.method_49638(at);
        // Tested at the possibly raised position, so the lift out of a block comes first. x and z
        // are unchanged because only y moved.
        if (cache.method_12123(x >> 4, z >> 4) && !level.method_8316(wet).method_15769())
            at = new class_243(at.field_1352,
                    Math.max(at.field_1351, level.method_8624(class_2902.class_2903.field_13197, x, z) + 1.2),
                    at.field_1350);

        // Rise above any leaf canopy in the surrounding columns.
        double ceiling = Double.NEGATIVE_INFINITY;
        // A 5×5 grid of columns two blocks apart, covering an 8-block square around the camera.
        for (int dx = -4; dx <= 4; dx += 2)
            for (int dz = -4; dz <= 4; dz += 2) {
                int bx = class_3532.method_15357(at.field_1352) + dx, bz = class_3532.method_15357(at.field_1350) + dz;
                // Columns in unloaded chunks are skipped, not read.
                if (!cache.method_12123(bx >> 4, bz >> 4)) continue;
                int top = level.method_8624(class_2902.class_2903.field_13197, bx, bz);
                // top - 1 is the highest block in the column; only a tagged block there raises the
                // ceiling.
                if (level.method_8320(new class_2338(bx, top - 1, bz)).method_26164(class_3481.field_15503))
                    ceiling = Math.max(ceiling, top);
            }
        // With no tagged column the ceiling stays negative infinity and this test is false.
        // Otherwise the camera ends 2.2 above the highest such top.
        if (at.field_1351 < ceiling + 1.5) at = new class_243(at.field_1352, ceiling + 2.2, at.field_1350);

        return at;
    }

    /**
     * Cloud height from the camera's current environment, or NaN when there is no level, or when
     * no shader pack is active and the cloud setting rules clouds out.
     */
    public static double cloudHeight() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || (!ShaderPacks.active() && mc.field_1690.method_1632() == class_4063.field_18162)) return Double.NaN;
        return mc.field_1773.method_19418().method_75756().method_75689(class_12206.field_63748, 1.0F);
    }

    /** Within view range of {@code anchor}, and every chunk in a 5-chunk cross around {@code at} is loaded. */
    private static boolean loadedAround(class_631 cache, class_243 at, class_243 anchor, int halo) {
        int cx = class_3532.method_15357(at.field_1352) >> 4, cz = class_3532.method_15357(at.field_1350) >> 4;
        // Same chunk distance rule as halo in keep, checked before any loaded test.
        if (Math.abs(cx - (class_3532.method_15357(anchor.field_1352) >> 4)) > halo
                || Math.abs(cz - (class_3532.method_15357(anchor.field_1350) >> 4)) > halo)
            return false;
        return cache.method_12123(cx, cz)
                && cache.method_12123(cx + 1, cz) && cache.method_12123(cx - 1, cz)
                && cache.method_12123(cx, cz + 1) && cache.method_12123(cx, cz - 1);
    }
}
