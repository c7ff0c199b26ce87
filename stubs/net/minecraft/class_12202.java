// Stand-in for Minecraft's environment-attribute probe (intermediary class_12202): every attribute reads its default.
package net.minecraft;

public class class_12202 {
    public <T> T method_75689(class_12197<T> attribute, float partialTick) {
        return attribute.fallback;
    }
}
