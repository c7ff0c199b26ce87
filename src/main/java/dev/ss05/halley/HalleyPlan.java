/*
 * Fixes the comet's whole path at construction from the aim, the caster's yaw, a seed and
 * HalleyParams. The path is a fall from an entry point to touchdown over FALL ticks, then a plough
 * to the aim lasting ploughTicks. Only the constructor draws random numbers, so comet(t) depends
 * on nothing but t. Either side can sample it at any tick and get the same point.
 */
package dev.ss05.halley;

import java.util.SplittableRandom;

import net.minecraft.class_243;

/**
 * The comet's flight, worked out once from the cast. It comes in from high up behind the caster
 * along their yaw, touches down a trench's length short of the aim at tick {@link #FALL}, then
 * ploughs along the ground to the aim, which it reaches at {@link #impact}. The trench and crater
 * are cut from touchdown on.
 * Server and client build the same plan from the same inputs.
 */
public final class HalleyPlan {
    /** Ticks from the cast to touchdown. */
    public static final int FALL = 300;
    /**
     * Where the fall starts: this far back along the yaw from touchdown and this high, about 800
     * blocks out at 27 degrees, so the comet stays inside a 12-chunk view's far plane (768) from
     * the title card's tick 74 on.
     */
    private static final double BACK = 720.0;
    private static final double HIGH = 360.0;
    /** Blocks a comet of scale 1 ploughs per tick. */
    private static final double PLOUGH = 1.2;

    public final class_243 target;
    /** Where the comet meets the ground: on the yaw's line through the aim, a trench short of it. */
    public final class_243 touchdown;
    public final HalleyParams params;
    /** The tick the comet reaches the aim and hits: {@link #FALL} plus the plough. */
    public final int impact;
    /** Where the fall starts. */
    private final class_243 entry;

    public HalleyPlan(class_243 origin, class_243 target, float yaw, long seed, HalleyParams params) {
        this.target = target;
        this.params = params;
        // The way the caster faces; yaw 0 looks along +Z and yaw 90 along -X.
        double rad = Math.toRadians(yaw);
        double dx = -Math.sin(rad);
        double dz = Math.cos(rad);
        // Example: yaw 0, an aim of (0, 70, 0), ground 64 and a trench of 48 give a touchdown of
        // (0, 64, -48). A zero trench puts touchdown straight under the aim.
        double trench = params.trenchLength();
        // Only the seed-free part sets the touchdown, so a probe with seed 0 finds the same spot.
        this.touchdown = new class_243(target.field_1352 - dx * trench, params.groundY(),
                target.field_1350 - dz * trench);
        // The seed swings the entry up to 90 blocks sideways and 15% up or down, so no two falls
        // share a path.
        SplittableRandom random = new SplittableRandom(seed);
        // side is drawn before high, and server and client only get the same entry while this draw
        // order holds.
        double side = (random.nextDouble() * 2.0 - 1.0) * 90.0;
        double high = HIGH * (0.85 + 0.3 * random.nextDouble());
        // With yaw 0 this adds (-side, high, -720): 720 further back along -Z, swung sideways on
        // X, and 306 to 414 blocks up.
        this.entry = touchdown.method_1031(-dx * BACK - dz * side, high, -dz * BACK + dx * side);
        // A zero-length trench takes 0 plough ticks, so impact then equals FALL.
        this.impact = FALL + ploughTicks(trench, params.scale());
    }

    /**
     * The comet's centre at strike tick t: the fall, easing in so it speeds up (three eighths of
     * the way at half time), then the plough, easing out to a stop at the aim, where it stays.
     */
    public class_243 comet(double t) {
        if (t < FALL) {
            // The max holds negative ticks at the entry. The easing factor reaches 1 at p = 1, so
            // the fall ends exactly on touchdown.
            double p = Math.max(0.0, t / FALL);
            return entry.method_35590(touchdown, p * (0.5 + 0.5 * p));
        }
        // This check comes before the division below, so when impact equals FALL the zero-length
        // span is never divided by.
        if (t >= impact) {
            return target;
        }
        double u = (t - FALL) / (impact - FALL);
        // u(2 - u) starts at twice the plough's average speed and ends at rest. At half the plough
        // time, u = 0.5 and three quarters of the trench is covered.
        return touchdown.method_35590(target, u * (2.0 - u));
    }

    /**
     * Ticks the comet spends ploughing a trench of that length. A bigger comet ploughs faster,
     * by the square root of its scale: the default 48 blocks at scale 1 take 40 ticks, so the
     * comet reaches the aim at 340; 96 blocks at scale 2 take 57.
     */
    public static int ploughTicks(double trenchLength, double scale) {
        // ceil rounds any part tick up, so any trench longer than zero takes at least one tick.
        return (int) Math.ceil(trenchLength / (PLOUGH * Math.sqrt(scale)));
    }
}
