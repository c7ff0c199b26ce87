package dev.ss05.halley.compat.v1_6_1;

import cyou.rimuru.rimulib.skill.Power;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.rimulib.terrain.Carving;

import dev.ss05.halley.EpicMode;
import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.HalleyConfig;
import dev.ss05.halley.HalleyParams;
import dev.ss05.halley.HalleyPlan;
import dev.ss05.halley.MoonConfig;
import dev.ss05.halley.MoonParams;
import dev.ss05.halley.MoonPlan;
import dev.ss05.halley.NoCooldown;
import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.StellarQuartet;
import dev.ss05.halley.compat.StarBridge;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

/**
 * Stellar Convergence: fires the weapons a player picked so that their impacts land on the same
 * tick, either on one spot or spread on a ring around the aim. A picked finale fires after the
 * others are done.
 */
public final class Convergence {
    /**
     * Smallest ring radius.
     */
    static final double RING = 64.0;
    /**
     * Gap added between neighbouring weapons on the ring.
     */
    private static final double RING_GAP = 16.0;
    /**
     * How far the caster has to stay outside every weapon's reach.
     */
    private static final double SAFE = 24.0;

    /**
     * Ground reach of known skills at their initial power; unknown skills count as 48.
     */
    private static final Map<String, Double> TSS_REACH = Map.of(
            "the_shooting_star", 200.0, "gungnir", 412.0, "seven_stars", 160.0, "tesseract", 96.0,
            "meridian", 968.0, "hyperion", 80.0);

    /**
     * Longest listed impact, in ticks.
     */
    static final int LONGEST = 353;
    /**
     * The finale fires at least this many ticks after the hit...
     */
    private static final int FINALE_MIN = 60;
    /**
     * ... and at the latest this many, even if the others aren't done.
     */
    private static final int FINALE_MAX = 240;

    /**
     * Ticks from cast to impact at speed 1 for skills of the shooting-star set.
     */
    private static final Map<String, Integer> TSS_IMPACT = Map.of(
            "the_shooting_star", 353, "gungnir", 323, "seven_stars", 339, "meridian", 213);

    /**
     * The same clock for the addon's own weapons.
     */
    private static final Map<String, Integer> ADDON_IMPACT = Map.of(
            "quasar", 758, "solar_flare", 365, "hyperion", 240);

    /**
     * Latest picks received from each player.
     */
    private static final Map<UUID, Picks> PICKS = new ConcurrentHashMap<>();
    /**
     * Casts that haven't come due yet.
     */
    private static final List<Pending> PENDING = new ArrayList<>();

    /**
     * RimuLib's carving registry, read reflectively.
     */
    private static Field live;
    private static Field waiting;
    private static Field carvingLevel;
    /**
     * Whether the failure to read the carvings has been logged already.
     */
    private static boolean warned;

    private Convergence() {
    }

    /**
     * One weapon to fire: its skill id and its gauges.
     */
    public record Pick(String id, float power, float damage, float speed, float width) {
    }

    /**
     * What the client sends: one entry per ticked weapon.
     *
     * @param ring spread the weapons on a ring around the aim instead of one spot
     */
    public record Picks(boolean ring, List<Pick> picks) implements class_8710 {

        public static final class_8710.class_9154<Picks> TYPE =
                new class_8710.class_9154<>(HalleyAddon.id("convergence_picks"));

        public static final class_9139<class_9129, Picks> CODEC =
                class_9139.method_56437((buf, it) -> it.write(buf), buf -> read(buf));

        @Override
        public class_8710.class_9154<Picks> method_56479() {
            return TYPE;
        }

        private void write(class_2540 buf) {
            buf.method_52964(ring);
            buf.method_10804(picks.size());

            for (Pick pick : picks) {
                buf.method_10788(pick.id(), 64);
                buf.method_52941(pick.power());
                buf.method_52941(pick.damage());
                buf.method_52941(pick.speed());
                buf.method_52941(pick.width());
            }
        }

        // The count is capped so a bad packet can't ask for a huge list.
        private static Picks read(class_2540 buf) {
            boolean ring = buf.readBoolean();
            int count = Math.min(buf.method_10816(), 32);
            List<Pick> list = new ArrayList<>(count);

            for (int i = 0; i < count; i++) {
                // Fields are read in the order write puts them: id of at most 64 characters, then
                // power, damage, speed and width.
                list.add(new Pick(buf.method_10800(64), buf.readFloat(), buf.readFloat(),
                        buf.readFloat(), buf.readFloat()));
            }

            // An unmodifiable copy, so the stored picks can't be changed after they arrive.
            return new Picks(ring, List.copyOf(list));
        }
    }

    /**
     * A weapon that still has to fire. {@code latest} >= 0 marks a finale: it waits until the
     * caster's other work is done, but no later than this tick.
     */
    private record Pending(UUID caster, class_3218 level, Skill skill, Tuning tuning,
                           class_243 at, long tick, long latest) {
    }

    static void received(class_3222 player, Picks picks) {
        PICKS.put(player.method_5667(), picks);
    }

    static void forget(UUID player) {
        PICKS.remove(player);
    }

    static boolean cast(class_3222 player, Tuning master) {
        if (!StellarQuartet.unlocked(player) && !NoCooldown.commandCast()) {
            StarBridge.deny(player, "Stellar Convergence unlocks with The Shooting Star - "
                    + "Stellar Quartet (by example_author) installed");
            return false;
        }

        Picks picks = PICKS.get(player.method_5667());
        List<Weapon> weapons = new ArrayList<>();
        List<Weapon> finale = new ArrayList<>();

        if (picks != null) {
            // The same skill picked twice only counts once.
            Set<Skill> seen = new HashSet<>();

            for (Pick pick : picks.picks()) {
                Skill skill = find(pick.id());

                // The convergence can't fire itself.
                if (skill == null || skill == TssLink.CONVERGENCE || !seen.add(skill)) {
                    continue;
                }

                Tuning tuning = Limits.hold(skill, scaled(pick, master).clampFor(skill));
                (finale(skill) ? finale : weapons)
                        .add(new Weapon(skill, tuning, impact(skill, tuning, player), reach(skill, tuning)));
            }
        }

        if (weapons.isEmpty() && finale.isEmpty()) {
            StarBridge.deny(player, "Tick the weapons to fire on the Stellar Convergence plate (H)");
            return false;
        }

        // A finale picked alone fires like any other weapon.
        if (weapons.isEmpty()) {
            weapons.addAll(finale);
            finale.clear();
        }

        class_243 target = StarBridge.aimGround(player, HalleyConfig.tuning().reach(), 260.0);
        // The slowest known impact sets the shared hit tick. With impacts 353 and 323, last is 353
        // and the delays are 0 and 30. If every impact is unknown, last is -1.
        int last = weapons.stream().mapToInt(Weapon::impact).max().orElse(0);
        class_3218 level = player.method_51469();
        // The first possible tick is the next one, so a delay of 0 fires on the next server tick.
        long now = level.method_75260() + 1;

        class_243[] spots = null;

        // picks is non-null here, because weapons can only be filled from it.
        if (picks.ring() && weapons.size() > 1) {
            // ring reorders weapons in place, so after this call weapons.get(i) belongs to
            // spots[i] in the loop below.
            Ring ring = ring(player, target, weapons);
            target = ring.centre();
            spots = ring.spots();
        }

        // Each weapon is delayed so that all of them hit on the same tick.
        int[] colors = new int[weapons.size()];
        class_243[] points = new class_243[weapons.size()];

        for (int i = 0; i < weapons.size(); i++) {
            Weapon weapon = weapons.get(i);
            // Each ring spot takes the ground height at that spot and falls back to the aim's
            // height.
            class_243 at = spots != null ? ground(level, spots[i], target.field_1351) : target;
            // A weapon with an unknown impact fires at once and is not synchronised with the rest.
            long delay = weapon.impact() < 0 ? 0 : last - weapon.impact();

            PENDING.add(new Pending(player.method_5667(), level, weapon.skill(), weapon.tuning(),
                    at, now + delay, -1));
            colors[i] = weapon.skill().color();
            points[i] = at;
        }

        for (Weapon weapon : finale) {
            // The finale may fire from 60 ticks after the hit, and it fires 240 ticks after the
            // hit at the latest.
            PENDING.add(new Pending(player.method_5667(), level, weapon.skill(), weapon.tuning(),
                    target, now + last + FINALE_MIN, now + last + FINALE_MAX));
        }

        HalleyAddon.LOG.info("{} cast Stellar Convergence: {} at {} (all hit in {} ticks{})",
                player.method_5820(),
                weapons.stream()
                        .map(w -> w.skill().id() + "+" + (w.impact() < 0 ? 0 : last - w.impact()))
                        .toList(), target, last,
                finale.isEmpty() ? ""
                        : ", then " + finale.stream().map(w -> w.skill().id()).toList()
                        + " once the rest are done");

        // The effect covers the synchronised hit only, not the finale.
        ConvergenceFx.send(player, new ConvergenceFx(player.method_5628(), target,
                now + last, picks.ring(), colors, points));
        return true;
    }

    static void tick(MinecraftServer server) {
        if (PENDING.isEmpty()) {
            return;
        }

        // Collect first, so a cast can't change the list while it is being walked.
        List<Pending> due = new ArrayList<>();

        for (Iterator<Pending> it = PENDING.iterator(); it.hasNext(); ) {
            Pending pending = it.next();

            class_3222 player = server.method_3760().method_14602(pending.caster());
            // Levels are compared by identity. Pending casts of a caster who left or changed level
            // are dropped, not kept for later.
            if (player == null || player.method_51469() != pending.level()) {
                // Gone or in another level.
                it.remove();
                continue;
            }

            // A finale fires once the others are done or its latest tick has come.
            if (player.method_51469().method_75260() >= pending.tick()
                    && (pending.latest() < 0
                    || player.method_51469().method_75260() >= pending.latest()
                    || othersDone(player.method_51469(), pending.caster()))) {
                it.remove();
                due.add(pending);
            }
        }

        for (Pending pending : due) {
            class_3222 player = server.method_3760().method_14602(pending.caster());
            SkillSet set = SkillSet.of(pending.skill());
            if (player == null || set == null) {
                continue;
            }

            if (pending.latest() >= 0) {
                HalleyAddon.LOG.info("Stellar Convergence fires its finale, {}, {} ticks after the hit",
                        pending.skill().id(),
                        player.method_51469().method_75260() - (pending.latest() - FINALE_MAX));
            }

            // The aim and forced no-cooldown apply only to this one cast. finally resets both even
            // when the cast throws, so they never leak into later casts.
            StrikeAim.set(pending.at());
            NoCooldown.forced(true);

            try {
                set.cast(player, pending.skill(), pending.tuning());
            } catch (RuntimeException | LinkageError failed) {
                // One failed weapon must not stop the others.
                HalleyAddon.LOG.warn("Stellar Convergence couldn't fire {}", pending.skill().id(), failed);
            } finally {
                NoCooldown.forced(false);
                StrikeAim.set(null);
            }
        }
    }

    static void clear() {
        PENDING.clear();
        PICKS.clear();
    }

    /**
     * One weapon: its skill, its tuning, ticks until impact and how far out its strike reaches.
     */
    private record Weapon(Skill skill, Tuning tuning, int impact, double reach) {
    }

    /**
     * Scales a pick by the master tuning; damage is capped at the master's.
     */
    public static Tuning scaled(Pick pick, Tuning master) {
        // Without a master tuning the pick is used as sent, and its damage is not capped.
        if (master == null) {
            return new Tuning(pick.power(), pick.damage(), pick.speed(), pick.width());
        }

        // A pick power of 2 under a master power of 1.5 gives 3. Width is never scaled.
        return new Tuning(
                pick.power() * master.power(),
                Math.min(pick.damage(), master.damage()),
                pick.speed() * master.speed(),
                pick.width()
        );
    }

    /**
     * The ring's centre and each weapon's spot on it.
     */
    private record Ring(class_243 centre, class_243[] spots) {
    }

    /**
     * Lays the weapons on a ring around the aim, each given an arc sized by its reach, turned so
     * the smallest faces the caster, then moves the centre away from the caster until the caster is
     * at least {@link #SAFE} outside every reach.
     */
    private static Ring ring(class_3222 player, class_243 target, List<Weapon> weapons) {
        // Sorted by reach, then placed alternately on either side so reach grows away from the
        // smallest.
        weapons.sort(Comparator.comparingDouble(Weapon::reach));
        // Sorted reaches A<B<C<D<E end up as D,B,A,C,E. The smallest sits in the middle and reach
        // grows on both sides of it.
        ArrayDeque<Weapon> run = new ArrayDeque<>();

        for (int i = 0; i < weapons.size(); i++) {
            if (i % 2 == 0) {
                run.addLast(weapons.get(i));
            } else {
                run.addFirst(weapons.get(i));
            }
        }

        // The anchor is the smallest reach. The caller's list is rewritten in the ring order.
        Weapon anchor = weapons.get(0);
        weapons.clear();
        weapons.addAll(run);

        int n = weapons.size();
        double total = 0;

        for (Weapon weapon : weapons) {
            total += 2 * weapon.reach() + RING_GAP;
        }

        // Each weapon needs an arc of 2*reach+gap. Reaches of 200 and 96 give a total of 640 and a
        // radius of about 101.9. The radius is never below RING.
        double radius = Math.max(RING, total / (2.0 * Math.PI));
        double[] middle = new double[n];
        double at = 0;

        for (int i = 0; i < n; i++) {
            // Arc widths are shares of the total and add up to a full turn, 2*pi.
            double width = 2.0 * Math.PI * (2 * weapons.get(i).reach() + RING_GAP) / total;
            middle[i] = at + width * 0.5;
            at += width;
        }

        class_243 flat = new class_243(player.method_23317() - target.field_1352, 0.0,
                player.method_23321() - target.field_1350);
        // A caster standing on the aim has no direction, so -Z is used instead.
        class_243 toCaster = flat.method_1027() < 1.0e-6 ? new class_243(0.0, 0.0, -1.0) : flat.method_1029();

        // atan2(z, x) matches the cos/sin placement below, so this turn points the anchor's arc
        // middle at the caster.
        double turn = Math.atan2(toCaster.field_1350, toCaster.field_1352) - middle[weapons.indexOf(anchor)];

        class_243 centre = target;
        class_243[] spots = new class_243[n];

        // The ring is moved at most 16 times. After that it is returned even if the caster is
        // still inside a reach.
        for (int tries = 0; tries < 16; tries++) {
            double worst = Double.MAX_VALUE;

            for (int i = 0; i < n; i++) {
                double angle = middle[i] + turn;
                spots[i] = centre.method_1031(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);

                // This is the horizontal distance to each spot minus that weapon's reach, and the
                // smallest value is kept.
                worst = Math.min(worst, Math.hypot(player.method_23317() - spots[i].field_1352,
                        player.method_23321() - spots[i].field_1350) - weapons.get(i).reach());
            }

            if (worst >= SAFE) {
                break;
            }

            // The centre moves away from the caster by the shortfall plus half a gap. With worst
            // at 10, it moves 24-10+8 = 22 blocks.
            centre = centre.method_1019(toCaster.method_1021(-(SAFE - worst + RING_GAP * 0.5)));
        }

        return new Ring(centre, spots);
    }

    /**
     * How far around its spot a weapon reaches: from the planners where known, otherwise from the
     * table scaled by power.
     */
    private static double reach(Skill skill, Tuning tuning) {
        if (skill == TssLink.HALLEY) {
            return HalleyParams.of(HalleyConfig.tuning(), 64, tuning.power()).craterRadius();
        }

        if (skill == TssLink.MOON) {
            return MoonParams.of(MoonConfig.tuning(), 64, class_243.field_1353, tuning.power())
                    .craterRadius();
        }

        if (skill == TssLink.PROXIMA) {
            return ProximaParams.of(tuning.power()).scorchRadius() * 1.25;
        }

        double base = TSS_REACH.getOrDefault(skill.id(), 48.0);
        Power power = skill.power();

        if (power == null || power.initial() <= 0.0F) {
            return base;
        }

        // Reach scales linearly with power relative to the skill's initial power, and never drops
        // below a tenth. Gungnir at twice its initial power reaches 824.
        double times = tuning.power() / power.initial();
        return base * Math.max(0.1, times);
    }

    /**
     * Ticks from cast to impact at this tuning, or -1 if unknown.
     */
    private static int impact(Skill skill, Tuning tuning, class_3222 caster) {
        int base;

        if (skill == TssLink.HALLEY) {
            HalleyParams params = HalleyParams.of(HalleyConfig.tuning(), 64, tuning.power());
            base = HalleyPlan.FALL + HalleyPlan.ploughTicks(params.trenchLength(), params.scale());
        } else if (skill == TssLink.MOON) {
            base = MoonPlan.contactClock(EpicMode.on(caster));
        } else if (skill == TssLink.PROXIMA) {
            base = ProximaPlan.IMPACT;
        } else if (SkillSet.of(skill) == SkillSet.of(TssLink.HALLEY) && TSS_IMPACT.containsKey(skill.id())) {
            base = TSS_IMPACT.get(skill.id());
        } else {
            Integer known = ADDON_IMPACT.get(skill.id());
            if (known == null) {
                return -1;
            }

            base = known;
        }

        // Speed is floored at 0.05, so an impact never stretches beyond 20 times its base. 353 at
        // speed 2 rounds up to 177.
        return class_3532.method_15386(base / Math.max(0.05F, tuning.speed()));
    }

    /**
     * Whether a skill is the finale: Gravitia from the shooting-star set.
     */
    public static boolean finale(Skill skill) {
        return skill.id().equals("gravitia") && SkillSet.of(skill) == SkillSet.of(TssLink.HALLEY);
    }

    /**
     * Whether the caster's other spells are done and no live, unfinished, non-lingering carving is
     * left in this level. If the carvings can't be read, counts as done.
     */
    private static boolean othersDone(class_3218 level, UUID caster) {
        if (Spell.busy(TssLink.HALLEY, caster) || Spell.busy(TssLink.MOON, caster)
                || Spell.busy(TssLink.PROXIMA, caster)) {
            return false;
        }

        try {
            if (live == null) {
                live = Carving.class.getDeclaredField("LIVE");
                waiting = Carving.class.getDeclaredField("LINGERING");
                carvingLevel = Carving.class.getDeclaredField("level");
                live.setAccessible(true);
                waiting.setAccessible(true);
                carvingLevel.setAccessible(true);
            }

            // Both collections are copied, so the loop below doesn't walk RimuLib's own
            // collections.
            List<?> lingering = new ArrayList<>((Collection<?>) waiting.get(null));
            for (Object each : new ArrayList<>((Collection<?>) live.get(null))) {
                // Only carvings in this very level instance count.
                if (each instanceof Carving carving && carvingLevel.get(carving) == level
                        && !carving.done() && !lingering.contains(carving)) {
                    return false;
                }
            }

            return true;
        } catch (ReflectiveOperationException | RuntimeException moved) {
            if (!warned) {
                warned = true;
                HalleyAddon.LOG.warn("Stellar Convergence can't see RimuLib's carvings; its finale fires {} ticks after the hit",
                        FINALE_MIN, moved);
            }

            // Counting as done lets the finale fire at its earliest tick, 60 ticks after the hit.
            return true;
        }
    }

    /**
     * Finds an unlocked skill by id in the shooting-star set.
     */
    static Skill find(String id) {
        SkillSet set = remote();
        if (set != null) {
            for (Skill skill : set.skills) {
                // Locked skills are skipped even when the id matches.
                if (skill.id().equals(id) && !(skill instanceof LockedSkill)) {
                    return skill;
                }
            }
        }

        return null;
    }

    static SkillSet remote() {
        return SkillSet.of(TssLink.HALLEY);
    }

    /**
     * The ground height at a spot, or the fallback height where the chunk isn't loaded or there is
     * no ground.
     */
    private static class_243 ground(class_3218 level, class_243 at, double fallback) {
        int x = class_3532.method_15357(at.field_1352);
        int z = class_3532.method_15357(at.field_1350);
        // The coordinate is floored before shifting, so x = -0.5 lands in chunk -1, not chunk 0.
        if (!level.method_8393(x >> 4, z >> 4)) {
            return new class_243(at.field_1352, fallback, at.field_1350);
        }

        int y = level.method_8624(class_2902.class_2903.field_13203, x, z);
        // A height at or just above the level's bottom counts as no ground, so the fallback height
        // is used.
        return new class_243(at.field_1352, y <= level.method_31607() + 1 ? fallback : y, at.field_1350);
    }
}
