/*
 * Gates the link to The Shooting Star and keeps the plain-Minecraft helpers that the spells call.
 * install checks that the mod is present at exactly the supported version before it calls
 * TssLink.install. Only a successful install sets the flag that installClient, alreadyFlying,
 * startHalley and startFlare check, so with the link off those calls do nothing. ward records each
 * caster's column and expiry tick in a shared map keyed by UUID, and hit and spares read that map
 * against the level's game tick. aimGround, excavate, sink, relight and paint are helpers that
 * don't depend on the link.
 */
package dev.ss05.halley.compat;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.Evac;
import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.HalleyParams;
import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.compat.v1_6_1.StrikeAim;
import dev.ss05.halley.compat.v1_6_1.TssLink;
import dev.ss05.halley.compat.v1_6_1.client.StarClientBridge;
import dev.ss05.halley.world.Excavation;
import dev.ss05.halley.world.ProximaStrike;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2672;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3215;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3227;
import net.minecraft.class_3532;
import net.minecraft.class_7924;

import org.jspecify.annotations.Nullable;

/**
 * The version-independent side of the link to The Shooting Star. Only the parts that need the
 * Stellar Remote (skills and spells) go through the versioned link; the rest is plain Minecraft
 * and works whether or not the link is installed.
 */
public final class StarBridge {
    /** The Shooting Star's mod id, and the one version the compat.v1_6_1 link is written for. */
    private static final String STAR = "shootingstardemo";
    /**
     * Compared by exact string equality in install, so any other version string leaves the link
     * off.
     */
    private static final String SUPPORTED = "1.6.1";
    /** How long a ward's effects and spared columns last; the strikes renew it every 20 to 30 ticks. */
    private static final int WARD_TICKS = 40;
    /** A caster is lifted at most once in this many ticks, so repeated wards don't stack lifts. */
    private static final int LIFT_GAP = 300;

    /**
     * Set on the first call whatever the outcome, so an install that was skipped or failed is
     * never tried again.
     */
    private static boolean tried;
    /**
     * True only after TssLink.install returned without throwing, and every forwarding method
     * checks it.
     */
    private static boolean installed;

    /** A warded caster's column, till the given game tick; read off the server thread by MoonBuild. */
    private record Ward(class_3218 level, int x, int z, long until, long liftedAt) {}

    /**
     * Holds one entry per caster UUID, replaced on each ward and emptied only by clearWards.
     * Entries past their until tick stay in the map but fail the tick tests in warded and spares.
     */
    private static final Map<UUID, Ward> WARDS = new ConcurrentHashMap<>();

    private StarBridge() {}

    /** Finds The Shooting Star and installs the link once; any later call does nothing. */
    public static void install() {
        if (tried) return;
        tried = true;
        // An absent mod and an unsupported version both return before TssLink is reached, so the
        // versioned link is only called when the version matches.
        Optional<ModContainer> star = FabricLoader.getInstance().getModContainer(STAR);
        if (star.isEmpty()) {
            HalleyAddon.LOG.warn("The Shooting Star ({}) isn't installed: the SA Series skills stay off", STAR);
            return;
        }
        String version = star.get().getMetadata().getVersion().getFriendlyString();
        if (!SUPPORTED.equals(version)) {
            HalleyAddon.LOG.warn("The Shooting Star {} isn't supported (this build links to {}): the SA Series skills stay off",
                    version, SUPPORTED);
            return;
        }
        try {
            TssLink.install();
            installed = true;
        } catch (RuntimeException | LinkageError e) {
            HalleyAddon.LOG.error("Couldn't link to The Shooting Star {}", version, e);
        }
    }

    public static boolean installed() {
        return installed;
    }

    /** The client side of the link, when the link itself is in; once, as the client starts. */
    public static void installClient() {
        // Needs install to have run first; before it, installed is false and this does nothing.
        if (installed) StarClientBridge.install();
    }

    /** Tells the player why a cast was refused. */
    public static void deny(class_3222 player, String reason) {
        player.method_64398(class_2561.method_43470("[SA Series] " + reason).method_27692(class_124.field_1061));
    }

    /**
     * The commanded point while a command casts at x y z, else the top of the first block with a
     * collision shape or fluid along the look within reach. With nothing hit (sky, unloaded land),
     * {@code fallback} is the distance along the flat look direction, dropped to the surface there,
     * so an aim at the sky still lands ahead of the player just past the reach.
     */
    public static class_243 aimGround(class_3222 player, double reach, double fallback) {
        // A point set by StrikeAim wins over any ray.
        class_243 commanded = StrikeAim.at();
        if (commanded != null) return commanded;
        class_3218 level = player.method_51469();
        class_243 eye = player.method_33571();
        class_243 look = player.method_5720();
        class_2338.class_2339 at = new class_2338.class_2339();
        // Quarter-block steps, so no block in the way is stepped over.
        for (double d = 0; d <= reach; d += 0.25) {
            class_243 p = eye.method_1019(look.method_1021(d));
            int x = class_3532.method_15357(p.field_1352);
            int y = class_3532.method_15357(p.field_1351);
            int z = class_3532.method_15357(p.field_1350);
            // x >> 4 turns a block coordinate into its chunk coordinate. Going below the world's
            // bottom or into an unloaded chunk ends the ray at once. Above the build height it
            // keeps stepping, since a player above the limit who looks down enters the world
            // further along.
            if (y < level.method_31607() || !level.method_8393(x >> 4, z >> 4)) break;
            if (y > level.method_31600()) continue;
            class_2680 state = level.method_8320(at.method_10103(x, y, z));
            // A block stops the ray when it is not air and has either a non-empty collision shape
            // or a non-empty fluid. Blocks with neither are passed through, while a fluid with no
            // collision still stops it.
            if (!state.method_26215() && (!state.method_26220(level, at).method_1110()
                    || !state.method_26227().method_15769())) {
                // Keeps the exact x and z of the step that hit and sets y to one above the block's
                // cell, which is its top face.
                return new class_243(p.field_1352, y + 1, p.field_1350);
            }
        }
        // Nothing was hit within reach, so the fallback goes along the look with its vertical part
        // removed.
        class_243 flat = new class_243(look.field_1352, 0, look.field_1350);
        // A squared length under 1.0e-6 means the look is almost straight up or down, and
        // normalizing it would give no usable direction.
        if (flat.method_1027() < 1.0e-6) {
            // Straight up or down: the body's facing gives the direction.
            double yaw = Math.toRadians(player.method_36454());
            // For example, yaw 0 gives (0, 0, 1), facing +z, and yaw 90 gives (-1, 0, 0).
            flat = new class_243(-Math.sin(yaw), 0, Math.cos(yaw));
        }
        // Measured from the player's position, not the eye, along the flat direction normalized to
        // length 1.
        class_243 p = player.method_73189().method_1019(flat.method_1029().method_1021(fallback));
        int x = class_3532.method_15357(p.field_1352);
        int z = class_3532.method_15357(p.field_1350);
        // The player's own height is kept when the chunk there is unloaded, or when the heightmap
        // reports nothing above the bottom plus one, so an empty column doesn't drop the aim to
        // the world's floor.
        double y = player.method_23318();
        if (level.method_8393(x >> 4, z >> 4)) {
            int top = level.method_8624(class_2902.class_2903.field_13203, x, z);
            if (top > level.method_31607() + 1) y = top;
        }
        return new class_243(p.field_1352, y, p.field_1350);
    }

    /** Whether the player's comet is still on its way. */
    public static boolean alreadyFlying(class_3222 player) {
        return installed && TssLink.flying(player);
    }

    public static void startHalley(class_3222 player, class_243 target, long seed, HalleyParams params, CastTuning cast) {
        if (installed) TssLink.startHalley(player, target, seed, params, cast);
    }

    public static void startFlare(class_3222 near, class_243 target, long seed, ProximaParams params, CastTuning cast) {
        if (installed) TssLink.startFlare(near, target, seed, params, cast);
    }

    /**
     * Hurts through the {@code proxima_flare} type, credited to the attacker. Infinite damage is
     * dealt as the largest float: it still kills anything unwarded, while +inf would turn into NaN
     * under full resistance (inf x 0). A warded player takes no hit at all, whoever strikes.
     */
    public static void hit(class_3218 level, class_1309 living, @Nullable class_3222 attacker, float damage) {
        // !(damage > 0) also rejects NaN, because every comparison with NaN is false; zero and
        // negative damage are dropped the same way. A player is spared only while their ward is in
        // this same level and not past its tick.
        if (!(damage > 0) || living instanceof class_3222 player && warded(player, level)) return;
        // The damage type is looked up from the level's registry by ProximaStrike.FLARE. The
        // attacker is passed as both the direct and the causing entity, or null for a hit with no
        // attacker.
        class_1282 source = new class_1282(level.method_30349().method_30530(class_7924.field_42534)
                .method_46747(ProximaStrike.FLARE), attacker, attacker);
        living.method_64397(level, source, Float.isInfinite(damage) ? Float.MAX_VALUE : damage);
    }

    /**
     * Whether the caster's strike may hurt this mob: everything but what the caster rides and what
     * rides the caster, which go wherever the (warded) caster goes.
     */
    public static boolean affects(class_1309 living, class_3222 caster) {
        return living != caster.method_5854() && !caster.method_5685().contains(living);
    }

    /**
     * Keeps the caster safe for a while: fire put out, full resistance and fire resistance, and
     * their 5x5 columns spared by the terrain work. With the evac lift chosen, they are also thrown
     * upward and fall slowly (once per {@link #LIFT_GAP} ticks).
     */
    public static void ward(class_3222 caster) {
        class_3218 level = caster.method_51469();
        // The level's game tick, the same clock that warded and spares compare until against.
        long now = level.method_75260();
        caster.method_5646();
        // Amplifier 4 gives the full resistance named above. Both effects last WARD_TICKS, so they
        // lapse 40 ticks after the last renewal.
        caster.method_6092(new class_1293(class_1294.field_5907, WARD_TICKS, 4));
        caster.method_6092(new class_1293(class_1294.field_5918, WARD_TICKS, 0));
        Ward was = WARDS.get(caster.method_5667());
        // The last lift counts only if the earlier ward was in this same level. After a change of
        // level, or with no earlier ward, Long.MIN_VALUE marks "no lift" so a lift is allowed at
        // once.
        long lifted = was != null && was.level() == level ? was.liftedAt() : Long.MIN_VALUE;
        // The explicit Long.MIN_VALUE test is needed because now minus Long.MIN_VALUE overflows to
        // a negative number and would fail the gap check. For example, a caster lifted at tick
        // 1000 is not lifted by the wards at 1020 through 1280, and the ward at 1300 lifts again.
        if (Evac.on(caster) && (lifted == Long.MIN_VALUE || now - lifted >= LIFT_GAP)) {
            class_243 v = caster.method_18798();
            // The upward speed is raised to at least 1.6 and never lowered, and the horizontal
            // motion is kept.
            caster.method_18799(new class_243(v.field_1352, Math.max(v.field_1351, 1.6), v.field_1350));
            caster.field_6037 = true;
            caster.method_6092(new class_1293(class_1294.field_5906, 200, 0));
            lifted = now;
        }
        class_2338 pos = caster.method_24515();
        // The column is the caster's block position at this ward, so the spared area follows the
        // caster only as often as the wards come.
        WARDS.put(caster.method_5667(), new Ward(level, pos.method_10263(), pos.method_10260(), now + WARD_TICKS, lifted));
    }

    private static boolean warded(class_3222 player, class_3218 level) {
        Ward ward = WARDS.get(player.method_5667());
        // until is inclusive: a ward given at tick 100 still covers tick 140.
        return ward != null && ward.level() == level && level.method_75260() <= ward.until();
    }

    /** Forgets every ward; on server stop, so no old world is kept. */
    public static void clearWards() {
        WARDS.clear();
    }

    /** {@code done} is taken as ProximaStrike passes it; no caller needs one, so nothing runs it. */
    public static Excavation excavate(class_3218 level, class_243 centre, double radius, Excavation.Floor floor,
            Excavation.Surface surface, class_2338 spared, String label, int chunksPerTick, @Nullable Runnable done) {
        return Excavation.start(level, centre, radius, floor, surface, spared, label, chunksPerTick);
    }

    public static Excavation.Sink sink(class_3218 level, class_1923 chunk, int fromY, int toY, int clearFrom) {
        return Excavation.sink(level, chunk, fromY, toY, clearFrom);
    }

    /**
     * Relights the written chunks and sends them anew. The sinks write straight into the chunk,
     * past the light engine and the block updates, so the host's light engine lights each chunk
     * again (its light sources first, as for a new chunk), and then, back on the server thread,
     * the chunk goes with its light to the players who have it loaded.
     */
    public static void relight(class_3218 level, List<class_1923> chunks) {
        class_3215 manager = level.method_14178();
        class_3227 light = manager.method_12130();
        for (class_1923 pos : chunks) {
            // A chunk the manager doesn't hand back here is null and is skipped.
            class_2818 chunk = manager.method_21730(pos.field_9181, pos.field_9180);
            if (chunk == null) continue;
            // The two light steps are chained as futures: first the chunk's light sources, then
            // the relight of the result. The packet is built only after both finish.
            light.method_51285(chunk, false)
                    .thenCompose(lit -> light.method_17310(lit, false))
                    .thenRunAsync(() -> {
                        class_2672 packet = new class_2672(chunk, light, null, null);
                        // One packet is built per chunk, and the same instance goes to every
                        // player the chunk manager lists for that position.
                        for (class_3222 player : manager.field_17254.method_17210(pos, false)) {
                            player.field_13987.method_14364(packet);
                        }
                    }, level.method_8503());
        }
    }

    /** The 5x5 columns under a warded caster, so nobody's ground is cut (or filled) under them while warded. */
    public static boolean spares(class_3218 level, int x, int z) {
        // An empty map answers at once, without reading the tick.
        if (WARDS.isEmpty()) return false;
        long now = level.method_75260();
        for (Ward ward : WARDS.values()) {
            // A ward spares columns within 2 blocks on both axes, a 5x5 square. For example, a
            // ward at x 10, z -3 spares x 8 to 12 and z -5 to -1. Expired entries still in the map
            // fail the now <= until test.
            if (ward.level() == level && now <= ward.until()
                    && Math.abs(x - ward.x()) <= 2 && Math.abs(z - ward.z()) <= 2) return true;
        }
        return false;
    }

    public static void paint(class_3218 level, Map<class_2338, class_2680> blocks) {
        Excavation.paint(level, blocks);
    }
}
