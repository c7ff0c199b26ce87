package dev.ss05.halley.world;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.HalleyConfig;
import dev.ss05.halley.HalleyParams;
import dev.ss05.halley.HalleyPlan;
import dev.ss05.halley.NoCooldown;
import dev.ss05.halley.compat.StarBridge;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

/** The comet cast for a player. */
public final class HalleyCasting {
    private HalleyCasting() {
    }

    /**
     * Runs a cast of Halley for a player, unless one is already on its way: the aim is taken,
     * the ground at touchdown found and the fall started. False means denied; the reason is
     * already told.
     */
    public static boolean cast(class_3222 player, CastTuning cast) {
        // An earlier comet still flying blocks a new cast only when neither NoCooldown check lets
        // it through.
        if (!NoCooldown.skipsCooldown(player) && StarBridge.alreadyFlying(player)) {
            StarBridge.deny(player, HalleyInfo.title() + " is already on its way");
            return false;
        }
        HalleyConfig.Tuning tuning = HalleyConfig.tuning();
        class_243 target = StarBridge.aimGround(player, tuning.reach(), 260.0);

        // A throwaway plan, only to learn where the fall touches down.
        HalleyPlan probe =
                new HalleyPlan(
                        player.method_73189(),
                        target,
                        player.method_36454(),
                        0L,
                        HalleyParams.of(tuning, class_3532.method_15357(target.field_1351), cast.power()));
        // The ground is read at the probe's touchdown, which can lie away from the aim. The aim's
        // block height is the fallback.
        int ground =
                surface(
                        player.method_51469(),
                        probe.touchdown.field_1352,
                        probe.touchdown.field_1350,
                        class_3532.method_15357(target.field_1351));
        long seed = player.method_59922().method_43055();
        // Only the ground height differs from the probe's params.
        StarBridge.startHalley(player, target, seed,
                HalleyParams.of(tuning, ground, cast.power()), cast);
        return true;
    }

    /** The surface height of a loaded column; the fallback when unloaded or without ground. */
    static int surface(class_3218 level, double x, double z, int fallback) {
        int bx = class_3532.method_15357(x);
        int bz = class_3532.method_15357(z);
        // Only loaded columns are read. An unloaded one gives the fallback without being loaded.
        if (!level.method_22340(new class_2338(bx, level.method_31607(), bz))) {
            return fallback;
        }
        // The shift floors for negatives too: block -1 lies in chunk -1.
        level.method_8497(bx >> 4, bz >> 4);
        int y = level.method_8624(class_2902.class_2903.field_13203, bx, bz);
        // A top at or just above the world bottom means an empty column. For example, with a
        // bottom of -64, any top of -63 or less gives the fallback.
        return y <= level.method_31607() + 1 ? fallback : y;
    }
}
