// Stand-in for Minecraft's StatusEffect (intermediary class_1291): only a registry value.
package net.minecraft;

public class class_1291 {
}
