// Stand-in for Minecraft's ChunkSection (intermediary class_2826): 16x16x16 block states.
package net.minecraft;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

public class class_2826 {
    private final class_2680[] states = new class_2680[4096];
    // every state ever placed, like the game's palette (which may also keep states no longer present)
    private final Set<class_2680> palette = new HashSet<>();
    private int nonAir;

    public class_2826() {
        class_2680 air = class_2246.field_10124.method_9564();
        Arrays.fill(states, air);
        palette.add(air);
    }

    public boolean method_38292() { return nonAir == 0; }

    public boolean method_19523(Predicate<class_2680> test) {
        for (class_2680 state : palette) if (test.test(state)) return true;
        return false;
    }

    public class_2680 method_12254(int x, int y, int z) { return states[y << 8 | z << 4 | x]; }

    public class_2680 method_12256(int x, int y, int z, class_2680 state) {
        int i = y << 8 | z << 4 | x;
        class_2680 old = states[i];
        states[i] = state;
        palette.add(state);
        if (!old.method_26215()) nonAir--;
        if (!state.method_26215()) nonAir++;
        return old;
    }
}
