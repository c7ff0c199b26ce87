/*
 * Supplies the comet's displayed title through one static method, and the private constructor
 * keeps the class from being instantiated.
 */
package dev.ss05.halley.world;

/** Halley's names as players see them. */
public final class HalleyInfo {
    private HalleyInfo() {}

    /** The comet's title, in the style of SA-02 Luna and SA-04 Proxima. */
    public static String title() {
        return "SA-01 Halley";
    }
}
