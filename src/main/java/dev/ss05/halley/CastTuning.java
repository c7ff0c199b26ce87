/*
 * Carries the power, damage and speed a strike is cast with, and cap clamps any computed damage to
 * that damage; an infinite damage lets the raw value through unchanged.
 */
package dev.ss05.halley;

/** The values a strike is cast with; damage may be infinite. */
public record CastTuning(float power, float damage, float speed) {
    /** A computed damage, never above the cast's own damage. */
    public float cap(float raw) {
        return Math.min(raw, damage);
    }
}
