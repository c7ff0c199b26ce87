// Stand-in for Minecraft's FluidState (intermediary class_3610): none, water or lava.
package net.minecraft;

public final class class_3610 {
    private static final class_3610 EMPTY = new class_3610(null);
    private static final class_3610 WATER = new class_3610("water");
    private static final class_3610 LAVA = new class_3610("lava");
    private final String fluid;

    private class_3610(String fluid) { this.fluid = fluid; }
    static class_3610 of(String fluid) { return fluid == null ? EMPTY : fluid.equals("lava") ? LAVA : WATER; }
    public boolean method_15769() { return fluid == null; }
}
