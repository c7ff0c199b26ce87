// Stand-in for Minecraft's AudioStream (intermediary class_4234).
package net.minecraft;

import java.io.Closeable;

public interface class_4234 extends Closeable {
}
