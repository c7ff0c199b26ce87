// Stand-in for Minecraft's DamageSource (intermediary class_1282): a damage type; its source and attacker are taken and not kept.
package net.minecraft;

public class class_1282 {
    private final class_6880<class_8110> type;

    public class_1282(class_6880<class_8110> type) { this(type, null, null); }

    public class_1282(class_6880<class_8110> type, class_1297 source, class_1297 attacker) {
        this.type = type;
    }

    /** The damage type's registry entry. */
    public class_6880<class_8110> type() { return type; }

    @Override
    public String toString() { return "DamageSource (" + type.comp_349().msgId() + ")"; }
}
