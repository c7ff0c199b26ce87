/*
 * Scales Halley's config sizes by the cast power, with a floor on the scale. HalleyPlan takes the
 * result for the flight path and the plough timing.
 */
package dev.ss05.halley;

/**
 * What a Halley cast works with: the crater round the aim, the trench ploughed up to it, the
 * comet's size and the ground height at touchdown. The client rebuilds these from the strike's
 * power with {@code groundY = floor(target.y)}, so they depend on nothing else.
 */
public record HalleyParams(double craterRadius, double trenchLength, double scale, int groundY) {
    /** The smallest scale, so a feeble cast still makes a comet worth seeing. */
    private static final double MIN_SCALE = 0.3;

    /**
     * Crater and trench grow in step with the power from the config's power-1 sizes. For example,
     * power 2 with the defaults gives a crater of 28 and a trench of 96; power 0.1 is floored to
     * scale 0.3, a crater of 4.2.
     */
    public static HalleyParams of(HalleyConfig.Tuning tuning, int groundY, float power) {
        double scale = Math.max(MIN_SCALE, power);
        // Both lengths use the floored scale, so the trench never falls below 0.3 of the
        // configured one. The max with 0 matters only when the configured length is negative.
        return new HalleyParams(tuning.craterRadius() * scale, Math.max(0.0, tuning.trenchLength() * scale),
                scale, groundY);
    }
}
