/*
 * Carries a player's four opt-in flags from client to server. AddonNetwork registers it for that
 * direction and hands each decoded flag, in turn, to NoCooldown, Evac, EpicMode and
 * StellarQuartet.
 */
package dev.ss05.halley.net;

import dev.ss05.halley.HalleyAddon;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Client to server: every opt-in of one button press. */
public record ChoicePayload(boolean noCooldown, boolean evacLift, boolean epic, boolean quartet) implements class_8710 {
    public static final class_8710.class_9154<ChoicePayload> TYPE =
            new class_8710.class_9154<>(HalleyAddon.id("choice_v4"));

    /**
     * Each codec entry is paired with its getter. The pairs' order is the wire order and the
     * constructor's argument order, so reordering them changes the encoding.
     */
    public static final class_9139<ByteBuf, ChoicePayload> CODEC =
            class_9139.method_56905(class_9135.field_48547,
                    ChoicePayload::noCooldown,
                    class_9135.field_48547,
                    ChoicePayload::evacLift,
                    class_9135.field_48547,
                    ChoicePayload::epic,
                    class_9135.field_48547,
                    ChoicePayload::quartet,
                    ChoicePayload::new);

    @Override
    public class_8710.class_9154<ChoicePayload> method_56479() {
        // Returns the shared TYPE so the payload is matched to the receiver registered for it.
        return TYPE;
    }
}
