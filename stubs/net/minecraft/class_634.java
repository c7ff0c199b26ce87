// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): a type only.
package net.minecraft;

public class class_634 {
}
