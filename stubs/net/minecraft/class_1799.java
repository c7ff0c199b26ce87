// Stand-in for Minecraft's ItemStack (intermediary class_1799): a type only.
package net.minecraft;

public class class_1799 {
}
