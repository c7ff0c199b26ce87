/*
 * Turns a target, seed and ProximaParams into geometry that land and film code sample. edge scales
 * radii along each ray, and bowlDepth gives the crater profile. noise and bits give per-block
 * values. waveRadius and frontDistance place the outward and inbound fronts over time. The
 * constructor draws the three phases and then the front's angle from one SplittableRandom, in a
 * fixed order. Every other method depends only on those draws and its inputs.
 */
package dev.ss05.halley;

import java.util.SplittableRandom;

import net.minecraft.class_243;

/**
 * Proxima's strike worked out from its target, seed and params: the ragged outline of the bowl and
 * the scorched land, the bowl's depth, the noise the land is painted by, the CME front running
 * out from the impact at tick {@link #IMPACT}, and the inbound front seen in the film. Server and
 * client build the same plan from the same inputs.
 */
public final class ProximaPlan {
    /** The strike tick of the impact. */
    public static final int IMPACT = 510;
    /** The film caption's inbound front: from L1, 1.5 million km out, at 386 to the gate at 498. */
    private static final double FAR = 1.5e9;
    private static final float INBOUND = 386f;
    private static final float AT_GATE = 498f;
    /** The gate's distance from the target: 180 back and 360 up, as ProximaCosmos places it. */
    private static final double GATE = Math.hypot(180.0, 360.0);

    public final class_243 target;
    public final ProximaParams params;
    /**
     * Kept for noise, which hashes blocks with it; the constructor's draws come from a separate
     * SplittableRandom.
     */
    private final long seed;
    /** The outline's swing either side of 1, and the phases of its three waves. */
    private final double swing;
    private final double[] phase = new double[3];
    private final class_243 front;

    public ProximaPlan(class_243 target, long seed, ProximaParams params) {
        this.target = target;
        this.params = params;
        this.seed = seed;
        SplittableRandom random = new SplittableRandom(seed);
        // The three phases are drawn before the front's angle, and server and client only agree
        // while that order holds.
        for (int i = 0; i < phase.length; i++) phase[i] = random.nextDouble() * Math.PI * 2.0;
        // At most 12%, the margin ProximaLand leaves round the scorch, and never so much that the
        // bowl outgrows its excavation of bowl + 3: a bowl of 28 swings only 9%.
        this.swing = Math.min(0.12, 2.5 / Math.max(1.0, params.bowlRadius()));
        // The front comes down from the gate's side at the gate's slope, 180 across to 360 down.
        double a = random.nextDouble() * Math.PI * 2.0;
        // With a = 0 the front runs along (-180, -360, 0) scaled to length 1, about (-0.45, -0.89,
        // 0): downward and towards -X, so the gate stands over +X.
        this.front = new class_243(-Math.cos(a) * 180.0, -360.0, -Math.sin(a) * 180.0).method_1029();
    }

    /** The level distance of a point from the target. */
    public double horizontal(double x, double z) {
        return Math.hypot(x - target.field_1352, z - target.field_1350);
    }

    /**
     * The outline factor the radii are scaled by at a point: three slow waves round the target,
     * so the edge bulges and dents by up to {@code swing} and is the same along each ray.
     */
    public double edge(double x, double z) {
        double angle = Math.atan2(z - target.field_1350, x - target.field_1352);
        // The weights 0.5, 0.3 and 0.2 sum to 1, so wave stays within [-1, 1] and the factor
        // within [1 - swing, 1 + swing]. At the target itself, atan2(0, 0) gives angle 0.
        double wave = 0.5 * Math.sin(2 * angle + phase[0]) + 0.3 * Math.sin(3 * angle + phase[1])
                + 0.2 * Math.sin(5 * angle + phase[2]);
        return 1.0 + swing * wave;
    }

    /**
     * The bowl's depth in blocks at a radial distance already divided by the edge: a paraboloid
     * 0.3 of the bowl radius plus 1 deep, 7 blocks for a bowl of 20. It falls below half a block
     * just inside the bowl's radius (at 0.96 of it for 20), and is 0 beyond it.
     */
    public double bowlDepth(double radial) {
        double bowl = params.bowlRadius();
        // A zero or negative bowl radius, or a point on or past the rim, gives 0, so callers need
        // no range check.
        if (bowl <= 0 || radial >= bowl) return 0.0;
        double k = radial / bowl;
        // Example: a bowl of 20 at radial 10 gives k = 0.5 and a depth of 7 × 0.75 = 5.25 blocks.
        return (0.3 * bowl + 1.0) * (1.0 - k * k);
    }

    /** A value for each block, uniform in [0, 1) and fixed by the seed. */
    public float noise(int x, int y, int z) {
        // The top 24 bits make a float below 1.
        return (bits(seed, x, y, z) >>> 40) * 0x1.0p-24f;
    }

    /** 64 well-mixed bits for a block and a seed; Luna's and Halley's blocks draw on them too. */
    public static long bits(long seed, int x, int y, int z) {
        // Each coordinate has its own multiplier and its own place in the chain of mix calls. Long
        // multiplies wrap around as Java defines, so server and client get identical bits.
        return mix(mix(mix(seed + x * 0x9E3779B97F4A7C15L) + y * 0xC2B2AE3D27D4EB4FL) + z * 0x165667B19E3779F9L);
    }

    private static long mix(long h) {
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return h ^ (h >>> 31);
    }

    /**
     * The CME front's radius at strike tick t: 0 until the impact, then easing out to the full
     * reach over 40 ticks plus 0.4 per block of reach, 80 ticks for a reach of 100 (64 blocks out
     * at tick 542).
     */
    public double waveRadius(double t) {
        // Written as !(t > IMPACT), so a NaN tick also gives 0, as does the impact tick itself.
        if (!(t > IMPACT)) return 0.0;
        double reach = waveReach();
        // The min holds u at 1 once the front arrives, so the radius then stays at the full reach.
        double u = Math.min(1.0, (t - IMPACT) / (40.0 + 0.4 * reach));
        return reach * u * (2.0 - u);
    }

    /** How far the front runs: to the scorched edge. */
    public double waveReach() {
        // Tied to scorchRadius, so a stronger strike's front both runs further and takes longer to
        // get there.
        return params.scorchRadius();
    }

    /**
     * The inbound front's distance in metres at film time t: from L1 at 386 it closes by the same
     * share every tick (about 13%) to the gate at 498, 0.40 km out, passing 1,000 km at 440, and
     * covers the last stretch to the ground by the impact at 510.
     */
    public double frontDistance(float t) {
        // Up to tick 386 the front is held at FAR.
        if (t <= INBOUND) return FAR;
        // The exponent runs from 1 down to 0, so tick 386 gives FAR and tick 498 gives GATE, about
        // 402.5 m. At 440 the exponent is 58/112 and the distance about 1.0e6 m.
        if (t < AT_GATE) return GATE * Math.pow(FAR / GATE, (AT_GATE - t) / (AT_GATE - INBOUND));
        // From 498 to 510 the distance falls linearly from GATE to 0, and the max keeps it at 0
        // after the impact.
        return GATE * Math.max(0.0, (IMPACT - t) / (IMPACT - AT_GATE));
    }

    /** The unit direction the front travels: down from the gate, which stands opposite it. */
    public class_243 frontDirection() {
        return front;
    }
}
