// Stand-in for Minecraft's DamageSource (intermediary class_1282): a damage type with its source and attacker.
package net.minecraft;

public class class_1282 {
    private final class_6880<class_8110> type;
    private final class_1297 source;
    private final class_1297 attacker;

    public class_1282(class_6880<class_8110> type) { this(type, null, null); }

    public class_1282(class_6880<class_8110> type, class_1297 source, class_1297 attacker) {
        this.type = type;
        this.source = source;
        this.attacker = attacker;
    }

    /** The damage type's registry entry. */
    public class_6880<class_8110> type() { return type; }
    public class_1297 method_5526() { return source; }
    public class_1297 method_5529() { return attacker; }

    @Override
    public String toString() { return "DamageSource (" + type.comp_349().msgId() + ")"; }
}
