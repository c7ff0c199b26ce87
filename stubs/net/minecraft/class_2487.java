// Stand-in for Minecraft's NbtCompound (intermediary class_2487): only named as a type.
package net.minecraft;

/**
 * Empty here, unlike the game's NbtCompound, which holds named NBT elements.
 */
public class class_2487 {
}
