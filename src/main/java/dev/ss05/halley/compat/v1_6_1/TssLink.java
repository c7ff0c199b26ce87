/*
 * Puts the addon's four skills on the remote's skill set and wires the server side. It registers
 * the payload types and the picks receiver, StrikeCommand, and one end-of-tick hook that steps
 * convergences and then spells. On disconnect it forgets that player's convergence state, and on
 * server stop it clears both spells and convergences. The skills are added once at install and
 * tried again when the server starts, with a warning only on that second try. The skill callbacks
 * turn a Tuning into a CastTuning and start a spell aimed at the ground, and startHalley and
 * startFlare start spells for callers elsewhere.
 */
package dev.ss05.halley.compat.v1_6_1;

import cyou.rimuru.rimulib.skill.Power;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.skill.Tuning;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.EpicMode;
import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.HalleyConfig;
import dev.ss05.halley.HalleyParams;
import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.compat.StarBridge;
import dev.ss05.halley.world.HalleyCasting;
import dev.ss05.halley.world.HalleyInfo;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_3222;

/**
 * The link to The Shooting Star 1.6.1: the addon's four skills on the Stellar Remote, /ssa, the
 * strike payloads and the server ticks of spells and convergences.
 *
 * <p>{@code NoCooldown.casting} is left unwired: setting it around every remote cast would also let
 * a second Halley through while the first is still on its way.</p>
 */
public final class TssLink {
    /** Any speed range shared by the four: a quarter to four times as fast. */
    private static final Power SPEED = new Power(0.25F, 4F, 1F);

    /**
     * Halley's callback goes through HalleyCasting rather than Spell.start, and the skill's result
     * is whatever HalleyCasting.cast returns.
     */
    public static final Skill HALLEY = new Skill("halley", HalleyInfo.title(), 0x8FE6FF, 2,
            new Power(0.3F, 4F, 1F), SPEED, 80F,
            (player, t) -> HalleyCasting.cast(player, cast(t)));
    public static final Skill MOON = new Skill("luna", "SA-02 Luna", 0xE8E2C8, 3,
            new Power(0.5F, 3F, 1F), SPEED, 200F, TssLink::luna);
    /** Its damage caps every weapon's (Convergence.scaled); infinite leaves them as picked. */
    public static final Skill CONVERGENCE = new Skill("convergence", "SA-03 Stellar Convergence", 0xB88CFF, 3,
            new Power(0.25F, 4F, 1F), SPEED, Float.POSITIVE_INFINITY, Convergence::cast);
    /**
     * Like MOON's, this callback always starts a spell and always returns true.
     */
    public static final Skill PROXIMA = new Skill("proxima", "SA-04 Proxima", 0xFF6A2B, 3,
            new Power(0.2F, 3F, 1F), SPEED, 60F, TssLink::proxima);

    private TssLink() {}

    /** Adds the skills to the Stellar Remote and wires the server side; StarBridge calls it once. */
    public static void install() {
        // Fabric needs a payload type registered before a receiver for it is, so the three
        // registrations come before registerGlobalReceiver.
        PayloadTypeRegistry.playS2C().register(StrikeFx.TYPE, StrikeFx.CODEC);
        PayloadTypeRegistry.playS2C().register(ConvergenceFx.TYPE, ConvergenceFx.CODEC);
        PayloadTypeRegistry.playC2S().register(Convergence.Picks.TYPE, Convergence.Picks.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(Convergence.Picks.TYPE,
                (picks, context) -> Convergence.received(context.player(), picks));
        CommandRegistrationCallback.EVENT.register((dispatcher, registries, environment) -> StrikeCommand.register(dispatcher));
        // The convergence fires first, so a spell it starts takes its first step this same tick
        // and lands on the shared hit, as the remote's weapons do.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            Convergence.tick(server);
            Spell.tickAll();
        });
        // Convergence state is dropped by the disconnecting player's id, so picks don't outlive
        // the connection.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> Convergence.forget(handler.field_14140.method_5667()));
        // The remote may register its set after this mod starts; it is looked for again then.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> addSkills(true));
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Spells are cleared before convergences, so no spell a convergence started survives
            // into the next server.
            Spell.clear();
            Convergence.clear();
        });
        // The first attempt passes false, so a set that isn't registered yet gives no warning
        // here.
        addSkills(false);
    }

    /** Puts the four skills on the remote's set (the one holding the_shooting_star), once. */
    private static void addSkills(boolean last) {
        // Once HALLEY is in some set, every later call returns at once; this is what keeps the
        // second call from adding the skills twice.
        if (SkillSet.of(HALLEY) != null) return;
        for (SkillSet set : SkillSet.all()) {
            // The remote's set is recognised by holding a skill whose id is the_shooting_star; the
            // first such set wins.
            if (set.skills.stream().anyMatch(s -> s.id().equals("the_shooting_star"))) {
                set.skills.add(HALLEY);
                set.skills.add(MOON);
                set.skills.add(CONVERGENCE);
                set.skills.add(PROXIMA);
                return;
            }
        }
        // Only the call made at server start warns, because no later attempt follows it.
        if (last) HalleyAddon.LOG.warn("The Stellar Remote's skill set wasn't found: the SA Series skills aren't on it");
    }

    private static CastTuning cast(Tuning t) {
        // Only power, damage and speed carry over; the Tuning's width is not part of a CastTuning.
        return new CastTuning(t.power(), t.damage(), t.speed());
    }

    private static class_243 aim(class_3222 player) {
        return StarBridge.aimGround(player, HalleyConfig.tuning().reach(), 260.0);
    }

    private static boolean luna(class_3222 player, Tuning t) {
        // Luna also takes whether EpicMode is on for the casting player at the moment of the cast.
        Spell.start(new LunaSpell(player, aim(player), player.method_59922().method_43055(), cast(t),
                EpicMode.on(player)));
        return true;
    }

    private static boolean proxima(class_3222 player, Tuning t) {
        Spell.start(new ProximaSpell(player, aim(player), player.method_59922().method_43055(), cast(t)));
        return true;
    }

    public static boolean flying(class_3222 player) {
        // True while a HALLEY spell is running under this player's id, which lets callers tell
        // that a Halley is already on its way.
        return Spell.running(HALLEY, player.method_5667());
    }

    public static void startHalley(class_3222 player, class_243 target, long seed, HalleyParams params, CastTuning cast) {
        Spell.start(new HalleySpell(player, target, seed, params, cast));
    }

    public static void startFlare(class_3222 near, class_243 target, long seed, ProximaParams params, CastTuning cast) {
        // The tier rides in the seed's two low bits: of all a StrikeFx carries, only the seed can,
        // and the client can't tell it from the power (majors and cataclysms share 1.0 to 1.2).
        long tiered = seed & ~3L | (params.cme() ? 3 : params.burns() ? 2 : 1);
        Spell.start(new ProximaSpell(near, target, tiered, params, cast));
    }
}
