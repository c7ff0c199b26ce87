package dev.ss05.halley.compat.v1_6_1;

import dev.ss05.halley.HalleyAddon;

import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Tells clients to play a remote strike's effect: the caster, the targets picked at cast time and the tuning. */
public record StrikeFx(int skill, int casterId, class_243 origin, class_243 target, float yaw, long seed, int[] targets, int flags, float power, float speed) implements class_8710 {
    /** A bit of {@link #flags}: the effect is flagged for everyone. */
    public static final int FLAG_FOR_EVERYONE = 1 << 3;
    /** A bit of {@link #flags}: a solar flare, which no player cast. */
    public static final int FLAG_FLARE = 1 << 4;
    public static final class_8710.class_9154<StrikeFx> TYPE = new class_8710.class_9154<>(HalleyAddon.id("strike_fx"));
    public static final class_9139<class_9129, StrikeFx> CODEC = class_9139.method_56437(
            (buf, value) -> value.write(buf),
            buf -> read(buf)
    );

    @Override
    public class_8710.class_9154<StrikeFx> method_56479() {
        return TYPE;
    }

    /**
     * Fields go out in record order, and read() relies on that order.
     */
    private void write(class_2540 buf) {
        buf.method_10804(skill);
        buf.method_10804(casterId);
        buf.method_52955(origin);
        buf.method_52955(target);
        buf.method_52941(yaw);
        buf.method_52974(seed);
        buf.method_10806(targets);
        // Spell sets FLAG_FOR_EVERYONE (8) and FLAG_FLARE (16), or neither.
        buf.method_10804(flags);
        buf.method_52941(power);
        buf.method_52941(speed);
    }

    private static StrikeFx read(class_2540 buf) {
        // Java evaluates arguments left to right, so these reads follow the order write() used.
        // Reordering the record's components means reordering both methods.
        return new StrikeFx(buf.method_10816(), buf.method_10816(), buf.method_52996(), buf.method_52996(), buf.readFloat(), buf.readLong(),
                buf.method_10787(), buf.method_10816(), buf.readFloat(), buf.readFloat());
    }
}
