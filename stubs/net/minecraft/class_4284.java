// Stand-in for Minecraft's DataFixTypes (intermediary class_4284): only passed as null.
package net.minecraft;

public enum class_4284 {
}
