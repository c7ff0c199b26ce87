// Stand-in for Minecraft's TextureContents (intermediary class_10539): a decoded image.
package net.minecraft;

public record class_10539(class_1011 comp_3447) {
}
