/*
 * Registers the /ssa command tree and runs its three branches. strike casts a visible, unlocked
 * skill as the running player, with tuning from the typed arguments or the skill's defaults. flare
 * schedules a solar flare of a chosen tier, and zones lists or clears radiation zones in the
 * source's world. A strike sets StrikeAim and NoCooldown around its single cast call and resets
 * both afterwards. Typing /ssa, /ssa strike or /ssa flare alone prints the help.
 */
package dev.ss05.halley.compat.v1_6_1;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import cyou.rimuru.rimulib.skill.Power;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.skill.Tuning;

import dev.ss05.halley.NoCooldown;
import dev.ss05.halley.ProximaConfig;
import dev.ss05.halley.world.ProximaStrike;
import dev.ss05.halley.world.SolarFlares;

import java.util.Locale;

import net.minecraft.class_12099;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2277;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * {@code /ssa}: casts remote skills, schedules solar flares and lists or clears radiation zones.
 */
final class StrikeCommand {
    private StrikeCommand() {}

    /** Shown in the help and whenever a value is past the skill's own range. */
    private static final String WARNING = "No limits: values past the remote's own range can freeze or crash the server.";
    /** Thrown when the cast fails; the reason has been reported already. */
    private static final SimpleCommandExceptionType FAILED = new SimpleCommandExceptionType(class_2561.method_43470("The skill didn't cast (see the message above)."));

    static void register(CommandDispatcher<class_2168> dispatcher) {
        // Only sources passing the permission check can use any branch. The skill suggestions use
        // the same filter as the lookup in strike (visible sets, no LockedSkill), so every
        // suggested id can be found.
        dispatcher.register(class_2170.method_9247("ssa")
                .requires(source -> source.method_75037().hasPermission(class_12099.field_63210))
                .executes(StrikeCommand::help)
                .then(class_2170.method_9247("strike")
                        .executes(StrikeCommand::help)
                        .then(class_2170.method_9244("skill", StringArgumentType.word())
                                .suggests((c, builder) -> class_2172.method_9264(
                                        SkillSet.all().stream().filter(set -> !set.hidden).flatMap(set -> set.skills.stream()).filter(skill -> !(skill instanceof LockedSkill)).map(Skill::id), builder))
                                .executes(c -> strike(c, false, 0))
                                .then(tuned(false))
                                .then(class_2170.method_9247("at")
                                        .then(class_2170.method_9244("pos", class_2277.method_9737())
                                                .executes(c -> strike(c, true, 0))
                                                .then(tuned(true))))))
                .then(class_2170.method_9247("flare")
                        .executes(StrikeCommand::help)
                        .then(class_2170.method_9244("tier", StringArgumentType.word())
                                .suggests((c, builder) -> class_2172.method_9253(new String[] {"minor", "major", "cataclysm"}, builder))
                                .executes(c -> flare(c, ProximaConfig.tuning().warningSeconds()))
                                .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(1, 600))
                                        .executes(c -> flare(c, IntegerArgumentType.getInteger(c, "seconds"))))))
                .then(class_2170.method_9247("zones")
                        .executes(StrikeCommand::listZones)
                        .then(class_2170.method_9247("list").executes(StrikeCommand::listZones))
                        .then(class_2170.method_9247("clear")
                                .executes(c -> {
                                    // clearZones returns how many zones were removed. That count
                                    // is both reported and returned as the command result, and the
                                    // feedback is also broadcast to operators.
                                    int n = ProximaStrike.clearZones(c.getSource().method_9225());
                                    c.getSource().method_9226(() -> class_2561.method_43470("Cleared " + n + " radiation zone(s) in this world."), true);
                                    return n;
                                }))));
    }

    /** Lists the radiation zones in the source's world. */
    private static int listZones(CommandContext<class_2168> c) {
        var lines = ProximaStrike.zoneLines(c.getSource().method_9225());
        // The zone count is the command result, so an empty world returns 0. Each zone line is
        // indented by two spaces under the header.
        c.getSource().method_9226(() -> class_2561.method_43470(lines.isEmpty() ? "No radiation zones in this world." : lines.size() + " radiation zone(s) in this world:"), false);
        for (String line : lines) c.getSource().method_9226(() -> class_2561.method_43470("  " + line), false);
        return lines.size();
    }

    private static int flare(CommandContext<class_2168> c, int warningSeconds) throws CommandSyntaxException {
        // The flare is placed near this player, so the command needs a player source.
        class_3222 player = c.getSource().method_9207();
        // The tier word is matched case-insensitively, so MAJOR gives 2. Suggestions are only
        // hints, so any other word reaches the default and fails.
        int tier = switch (StringArgumentType.getString(c, "tier").toLowerCase(Locale.ROOT)) {
            case "minor" -> 1;
            case "major" -> 2;
            case "cataclysm" -> 3;
            default -> throw new SimpleCommandExceptionType(class_2561.method_43470("A flare is minor, major or cataclysm")).create();
        };
        // warningSeconds is the typed value (1 to 600, enforced by the argument) or the config's
        // warning time when seconds is left out.
        SolarFlares.schedule(player, tier, warningSeconds);
        return 1;
    }

    /** The tuning arguments shared by both casting branches, so they chain identically after either target. */
    private static com.mojang.brigadier.builder.ArgumentBuilder<class_2168, ?> tuned(boolean at) {
        // This builder is called once per casting branch, so each branch gets its own node chain.
        // Each executes passes how many tuning values are present, 1 to 3, because strike must not
        // read an argument that wasn't typed. Power and speed below Limits.FLOOR are rejected by
        // the parser before strike runs.
        return class_2170.method_9244("power", FloatArgumentType.floatArg(Limits.FLOOR))
                .executes(c -> strike(c, at, 1))
                .then(class_2170.method_9244("damage", StringArgumentType.word())
                        .executes(c -> strike(c, at, 2))
                        .then(class_2170.method_9244("speed", FloatArgumentType.floatArg(Limits.FLOOR))
                                .executes(c -> strike(c, at, 3))));
    }

    private static int help(CommandContext<class_2168> c) {
        // Help goes only to the source, not to operators, and the last line repeats the limits
        // warning with its own style.
        c.getSource().method_9226(() -> class_2561.method_43470("/ssa strike <skill> [at <x y z>] [power] [damage|inf] [speed]: casts a remote skill as you, aimed where you look (or at x y z), with no cooldown. Unset values are the skill's defaults."), false);
        c.getSource().method_9226(() -> class_2561.method_43470("/ssa flare <minor|major|cataclysm> [seconds]: a solar flare near you, announced to your world first (seconds: the warning, else the config's warning_seconds)."), false);
        c.getSource().method_9226(() -> class_2561.method_43470("/ssa zones [list|clear]: Proxima's radiation zones in your world: where they are and how long they have left, or clear them all."), false);
        c.getSource().method_9226(() -> class_2561.method_43470(WARNING).method_27692(class_124.field_1061), false);
        return 1;
    }

    /**
     * given is how many of power, damage and speed were typed, always in that order. For example,
     * given 2 means power and damage were set and speed is the default.
     */
    private static int strike(CommandContext<class_2168> c, boolean at, int given) throws CommandSyntaxException {
        class_3222 player = c.getSource().method_9207();
        String id = StringArgumentType.getString(c, "skill");
        // The id is matched ignoring case among visible, unlocked skills. If several match, the
        // first in SkillSet.all() order wins; if none match, the command fails.
        Skill skill = SkillSet.all().stream().filter(set -> !set.hidden).flatMap(set -> set.skills.stream())
                .filter(s -> s.id().equalsIgnoreCase(id) && !(s instanceof LockedSkill)).findFirst()
                .orElseThrow(() -> new SimpleCommandExceptionType(class_2561.method_43470("No remote skill called " + id)).create());

        // Every value the command leaves out is the skill's default.
        Tuning base = Tuning.initial(skill);
        float power = given >= 1 ? FloatArgumentType.getFloat(c, "power") : base.power();
        float damage = given >= 2 ? damage(StringArgumentType.getString(c, "damage")) : base.damage();
        float speed = given >= 3 ? FloatArgumentType.getFloat(c, "speed") : base.speed();
        // Width is never taken from the command and stays the skill's default.
        Tuning tuning = new Tuning(power, damage, speed, base.width());

        // Values past the skill's own range are not refused, only warned about.
        Power powers = Tuning.power(skill);
        Power speeds = Tuning.speed(skill);
        // Power warns only above its maximum, while speed warns on either side, and a null range
        // skips its check. With a speed range of 0.5 to 2, a typed speed of 3 warns but still
        // casts.
        if ((powers != null && power > powers.max()) || (speeds != null && (speed > speeds.max() || speed < speeds.min()))) {
            c.getSource().method_9226(() -> class_2561.method_43470(WARNING).method_27692(class_124.field_1061), true);
        }

        // Aimed at the given point, else where the player looks.
        StrikeAim.set(at ? class_2277.method_9736(c, "pos") : null);
        // Both settings hold only for this one call. The finally clears them even if cast throws,
        // so later casts are never left aimed here or cooldown-free.
        NoCooldown.forced(true);
        boolean cast;
        try {
            cast = SkillSet.of(skill).cast(player, skill, tuning);
        } finally {
            NoCooldown.forced(false);
            StrikeAim.set(null);
        }
        if (!cast) throw FAILED.create();   // Already told why.
        // The point is read again from the arguments and printed to one decimal per axis. Without
        // at, the message carries no location.
        String where = at ? String.format(Locale.ROOT, " at %.1f %.1f %.1f", class_2277.method_9736(c, "pos").field_1352, class_2277.method_9736(c, "pos").field_1351, class_2277.method_9736(c, "pos").field_1350) : "";
        // Infinite damage is shown as inf, matching what the damage argument accepts, and the
        // message is broadcast to operators.
        c.getSource().method_9226(() -> class_2561.method_43470(String.format(Locale.ROOT, "%s%s (power %s, damage %s, speed %s)", skill.title(), where, power, Float.isInfinite(damage) ? "inf" : damage, speed)), true);
        return 1;
    }

    /** A damage value above 0, or inf. Anything else is an error, not a default. */
    private static float damage(String text) throws CommandSyntaxException {
        // inf in any case, or the infinity sign, gives positive infinity. Any other text must
        // parse to a float above 0: 0.5 passes, while 0, -3, NaN or abc fall through to the error
        // below.
        if (text.equalsIgnoreCase("inf") || text.equals("\u221E")) return Float.POSITIVE_INFINITY;
        try {
            float value = Float.parseFloat(text);
            if (value > 0 && !Float.isNaN(value)) return value;
        } catch (NumberFormatException ignored) {
            // Reported below.
        }
        throw new SimpleCommandExceptionType(class_2561.method_43470("Damage is a number above 0, or inf")).create();
    }
}
