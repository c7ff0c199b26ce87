// Stand-in for Minecraft's Formatting (intermediary class_124): text colours and styles.
package net.minecraft;

public enum class_124 {
    field_1068("WHITE"), field_1080("GRAY"), field_1054("YELLOW"), field_1065("GOLD"), field_1061("RED"), field_1067("BOLD");

    final String label;

    class_124(String label) { this.label = label; }
}
