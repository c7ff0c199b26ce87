/*
 * Works out which of the remote's skills the convergence plate may arm, then sends the player's
 * armed ones to the server as one Picks packet together with the ring setting. The offered weapons
 * are the skills of the set holding HALLEY, in that set's order, minus CONVERGENCE and any
 * LockedSkill. Picks follow the order of the client config, not the set's.
 */
package dev.ss05.halley.compat.v1_6_1.client;

import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.skill.Tuning;

import dev.ss05.halley.client.HalleyClientConfig;
import dev.ss05.halley.compat.v1_6_1.Convergence;
import dev.ss05.halley.compat.v1_6_1.LockedSkill;
import dev.ss05.halley.compat.v1_6_1.TssLink;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * The Stellar Convergence plate's side of the client: the weapons it offers and the sending of the
 * player's armed ones, so the server holds them before a cast.
 */
public final class ConvergencePlate {
    /** The most picks the server reads from one packet. */
    private static final int MAX = 32;

    private ConvergencePlate() {}

    /** The Stellar Remote's skills the plate offers, in the set's order: not the convergence, none locked. */
    static List<Skill> weapons() {
        SkillSet remote = SkillSet.of(TssLink.HALLEY);
        // Without the remote's set the plate has nothing to offer, and sendPicks then sends an
        // empty list.
        if (remote == null) return List.of();
        List<Skill> out = new ArrayList<>();
        for (Skill skill : remote.skills) {
            if (skill != TssLink.CONVERGENCE && !(skill instanceof LockedSkill)) out.add(skill);
        }
        return out;
    }

    /** Sends the armed weapons, each at its skill's initial tuning (the cast scales them), with the ring setting. */
    public static void sendPicks() {
        // Returns without sending when the server has not said it accepts this payload.
        if (!ClientPlayNetworking.canSend(Convergence.Picks.TYPE)) return;
        List<Skill> weapons = weapons();
        List<Convergence.Pick> picks = new ArrayList<>();
        for (Object id : HalleyClientConfig.convergence()) {
            for (Skill skill : weapons) {
                // An id is skipped if it names no offered weapon, once MAX picks are held, or if
                // it is already picked, so a duplicate id in the config counts once.
                if (!skill.id().equals(id) || picks.size() >= MAX
                        || picks.stream().anyMatch(pick -> pick.id().equals(id))) continue;
                // Every pick carries the skill's initial tuning, never the player's current one.
                Tuning tuning = Tuning.initial(skill);
                picks.add(new Convergence.Pick(skill.id(), tuning.power(), tuning.damage(), tuning.speed(),
                        tuning.width()));
            }
        }
        // The packet goes out even with no picks, along with the ring setting.
        ClientPlayNetworking.send(new Convergence.Picks(HalleyClientConfig.convergenceRing(), picks));
    }
}
