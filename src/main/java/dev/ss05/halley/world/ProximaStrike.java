package dev.ss05.halley.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.HalleyConfig;
import dev.ss05.halley.ProximaConfig;
import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.compat.StarBridge;
import dev.ss05.halley.content.HalleyContent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_10741;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8110;
import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

/**
 * Proxima's strike on the world.
 *
 * <h2>The flare</h2>
 * At the flash, unsheltered living entities within reach of the target are
 * set on fire and hurt. A flare without a coronal mass ejection can still
 * burn the land if configured.
 *
 * <h2>The CME</h2>
 * At the impact, everything inside the bowl is vaporised, a bowl is carved
 * into the ground and a radiation zone is laid down. A wave front then runs
 * outward; every entity it reaches is hit once, by its own distance from the
 * target: knocked away, and burned or slowed.
 */
public final class ProximaStrike {

    /** Damage type of the flash and the wave. */
    public static final class_5321<class_8110> FLARE = class_5321.method_29179(
            class_7924.field_42534, HalleyAddon.id("proxima_flare"));
    /** Damage type of the radiation zones. */
    public static final class_5321<class_8110> RADIATION = class_5321.method_29179(
            class_7924.field_42534, HalleyAddon.id("proxima_radiation"));

    // lands of ended strikes that still have work left
    private static final List<ProximaLand> LINGERING = new ArrayList<>();

    /**
     * Levels whose zone tick has already failed once, so each level logs only its first error.
     */
    private static final Set<class_5321<class_1937>> ZONES_FAILED = new HashSet<>();

    // persistent radiation zones per level: they hurt living entities inside
    // until they expire, or for good when permanent
    private static final class Zones extends class_18 {
        private static final String NAME = "shooting_star_addition_proxima_zones";

        /**
         * Times are level ticks. until == Long.MAX_VALUE marks a permanent zone.
         */
        private record Zone(class_243 centre, double radius, long from, long until) {
            private static final Codec<Zone> CODEC = RecordCodecBuilder.create(i -> i.group(
                    Codec.DOUBLE.fieldOf("x").forGetter(z -> z.centre().field_1352),
                    Codec.DOUBLE.fieldOf("y").forGetter(z -> z.centre().field_1351),
                    Codec.DOUBLE.fieldOf("z").forGetter(z -> z.centre().field_1350),
                    Codec.DOUBLE.fieldOf("radius").forGetter(Zone::radius),
                    Codec.LONG.fieldOf("from").forGetter(Zone::from),
                    Codec.LONG.fieldOf("until").forGetter(Zone::until))
                    .apply(i, (x, y, z, r, f, u) -> new Zone(new class_243(x, y, z), r, f, u)));
        }

        /**
         * Saved as a list under "zones". Loading copies that list into a new Zones.
         */
        private static final Codec<Zones> CODEC = Zone.CODEC.listOf()
                .fieldOf("zones").xmap(Zones::new, z -> z.zones).codec();
        private static final class_10741<Zones> TYPE =
                new class_10741<>(NAME, Zones::new, CODEC, null);

        private final List<Zone> zones = new ArrayList<>();

        /**
         * One Zones per level, fetched from that level's persistent state.
         */
        static Zones of(class_3218 world) {
            return world.method_17983().method_17924(TYPE);
        }

        private Zones() {
        }

        private Zones(List<Zone> zones) {
            this.zones.addAll(zones);
        }

        void add(class_243 centre, double radius, long from, long until) {
            zones.add(new Zone(centre, radius, from, until));
            // Mark the state dirty so the new zone gets saved.
            method_80();
        }

        void tick(class_3218 world) {
            if (zones.isEmpty()) return;
            long now = world.method_75260();
            // Prune expired zones first. Mark dirty only if something was removed.
            if (zones.removeIf(z -> now > z.until())) method_80();
            double radiation = ProximaConfig.tuning().radiationDamage();
            for (Zone zone : zones) {
                // 1 when the zone is laid down, falling to 0 at until. Math.max(1, ...) avoids
                // dividing by zero when from == until. A permanent zone stays close to 1.
                double decay = 1.0 - (double) (now - zone.from())
                        / Math.max(1, zone.until() - zone.from());
                class_243 centre = zone.centre();
                // Horizontal reach is the radius. Vertical reach is only this box, 16 below to 24
                // above the centre, because the distance below ignores height.
                class_238 near = new class_238(centre.field_1352 - zone.radius(), centre.field_1351 - 16,
                        centre.field_1350 - zone.radius(), centre.field_1352 + zone.radius(),
                        centre.field_1351 + 24, centre.field_1350 + zone.radius());
                for (class_1309 living : world.method_18467(class_1309.class, near)) {
                    double d = Math.hypot(living.method_23317() - centre.field_1352,
                            living.method_23321() - centre.field_1350);
                    if (d > zone.radius()) continue;
                    if (living instanceof class_1657 p
                            && (p.method_7325() || p.method_68878())) continue;
                    // weaker towards the edge and as the zone ages
                    float hurt = (float) (radiation * (0.17 + 0.83 * decay
                            * (1.0 - d / zone.radius())));
                    // hurt can only be 0 or less when radiationDamage is configured 0 or less.
                    if (hurt > 0f) living.method_64397(world, new class_1282(world.method_30349()
                            .method_30530(class_7924.field_42534)
                            .method_46747(RADIATION)), hurt);
                    // Applied even when there is no damage. Lasting 60 ticks while the zones tick
                    // every 20 keeps it on for as long as the entity stays inside.
                    living.method_6092(new class_1293(
                            class_1294.field_5911, 60, 0));
                }
            }
        }
    }

    private final class_3218 level;
    private final ProximaPlan plan;
    private final CastTuning cast;
    private final ProximaConfig.Tuning config = ProximaConfig.tuning();

    /** position the bowl excavation leaves alone. */
    private final class_2338 spared;

    private @Nullable Excavation bowl;
    private @Nullable ProximaLand land;
    /**
     * -1 means no CME has hit yet. Impact sets it to 0. After that it is the radius the front has
     * already swept.
     */
    private double waveHit = -1.0;
    /**
     * Entities already hit by the impact or the wave, so each is hit at most once.
     */
    private final Set<UUID> struck = new HashSet<>();
    /** tick of the impact. */
    private long impactAt = Long.MAX_VALUE;

    /**
     * Without a caster, the spared spot is scorch radius + 64 blocks east of the target.
     */
    public ProximaStrike(class_3218 level, ProximaPlan plan,
                         @Nullable class_3222 caster, CastTuning cast) {
        this.level = level;
        this.plan = plan;
        this.cast = cast;
        // without a caster, the spared spot lies well outside the scorch
        this.spared = caster != null ? caster.method_24515()
                : class_2338.method_49638(plan.target.method_1031(plan.params.scorchRadius() + 64, 0, 0));
    }

    public ProximaPlan plan() {
        return plan;
    }

    /**
     * tick expects every elapsed value once: the flash fires only at exactly 350 and the impact
     * only at exactly 510. The ward runs every 30 ticks from 360 to 570.
     */
    public void tick(int elapsed, @Nullable class_3222 caster) {
        if (caster != null && elapsed >= 345 && elapsed <= 570 && elapsed % 30 == 0) {
            StarBridge.ward(caster);
        }
        ProximaParams params = plan.params;
        // the flash: unsheltered mobs burn
        if (elapsed == 350 && params.burns()) {
            flash(caster);
            // A flare without a CME burns land only if terrain carving and plant burning are both
            // on.
            if (!params.cme() && config.carveTerrain() && config.flaresBurnPlants()) {
                land = new ProximaLand(level, plan, true);
            }
        }
        if (elapsed == ProximaPlan.IMPACT && params.cme()) impact(caster);

        if (bowl != null && !bowl.done()) bowl.tick();

        // the CME front runs out from the impact
        double radius = plan.waveRadius(elapsed);
        // Hits only the ring between the last swept radius and the new one.
        if (waveHit >= 0 && radius > waveHit) {
            wave(waveHit, radius, caster);
            waveHit = radius;
        }
        // Without a CME the land is not held back by a wave front.
        if (land != null) land.tick(params.cme() ? radius : Double.MAX_VALUE);
    }

    /** Whether the strike's work on the world is finished. */
    public boolean worldDone() {
        if (!plan.params.cme()) return land == null || land.loadedDone();
        // With a CME, done needs the wave to reach its full extent and loaded land to be finished.
        return waveHit >= plan.waveReach() && (land == null || land.loadedDone());
    }

    /** Leaves an unfinished bowl and land to finish on their own. */
    public void end() {
        // Hands unfinished work on: the bowl lingers on its own, and the land moves to LINGERING.
        if (bowl != null && !bowl.done()) bowl.linger();
        if (land != null && !land.finished()) LINGERING.add(land);
    }

    /** Every second the radiation zones hurt; every tick past flares' lands go on. */
    public static void tickLingering(MinecraftServer server) {
        // Zones tick once every 20 server ticks. Lingering lands run every tick, unbounded by any
        // wave.
        if (server.method_3780() % 20 == 0) {
            for (class_3218 level : server.method_3738()) {
                try {
                    Zones.of(level).tick(level);
                } catch (RuntimeException | LinkageError t) {
                    // one error per world rather than one per second
                    if (ZONES_FAILED.add(level.method_27983())) {
                        HalleyAddon.LOG.error("Proxima's radiation zones in {} failed; "
                                + "they stay but don't hurt", level.method_27983(), t);
                    }
                }
            }
        }
        LINGERING.removeIf(land -> {
            try {
                land.tick(Double.MAX_VALUE);
                return land.finished();
            } catch (RuntimeException | LinkageError t) {
                // a failing land is dropped so it can't keep failing every tick
                HalleyAddon.LOG.error("A past flare's leftover land failed and was dropped", t);
                return true;
            }
        });
    }

    public static void clearLingering() {
        LINGERING.clear();
    }

    /** Where the radiation zones are and how long they have left. */
    public static List<String> zoneLines(class_3218 world) {
        List<String> lines = new ArrayList<>();
        long now = world.method_75260();
        for (Zones.Zone zone : Zones.of(world).zones) {
            // Seconds are rounded down and clamped at 0, since a zone past until is only pruned at
            // the next zone tick.
            String left = zone.until() == Long.MAX_VALUE ? "permanent"
                    : Math.max(0, (zone.until() - now) / 20) + " s left";
            lines.add(String.format(Locale.ROOT, "%d %d %d, %d blocks wide, %s",
                    (int) Math.floor(zone.centre().field_1352), (int) Math.floor(zone.centre().field_1351),
                    (int) Math.floor(zone.centre().field_1350),
                    (int) Math.round(zone.radius() * 2), left));
        }
        return lines;
    }

    /** Removes every radiation zone in the level and returns how many there were. */
    public static int clearZones(class_3218 world) {
        Zones zones = Zones.of(world);
        int count = zones.zones.size();
        // Marks dirty only when something was removed.
        if (count > 0) {
            zones.zones.clear();
            zones.method_80();
        }
        return count;
    }

    // --- the flash ---

    private void flash(@Nullable class_3222 caster) {
        // Flash reaches 1.25 × scorch radius, and k falls linearly from 1 at the target to 0 at
        // the edge. With scorch 40, reach is 50. At 25 blocks k = 0.5, giving 5.5 fire and 5
        // damage before the cap.
        double reach = plan.params.scorchRadius() * 1.25;
        for (class_1309 entity : level.method_18467(
                class_1309.class, around(reach))) {
            double d = plan.horizontal(entity.method_23317(), entity.method_23321());
            if (d > reach || immune(entity, caster) || sheltered(entity)) continue;
            double k = 1.0 - d / reach;
            entity.method_5639((float) (3.0 + 5.0 * k));
            // The caster hurting itself is not credited to itself.
            entity.method_64397(level, flare(entity == caster ? null : caster),
                    cast.cap((float) (2.0 + 6.0 * k)));
        }
    }

    /** Items and experience orbs that appeared after the impact. */
    private boolean droppedSinceImpact(class_1297 entity) {
        // The +1 keeps drops made on the impact tick itself. Before impact, impactAt is
        // Long.MAX_VALUE, so the bound is negative and nothing counts.
        return (entity instanceof class_1542
                || entity instanceof class_1303)
                && entity.field_6012 <= level.method_75260() - impactAt + 1;
    }

    // --- the impact ---

    private void impact(@Nullable class_3222 caster) {
        // Set before vaporising, so drops from entities killed in this same loop are spared.
        impactAt = level.method_75260();
        double bowlRadius = plan.params.bowlRadius();
        // everything inside the bowl goes
        for (class_1297 entity : level.method_8333(
                null, around(bowlRadius), class_1297::method_5805)) {
            // Strictly inside the bowl. Recording the entity in struck keeps the wave from hitting
            // it again.
            if (plan.horizontal(entity.method_23317(), entity.method_23321()) >= bowlRadius) continue;
            struck.add(entity.method_5667());
            vaporise(entity, caster);
        }
        // Starts the wave front.
        waveHit = 0;

        // a radiation zone over the impact; -1 ticks makes it permanent
        long now = level.method_75260();
        int radiation = plan.params.radiationTicks();
        // 0 lays no zone. The zone reaches 1.3 × bowl radius, so a 20-block bowl gets a 26-block
        // zone.
        if (radiation != 0) {
            Zones.of(level).add(plan.target, bowlRadius * 1.3, now,
                    radiation == -1 ? Long.MAX_VALUE : now + radiation);
        }

        // With carving off there is no bowl and no land, only the entity effects.
        if (!config.carveTerrain()) return;
        int minY = level.method_31607();
        // Excavates 3 blocks past the bowl radius. Columns where bowlFloor returns
        // Integer.MIN_VALUE are left untouched.
        this.bowl = StarBridge.excavate(level, plan.target, bowlRadius + 3,
                (x, z) -> bowlFloor(x, z, minY),
                (x, y, z, old) -> bowlSurface(x, y, z),
                spared, "SA-04 Proxima bowl", HalleyConfig.chunksPerTick(), null);
        this.land = new ProximaLand(level, plan, false);
    }

    // --- the wave: the CME front running outward ---

    private void wave(double from, double to, @Nullable class_3222 caster) {
        double bowl = plan.params.bowlRadius();
        double charred = plan.params.charRadius();
        double reach = plan.params.scorchRadius();
        for (class_1297 entity : level.method_8333(
                null, around(Math.min(to, reach)), class_1297::method_5805)) {
            double d = plan.horizontal(entity.method_23317(), entity.method_23321());
            // Entities within the swept ring are skipped unless they are inside the bowl. Those
            // get vaporised on a later tick if they have not been struck yet.
            if (d > to || d > reach || (d <= from && d >= bowl)) continue;
            // add both checks and records the entity.
            if (!struck.add(entity.method_5667())) continue; // one crossing, one blow
            if (d < bowl) {
                vaporise(entity, caster);
                continue;
            }
            // strength falls off across the charred zone, and weaker beyond it
            boolean sheltered = entity instanceof class_1309 l && sheltered(l);
            // Worked example with bowl 20, charred 60, reach 100: at 40 blocks k = 0.5, and at 80
            // blocks k = 0.4 × 0.5 = 0.2. Math.max(1.0, ...) guards zero-width zones.
            double k = d < charred ? 1.0 - (d - bowl) / Math.max(1.0, charred - bowl)
                    : 0.4 * (1.0 - (d - charred) / Math.max(1.0, reach - charred));
            // Knockback comes before the immune check, so non-living entities and
            // StarBridge-exempt mobs are still pushed.
            knock(entity, caster, k, sheltered);
            if (!(entity instanceof class_1309 living)) continue;
            if (sheltered || immune(living, caster)) continue;
            boolean hot = d < charred;
            living.method_64397(level, flare(living == caster ? null : caster),
                    cast.cap(hot ? (float) (12.0 + 40.0 * k) : (float) (3.0 + 12.0 * k)));
            if (hot) living.method_5639((float) (4.0 + 6.0 * k));
            else living.method_6092(new class_1293(class_1294.field_5909, 40, 1));
        }
    }

    /**
     * Hits a living entity with the strike's damage, or removes any other
     * loose, removable entity that wasn't dropped since the impact.
     */
    private void vaporise(class_1297 entity, @Nullable class_3222 caster) {
        if (entity instanceof class_1309 living) {
            if (!immune(living, caster)) StarBridge.hit(level, living, living == caster ? null : caster,
                    cast.damage());
        } else if (!(entity instanceof class_1657) && entity.method_5685().isEmpty()
                && (caster == null || entity != caster.method_5854())
                && Protected.removable(entity)
                && !droppedSinceImpact(entity)) {
            entity.method_31472();
        }
    }

    /**
     * Pushes an entity away from the impact and lifts it. Sheltered entities,
     * the caster, and creative or spectator players are left alone.
     */
    private void knock(class_1297 entity, @Nullable class_3222 caster,
                       double k, boolean sheltered) {
        if (sheltered || entity == caster) return;
        if (entity instanceof class_1657 player && (player.method_7325() || player.method_68878())) return;
        // Players divide by 0.6 because the player push itself caps at 0.6. That makes
        // playerKnockback the largest push a player gets.
        double scale = entity instanceof class_1657 ? config.playerKnockback() / 0.6
                : config.mobKnockback();
        if (scale <= 0) return;
        // radially away from the impact
        class_243 away = new class_243(entity.method_23317() - plan.target.field_1352, 0,
                entity.method_23321() - plan.target.field_1350);
        // An entity right above the target would give a zero vector, so it is pushed along +x
        // instead.
        away = away.method_1027() < 1.0e-6 ? new class_243(1, 0, 0) : away.method_1029();
        double push = scale * (entity instanceof class_1657
                ? Math.min(0.6, 0.2 + 0.6 * k) : 1.0 + 3.0 * k);
        double lift = scale * (entity instanceof class_1657 ? 0.25 : 0.4 + 0.8 * k);
        // Adds to the existing velocity rather than replacing it.
        entity.method_18799(entity.method_18798().method_1019(away.method_1021(push)).method_1031(0, lift, 0));
        // send the new velocity to the client
        entity.field_6037 = true;
    }

    private static boolean immune(class_1309 living, @Nullable class_3222 caster) {
        if (living instanceof class_1657 p
                && (p.method_7325() || p.method_68878())) return true;
        // The caster is never exempt by this rule. Without a caster, everyone but spectators and
        // creative players is affected.
        return living != caster && caster != null && !StarBridge.affects(living, caster);
    }

    /**
     * Whether at least the configured number of solid blocks lies above the
     * entity's head, counted up to the heightmap top.
     */
    private boolean sheltered(class_1309 living) {
        class_2338 head = class_2338.method_49638(living.method_33571());
        int top = level.method_8624(class_2902.class_2903.field_13202, head.method_10263(), head.method_10260());
        int shelter = config.shelterBlocks();
        int solid = 0;
        class_2338.class_2339 at = head.method_25503();
        // Counts from the block above the head to just below the heightmap top, stopping once
        // enough are found. A shelterBlocks of 0 always counts as sheltered. A head above the
        // heightmap never does.
        for (int y = head.method_10264() + 1; y < top && solid < shelter; y++) {
            at.method_33098(y);
            if (level.method_8320(at).method_26216()) solid++;
        }
        return solid >= shelter;
    }

    private class_238 around(double reach) {
        class_243 t = plan.target;
        // The query box spans 48 blocks below to 160 above the target.
        return new class_238(t.field_1352 - reach, t.field_1351 - 48, t.field_1350 - reach,
                t.field_1352 + reach, t.field_1351 + 160, t.field_1350 + reach);
    }

    /** Flare damage, credited to the attacker if there is one. */
    private class_1282 flare(@Nullable class_1297 attacker) {
        return new class_1282(level.method_30349()
                .method_30530(class_7924.field_42534).method_46747(FLARE),
                attacker, attacker);
    }

    // --- the crater's shape ---

    /** Floor height of the bowl at (x, z), or Integer.MIN_VALUE to leave the column alone. */
    private int bowlFloor(int x, int z, int minY) {
        // Distance is normalised by the edge at this spot, so the bowl's outline follows plan.edge
        // rather than a circle.
        double radial = plan.horizontal(x + 0.5, z + 0.5) / plan.edge(x + 0.5, z + 0.5);
        double depth = plan.bowlDepth(radial);
        // Unloaded chunks are skipped rather than loaded.
        if (depth < 0.5 || !level.method_8393(x >> 4, z >> 4)) return Integer.MIN_VALUE;
        int ground = groundAt(level, x, z);
        // Columns whose ground sits at the world bottom are left alone. Ground 70 with depth 6.4
        // gives floor 64.
        return ground <= minY + 1 ? Integer.MIN_VALUE : ground - (int) Math.round(depth);
    }

    /** Surface block of the bowl, picked by noise and distance from the centre. */
    private class_2680 bowlSurface(int x, int y, int z) {
        float n = plan.noise(x, y, z);
        // Fraction of the bowl radius: residue only within 0.85, the inner block set within 0.55.
        double k = plan.horizontal(x + 0.5, z + 0.5) / plan.params.bowlRadius();
        if (n < 0.12f) return class_2246.field_10092.method_9564();
        // scattered solar residue, if enabled
        if (n < 0.145f && k < 0.85 && config.solarResidue()) return HalleyContent.SOLAR_RESIDUE.method_9564();
        if (k < 0.55) return n < 0.6f ? class_2246.field_27115.method_9564() : class_2246.field_10540.method_9564();
        return n < 0.5f ? class_2246.field_10540.method_9564() : class_2246.field_23869.method_9564();
    }

    /**
     * Highest block at (x, z) that is neither air nor in the skipped tags,
     * searching at most 40 blocks down; the surface height otherwise.
     */
    static int groundAt(class_3218 level, int x, int z) {
        // Heightmap gives the first free y, so -1 is the top block.
        int top = level.method_8624(class_2902.class_2903.field_13203, x, z) - 1;
        class_2338.class_2339 at = new class_2338.class_2339(x, top, z);
        // At most 40 steps down and never to the bottom y. If nothing qualifies, the heightmap top
        // is used.
        for (int i = 0; i < 40 && at.method_10264() > level.method_31607(); i++) {
            class_2680 state = level.method_8320(at);
            if (!state.method_26164(class_3481.field_15475)
                    && !state.method_26164(class_3481.field_15503)
                    && !state.method_26164(class_3481.field_44471)
                    && !state.method_26215()) return at.method_10264();
            at.method_10100(0, -1, 0);
        }
        return top;
    }
}
