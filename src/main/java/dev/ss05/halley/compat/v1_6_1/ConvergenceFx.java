/*
 * A network payload for a convergence effect, encoded by the write and read pair below. send
 * delivers it to the caster and to other players in the caster's world who are nearer the target
 * than REACH. It skips any client that can't receive this payload type.
 */
package dev.ss05.halley.compat.v1_6_1;

import cyou.rimuru.rimulib.api.NetApi;

import dev.ss05.halley.HalleyAddon;

import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** A convergence effect at a target point, sent to the caster and to players near the target. */
public record ConvergenceFx(int casterId, class_243 target, long hitAt, boolean ring, int[] colors, class_243[] points) implements class_8710 {
    public static final class_8710.class_9154<ConvergenceFx> TYPE = new class_8710.class_9154<>(HalleyAddon.id("convergence_fx"));
    public static final class_9139<class_9129, ConvergenceFx> CODEC = class_9139.method_56437(
            (buf, value) -> value.write(buf),
            buf -> read(buf)
    );

    /** Players other than the caster farther than this from the target aren't sent the effect. */
    private static final double REACH = 1500.0;

    @Override
    public class_8710.class_9154<ConvergenceFx> method_56479() {
        return TYPE;
    }

    /**
     * Field order is the wire format, and read consumes the same values in the same order. points
     * goes out as a count followed by each vector.
     */
    private void write(class_2540 buf) {
        buf.method_10804(casterId);
        buf.method_52955(target);
        buf.method_52974(hitAt);
        buf.method_52964(ring);
        buf.method_10806(colors);
        buf.method_10804(points.length);
        for (class_243 point : points) buf.method_52955(point);
    }

    private static ConvergenceFx read(class_2540 buf) {
        int casterId = buf.method_10816();
        class_243 target = buf.method_52996();
        long hitAt = buf.readLong();
        boolean ring = buf.readBoolean();
        // colors and points are both limited to 32 entries here. The sent point count is clamped
        // to 32, so at most 32 points are allocated and read.
        int[] colors = buf.method_10799(32);
        class_243[] points = new class_243[Math.min(buf.method_10816(), 32)];
        for (int i = 0; i < points.length; i++) points[i] = buf.method_52996();
        return new ConvergenceFx(casterId, target, hitAt, ring, colors, points);
    }

    static void send(class_3222 caster, ConvergenceFx fx) {
        for (class_3222 player : caster.method_51469().method_18456()) {
            // Distance is compared unsquared: a player 1499 blocks from the target gets the
            // effect, and one at 1500 doesn't. The caster skips this range test.
            if (player != caster && !(player.method_73189().method_1022(fx.target) < REACH)) continue;
            if (!NetApi.canSend(player, TYPE)) continue;
            NetApi.send(player, fx);
        }
    }
}
