// Stand-in for Minecraft's VineBlock (intermediary class_2541).
package net.minecraft;

/**
 * Only a plain block here; the game's VineBlock has per-face properties and spreads.
 */
public class class_2541 extends class_2248 {
    public class_2541(class_4970.class_2251 settings) { super(settings); }
}
