package dev.ss05.halley.compat.v1_6_1.client;

import cyou.rimuru.rimulib.client.cinematic.Cutscene;

import dev.ss05.halley.client.ConvergenceView;
import dev.ss05.halley.compat.v1_6_1.ConvergenceFx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_310;

/**
 * Client side of Stellar Convergence. Each convergence starts its view;
 * the player's own also starts the film.
 *
 * While one of the player's own convergences has not passed its hit by
 * more than HOLD_AFTER ticks, other cinematics that try to start are held
 * instead of playing over the film.
 */
public final class ConvergenceClient {
    private ConvergenceClient() {
    }

    private static final int HOLD_AFTER = 20;
    private static final int KEEP_AFTER = 400;

    private record Active(ConvergenceFx fx, class_1937 level) {
    }

    private static final List<Active> ACTIVE = new ArrayList<>();
    private static final List<Cutscene> HELD = new ArrayList<>();

    static void start(ConvergenceFx fx) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1687 == null) return;
        ACTIVE.add(new Active(fx, minecraft.field_1687));
        ConvergenceView.start(fx.target(), minecraft.field_1687.method_75260(),
                fx.hitAt(), fx.colors(), fx.points(), fx.ring());
        if (mine(fx)) {
            // A new film of the player's own starts with an empty hold list. Cinematics held for
            // an earlier one are dropped, since the film pairs boxes with this list.
            HELD.clear();
            ConvergenceFilm.start(fx);
        }
    }

    /** A cinematic about to play. Held while one of the player's own
     *  convergences is no more than HOLD_AFTER ticks past its hit. */
    public static boolean hold(Cutscene film) {
        if (ConvergenceFilm.is(film)) return false;
        for (ConvergenceFx fx : active()) {
            // The level is not null here, because active() returns an empty list without a level.
            // With a hit at tick 1000 the hold lasts through tick 1020.
            if (mine(fx) && class_310.method_1551().field_1687.method_75260()
                    <= fx.hitAt() + HOLD_AFTER) {
                HELD.add(film);
                return true;
            }
        }
        return false;
    }

    /** Live convergences in the current level; each is dropped KEEP_AFTER
     *  ticks past its hit. */
    static List<ConvergenceFx> active() {
        class_310 minecraft = class_310.method_1551();
        if (ACTIVE.isEmpty()) return List.of();
        if (minecraft.field_1687 == null) {
            clear();
            return List.of();
        }
        long now = minecraft.field_1687.method_75260();
        // Entries from another level object, after a level change, are dropped too. With a hit at
        // tick 1000 an entry is kept through tick 1400.
        ACTIVE.removeIf(entry -> entry.level() != minecraft.field_1687
                || now > entry.fx().hitAt() + KEEP_AFTER);
        return ACTIVE.stream().map(Active::fx).toList();
    }

    /** Keeps held cinematics without a clock advancing while they wait. */
    public static void tickHeld() {
        for (Cutscene film : HELD) {
            if (film.clock == null && !film.finished()) film.advance();
        }
    }

    static List<Cutscene> held() {
        return HELD;
    }

    static boolean mine(ConvergenceFx fx) {
        class_310 minecraft = class_310.method_1551();
        // Compares the caster's entity id with the player's.
        return minecraft.field_1724 != null && fx.casterId()
                == minecraft.field_1724.method_5628();
    }

    /** Drops every convergence and held cinematic and ends the film. */
    public static void clear() {
        ACTIVE.clear();
        HELD.clear();
        ConvergenceFilm.end();
    }
}
