// Stand-in for Minecraft's mip strategy (intermediary class_12253).
package net.minecraft;

public enum class_12253 {
    field_64077
}
