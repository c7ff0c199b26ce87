// Stand-in for Minecraft's BlockState (intermediary class_2680): a block with property values.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public class_2248 method_26204() { return block; }
    public boolean method_27852(class_2248 other) { return block == other; }

    public boolean method_26164(class_6862<class_2248> tag) {
        class_2960 id = block.id();
        return id != null && tag.contains(id);
    }

    public boolean method_26215() { return block.settings.air; }
    public class_3610 method_26227() { return class_3610.of(block.settings.fluid); }
    public boolean method_26216() { return block.settings.opaque; }

    /**
     * Ignores world and pos and gives only a full cube or nothing, while the game returns the
     * block's own collision shape for that position.
     */
    public class_265 method_26220(class_1922 world, class_2338 pos) {
        return block.settings.collision ? class_265.FULL : class_265.EMPTY;
    }

    /** What the MOTION_BLOCKING heightmaps test. */
    boolean blocksMovement() { return block.settings.collision || block.settings.fluid != null; }
    public boolean method_28498(class_2769<?> property) { return values.containsKey(property); }

    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return property.type.cast(value);
    }

    /**
     * Unlike the game, the value is not checked against the property's allowed values.
     */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        return with(property, value);
    }

    class_2680 with(class_2769<?> property, Comparable<?> value) {
        Map<class_2769<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return block.state(Map.copyOf(changed));
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(block.toString());
        if (!values.isEmpty()) {
            b.append('[');
            values.forEach((p, v) -> b.append(b.charAt(b.length() - 1) == '[' ? "" : ",").append(p).append('=').append(v));
            b.append(']');
        }
        return b.toString();
    }
}
