// Stand-in for Minecraft's RegistryByteBuf (intermediary class_9129): a packet buffer that knows the registries.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_9129 extends class_2540 {
    private final class_5455 registries;

    /** With the one registry manager every world shares. */
    public class_9129(ByteBuf parent) { this(parent, new class_5455()); }

    public class_9129(ByteBuf parent, class_5455 registries) {
        super(parent);
        this.registries = registries;
    }

    public class_5455 method_56349() { return registries; }
}
