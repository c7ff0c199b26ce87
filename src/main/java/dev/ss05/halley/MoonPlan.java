/*
 * Builds the moonfall's path from the caster, the mark, the yaw, a seed and MoonParams. The path
 * runs from an entry point above and behind, to a contact point one radius over the mark, then to
 * a rest centre rolled along the approach and sunk into the ground. centre(t) follows that path in
 * plan ticks. hash gives per-block values tied to the same seed. The seed feeds a separate
 * SplittableRandom for the heading, so the heading draw and the block values never disturb each
 * other.
 */
package dev.ss05.halley;

import java.util.SplittableRandom;

import net.minecraft.class_2338;
import net.minecraft.class_243;

/**
 * The moonfall, worked out once from the cast. The moon drops from high up behind the caster onto
 * the mark, touching it at plan tick {@link #CONTACT}, then rolls on along the approach and
 * settles, partly sunk, at its rest place {@link #ROLL} ticks later. Plan ticks are the strike
 * clock in a normal cast; an epic cast stretches its clock onto them, so its contact comes at
 * {@code contactClock(true)}. Server and client build the same plan from the same inputs.
 */
public final class MoonPlan {
    /** Plan ticks from the cast to contact. */
    public static final int CONTACT = 340;
    /** The epic clock's contact: four seconds more of the fall. */
    private static final int EPIC_CONTACT = 420;
    /** Plan ticks from contact until the moon lies at rest. */
    public static final int ROLL = 40;
    /** Where the fall starts: this high above the mark, and this far back for a level approach. */
    private static final double HIGH = 480.0;
    private static final double BACK = 360.0;
    /** The share of its radius the resting moon sinks into the ground. */
    private static final double SINK = 0.4;

    /** The mark: the crater is cut round it. */
    public final class_243 target;
    /** Where the moon's centre comes to rest. */
    public final class_243 restCentre;
    /** The molten block: the one holding the resting moon's centre. */
    public final class_2338 core;
    public final MoonParams params;
    /**
     * Kept only for hash, so per-block values stay tied to the cast's seed.
     */
    private final long seed;
    private final class_243 entry;
    private final class_243 contact;

    public MoonPlan(class_243 origin, class_243 target, float yaw, long seed, MoonParams params) {
        this.target = target;
        this.params = params;
        this.seed = seed;
        double r = params.moonRadius();
        // The approach's level direction, from the caster to the mark; the yaw when the caster
        // stands on the mark.
        double ax = target.field_1352 - origin.field_1352;
        double az = target.field_1350 - origin.field_1350;
        double flat = Math.hypot(ax, az);
        // On the mark, atan2(cos yaw, -sin yaw) is the angle whose cosine is -sin yaw and whose
        // sine is cos yaw. That is the facing direction HalleyPlan uses, so the roll continues the
        // way the caster looks.
        double heading = flat < 1.0e-6 ? Math.atan2(Math.cos(Math.toRadians(yaw)), -Math.sin(Math.toRadians(yaw)))
                : Math.atan2(az, ax);
        // The seed turns the roll up to 0.2 rad (11°) either way.
        heading += (new SplittableRandom(seed).nextDouble() * 2.0 - 1.0) * 0.2;
        // Example: an approach along +X has heading 0. A draw of 0.75 turns it by (1.5 - 1) × 0.2
        // = 0.1 rad, so the moon rolls mostly along +X and slightly towards +Z.
        double dx = Math.cos(heading);
        double dz = Math.sin(heading);
        double length = Math.hypot(flat, target.field_1351 - origin.field_1351);
        // This is the same level share MoonParams.of takes from the approach vector, so the
        // entry's slant and the roll length agree.
        double level = length < 1.0e-6 ? 0.0 : flat / length;
        // The centre sits one radius above the mark, so the moon's underside just meets it at
        // contact.
        this.contact = target.method_1031(0.0, r, 0.0);
        // A level approach comes in over the caster's head; a steep one falls straight down.
        this.entry = contact.method_1031(-dx * BACK * level, HIGH, -dz * BACK * level);
        // With radius 12 the resting centre is 7.2 above groundY and the moon's bottom 4.8 below
        // it. The roll runs along (dx, dz), onward from the side the entry came in from.
        this.restCentre = new class_243(target.field_1352 + dx * params.roll(), params.groundY() + (1.0 - SINK) * r,
                target.field_1350 + dz * params.roll());
        this.core = class_2338.method_49638(restCentre);
    }

    /**
     * The moon's centre at plan tick t: falling from rest like a dropped stone (a quarter of the
     * way at half time), then rolling to its rest place, easing out, and staying there.
     */
    public class_243 centre(double t) {
        if (t < CONTACT) {
            double p = Math.max(0.0, t / CONTACT);
            return entry.method_35590(contact, p * p);
        }
        // From CONTACT + ROLL = 380 on, the centre stays at restCentre.
        if (t >= CONTACT + ROLL) {
            return restCentre;
        }
        double u = (t - CONTACT) / ROLL;
        // u(2 - u) makes the roll fastest at contact and still on arrival. At plan tick 360, u =
        // 0.5 and the moon is three quarters of the way to rest.
        return contact.method_35590(restCentre, u * (2.0 - u));
    }

    /** A value for each block, uniform in [0, 1) and fixed by the seed. */
    public double hash(int x, int y, int z) {
        // The top 53 bits make a double below 1.
        return (ProximaPlan.bits(seed, x, y, z) >>> 11) * 0x1.0p-53;
    }

    /**
     * Strike-clock ticks to contact at speed 1. The music starts at the alarm, clock 20, and
     * hits 16.0 s into the track (20.0 s in epic): 20 + 320 = 340, or 20 + 400 = 420.
     */
    public static int contactClock(boolean epic) {
        return epic ? EPIC_CONTACT : CONTACT;
    }
}
