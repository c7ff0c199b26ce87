/*
 * A server-to-client play payload of two booleans under the addon's settings_v1 id. The codec
 * writes noCooldown and then survival, and reads them back in the same order.
 */
package dev.ss05.halley.net;

import dev.ss05.halley.HalleyAddon;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Server to client: whether no cooldown is on here, and whether it reaches survival players. */
public record SettingsPayload(boolean noCooldown, boolean survival) implements class_8710 {
    public static final class_8710.class_9154<SettingsPayload> TYPE =
            new class_8710.class_9154<>(HalleyAddon.id("settings_v1"));

    /** Two booleans, in the record's order. */
    public static final class_9139<ByteBuf, SettingsPayload> CODEC = class_9139.method_56437(
            (buf, value) -> {
                class_9135.field_48547.encode(buf, value.noCooldown());
                class_9135.field_48547.encode(buf, value.survival());
            },
            buf -> new SettingsPayload(class_9135.field_48547.decode(buf), class_9135.field_48547.decode(buf)));

    @Override
    public class_8710.class_9154<SettingsPayload> method_56479() {
        return TYPE;
    }
}
