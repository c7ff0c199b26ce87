// Stand-in for Minecraft's CloudRenderMode (intermediary class_4063).
package net.minecraft;

public enum class_4063 {
    field_18162, // OFF
    field_18164 // FANCY
}
