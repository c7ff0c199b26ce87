// Stand-in for Minecraft's Chunk (intermediary class_2791): a column of sections.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public abstract class class_2791 implements class_1922 {
    public final Map<class_2338, class_2487> field_34542 = new HashMap<>();
    private final class_1923 pos;
    private final class_2826[] sections = new class_2826[class_1937.HEIGHT >> 4];

    protected class_2791(class_1923 pos) {
        this.pos = pos;
        for (int i = 0; i < sections.length; i++) sections[i] = new class_2826();
    }

    public class_1923 method_12004() { return pos; }
    public class_2826[] method_12006() { return sections; }
    public int method_31604(int index) { return (class_1937.BOTTOM >> 4) + index; }
    public int method_31602(int y) { return (y >> 4) - (class_1937.BOTTOM >> 4); }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        int i = method_31602(pos.y);
        if (i < 0 || i >= sections.length) return class_2246.field_10124.method_9564();
        return sections[i].method_12254(pos.x & 15, pos.y & 15, pos.z & 15);
    }

    /** Returns the state that was there; nothing changes outside the build height. */
    public class_2680 method_12010(class_2338 pos, class_2680 state, int flags) {
        int i = method_31602(pos.y);
        if (i < 0 || i >= sections.length) return class_2246.field_10124.method_9564();
        return sections[i].method_12256(pos.x & 15, pos.y & 15, pos.z & 15, state);
    }

    /** First free Y above the highest block the heightmap counts, or the bottom Y for none. */
    int top(class_2902.class_2903 type, int x, int z) {
        for (int i = sections.length - 1; i >= 0; i--) {
            class_2826 section = sections[i];
            if (section.method_38292()) continue;
            for (int y = 15; y >= 0; y--) {
                if (type.test.test(section.method_12254(x & 15, y, z & 15))) return (method_31604(i) << 4) + y + 1;
            }
        }
        return class_1937.BOTTOM;
    }
}
