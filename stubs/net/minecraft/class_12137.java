// Stand-in for Minecraft's GPU sampler (intermediary class_12137): closing does nothing.
package net.minecraft;

public class class_12137 implements AutoCloseable {
    @Override
    public void close() {
    }
}
