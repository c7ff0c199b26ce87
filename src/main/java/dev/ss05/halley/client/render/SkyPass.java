package dev.ss05.halley.client.render;

import net.minecraft.class_243;

/**
 * Stub sky pass: it reports no cloud height, nothing above it, and always counts as broken.
 */
public final class SkyPass {
    private SkyPass() {
    }

    /**
     * NaN compares false against every height, so a caller testing a height against this result
     * never sees it as above or below the clouds.
     */
    public static double clouds(class_243 camera) {
        return Double.NaN;
    }

    public static boolean above(class_243 camera, double bottom) {
        return false;
    }

    public static boolean broken() {
        return true;
    }
}
