// Stand-in for Minecraft's holder of a held item (intermediary class_11566): a type only.
package net.minecraft;

public interface class_11566 {
}
