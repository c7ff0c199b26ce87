// Stand-in for Minecraft's MipmapHelper (intermediary class_4725): a chain of halved images.
package net.minecraft;

public final class class_4725 {
    private class_4725() {
    }

    public static class_1011[] method_24102(class_2960 id, class_1011[] base, int levels, class_12253 strategy,
            float alphaCutoff) {
        class_1011[] chain = new class_1011[levels + 1];
        chain[0] = base[0];
        for (int i = 1; i <= levels; i++) {
            // Blank levels; the game blends each from the level above.
            chain[i] = new class_1011(Math.max(1, base[0].method_4307() >> i), Math.max(1, base[0].method_4323() >> i), false);
        }
        return chain;
    }
}
