// Stand-in for Minecraft's EnvironmentAttribute (intermediary class_12197): a named value with a default.
package net.minecraft;

public final class class_12197<T> {
    final T fallback;

    class_12197(T fallback) {
        this.fallback = fallback;
    }
}
