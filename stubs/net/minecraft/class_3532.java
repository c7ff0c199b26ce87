// Stand-in for Minecraft's MathHelper (intermediary class_3532): number helpers.
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    public static int method_15357(double v) {
        int i = (int) v;
        return v < i ? i - 1 : i;
    }

    public static int method_15384(double v) {
        int i = (int) v;
        return v > i ? i + 1 : i;
    }

    public static int method_15386(float v) {
        int i = (int) v;
        return v > i ? i + 1 : i;
    }

    public static float method_15363(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double method_15350(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static int method_15340(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float method_16439(float t, float a, float b) { return a + t * (b - a); }
    public static double method_16436(double t, double a, double b) { return a + t * (b - a); }
    /**
     * Exact Math.sin here, while the game's sin reads a 65536-entry table, so results differ
     * slightly.
     */
    public static float method_15374(float v) { return (float) Math.sin(v); }
}
