// Stand-in for Minecraft's DamageType (intermediary class_8110): what the mod's damage_type JSON holds.
package net.minecraft;

public record class_8110(String msgId, float exhaustion) {}
