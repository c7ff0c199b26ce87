// Stand-in for Minecraft's LightingProvider (intermediary class_3568): the stand-in world keeps no light.
package net.minecraft;

public class class_3568 {
}
