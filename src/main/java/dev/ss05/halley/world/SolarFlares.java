/*
 * Rolls random solar flares and fires them later. On each call, tick first fires and drops every
 * queued flare whose own level has reached its due tick. It then rolls for a new flare only on
 * whole minutes of overworld time, and only when random flares are on, nothing is queued and
 * StarBridge is installed. schedule picks power, distance and target for the tier, stamps `last`,
 * queues a Pending and warns the level. PENDING, RANDOM and `last` are static state shared by all
 * these calls, and clear resets the queue and the pacing.
 */
package dev.ss05.halley.world;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.ProximaConfig;
import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.compat.StarBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;

/**
 * Random solar flares.
 *
 * <p>Every minute of overworld time a flare may be rolled, paced by the
 * configured minimum gap and average interval. A flare is announced in chat
 * to every player in its level and strikes near a player after the warning
 * time (see {@link ProximaParams#flare(float, int)}).
 */
public final class SolarFlares {

    /**
     * The target is fixed at announcement and `at` is a level-time tick; the player is kept as a
     * UUID so fire can look them up again.
     */
    private record Pending(class_3218 level, UUID near, class_243 target, int tier,
                           float power, long at) {}

    private static final List<Pending> PENDING = new ArrayList<>();
    private static final class_5819 RANDOM = class_5819.method_43047();
    /** Damage of every flare, whatever its tier. */
    private static final float DAMAGE = 60f;

    /**
     * Level time of the latest announcement, or -1 when none has been made since start or clear.
     */
    private static long last = -1;

    private SolarFlares() {
    }

    public static void tick(MinecraftServer server) {
        if (!PENDING.isEmpty()) {
            PENDING.removeIf(pending -> {
                // Each entry is checked against its own level's clock, so a flare queued in
                // another dimension waits on that dimension's time.
                if (pending.level().method_75260() < pending.at()) return false;
                fire(pending);
                return true;
            });
        }

        class_3218 level = server.method_30002();
        long now = level.method_75260();
        ProximaConfig.Tuning config = ProximaConfig.tuning();
        // At 20 ticks a second, 1200 ticks is one minute, so a roll can only happen on exact
        // minute boundaries.
        if (!config.randomFlares() || now % 1200 != 0 || !PENDING.isEmpty()
                || !StarBridge.installed()) {
            return;
        }
        // With minMinutes at 10, at least 12000 ticks must separate this roll from the last
        // announcement.
        if (last >= 0 && now - last < config.minMinutes() * 1200L) return;
        // Only a result of 0 passes, so with averageMinutes at 30 a roll succeeds about once in 30
        // tries.
        if (RANDOM.method_43048(config.averageMinutes()) != 0) return;

        List<class_3222> players = level.method_18456().stream()
                .filter(player -> !player.method_7325()).toList();
        if (players.isEmpty()) return;
        schedule(players.get(RANDOM.method_43048(players.size())),
                tier(config.maxTier()), config.warningSeconds());
    }

    public static void clear() {
        PENDING.clear();
        last = -1;
    }

    /** Picks a tier from 1 up to max, weighted 70, 25 and 5. */
    private static int tier(ProximaConfig.FlareTier max) {
        int[] weights = {70, 25, 5};
        int total = 0;
        // Only the weights up to the maximum tier count: a max of ordinal 1 gives a total of 95.
        for (int i = 0; i <= max.ordinal(); i++) total += weights[i];
        int pick = RANDOM.method_43048(total);
        for (int i = 0; i <= max.ordinal(); i++) {
            // With a total of 100 and a pick of 80: 80 - 70 = 10 stays non-negative, then 10 - 25
            // = -15, so tier 2 is returned.
            pick -= weights[i];
            if (pick < 0) return i + 1;
        }
        return 1;
    }

    /**
     * Announces a flare at a random spot around the player and queues its
     * arrival after the given number of seconds.
     */
    public static void schedule(class_3222 near, int tier, int seconds) {
        class_3218 level = near.method_51469();
        // Each tier scales a random fraction into its own power band, and these bands overlap
        // between tiers 2 and 3.
        float power = switch (tier) {
            case 1 -> 0.2f + 0.3f * RANDOM.method_43057();
            case 2 -> 0.5f + 0.7f * RANDOM.method_43057();
            default -> 1.0f + RANDOM.method_43057();
        };
        // distance from the player depends on the tier
        double distance = switch (tier) {
            // Tier 2 lands closest, at 20 plus up to 60 blocks; tier 1 lands at 100 plus up to
            // 300, and higher tiers at 150 plus up to 120.
            case 1 -> 100.0 + 300.0 * RANDOM.method_43058();
            case 2 -> 20.0 + 60.0 * RANDOM.method_43058();
            default -> 150.0 + 120.0 * RANDOM.method_43058();
        };
        double angle = RANDOM.method_43058() * Math.PI * 2;
        double x = near.method_23317() + Math.cos(angle) * distance;
        double z = near.method_23321() + Math.sin(angle) * distance;
        // If the target's chunk isn't loaded, the player's own Y is used as the height.
        class_243 target = new class_243(x, ground(level, x, z, near.method_23318()), z);

        PENDING.add(new Pending(level, near.method_5667(), target, tier, power,
                level.method_75260() + seconds * 20L));
        // This stamp comes from the announcing level's clock, while tick compares it against
        // overworld time.
        last = level.method_75260();
        HalleyAddon.LOG.info("Solar flare announced: tier {} ({}-class) at {}, {} near {}, in {} s",
                tier, ProximaParams.flareClass(power), (int) target.field_1352, (int) target.field_1350,
                near.method_7334().name(), seconds);

        class_2561 alert = alert(tier, power, target, seconds);
        // Every player in the flare's level is warned, not just the one it was aimed near.
        for (class_3222 player : level.method_18456()) player.method_64398(alert);
    }

    /** The chat warning for a flare. */
    private static class_2561 alert(int tier, float power, class_243 target, int seconds) {
        // "a C..." but "an M..." / "an X..."
        String cls = (ProximaParams.flareClass(power).startsWith("C") ? "a " : "an ")
                + ProximaParams.flareClass(power);
        // The int casts truncate toward zero, so only the shown coordinates are rounded; the
        // target keeps its exact position.
        String where = String.format(Locale.ROOT, "%d, %d",
                (int) target.field_1352, (int) target.field_1350);
        // Only tier 2 names the configured shelter depth; every tier other than 1 and 2 gets the
        // emergency text.
        return switch (tier) {
            case 1 -> class_2561.method_43470("Space weather: " + cls + "-class solar flare will "
                    + "light up the sky in " + seconds + " s.")
                    .method_27692(class_124.field_1054);
            case 2 -> class_2561.method_43470("Space weather alert: " + cls + "-class solar flare "
                    + "strikes near " + where + " in " + seconds + " s. Its light burns: "
                    + "get under " + ProximaConfig.tuning().shelterBlocks() + " solid blocks!")
                    .method_27692(class_124.field_1065);
            default -> class_2561.method_43470("SPACE WEATHER EMERGENCY: " + cls + "-class flare and "
                    + "a coronal mass ejection hit " + where + " in " + seconds + " s. "
                    + "Take shelter deep underground or get far away!")
                    .method_27695(class_124.field_1061, class_124.field_1067);
        };
    }

    /**
     * Starts a due flare at its target, cast by the player it was announced
     * near, or by the first non-spectator in the level if that player is gone.
     */
    private static void fire(Pending pending) {
        class_3218 level = pending.level();
        class_3222 near = level.method_8503().method_3760().method_14602(pending.near());
        // The stored player is only reused while they are still in the flare's level.
        if (near == null || near.method_51469() != level) {
            near = level.method_18456().stream().filter(p -> !p.method_7325())
                    .findFirst().orElse(null);
        }
        // The flare is dropped with no retry here, because tick has already removed it from the
        // queue.
        if (near == null || !StarBridge.installed()) return;
        float power = pending.power();
        HalleyAddon.LOG.info("Solar flare: tier {} at {}, {}",
                pending.tier(), (int) pending.target().field_1352, (int) pending.target().field_1350);
        StarBridge.startFlare(near, pending.target(), RANDOM.method_43055(),
                ProximaParams.flare(power, pending.tier()),
                new CastTuning(power, DAMAGE, 1.0f));
    }

    private static double ground(class_3218 level, double x, double z, double fallback) {
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        // Chunk coordinates come from shifting by 4; the heightmap is only read when this chunk
        // check passes.
        if (!level.method_8393(bx >> 4, bz >> 4)) return fallback;
        return level.method_8624(class_2902.class_2903.field_13203, bx, bz);
    }
}
