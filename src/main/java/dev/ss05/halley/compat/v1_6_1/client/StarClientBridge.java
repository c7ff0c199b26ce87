/*
 * The client half of the link. StrikeFx packets are turned back into each skill's plan and effect,
 * and ConvergenceFx goes to ConvergenceClient. Other cinematics are held through
 * CutsceneDirector.HOLD, and each client tick steps held films and effects. The HUD callback draws
 * the convergence capture, the Proxima film and the title cards in a fixed order. The skill filter
 * (only and weapons) is set by onlySkill, reset by allSkills and on disconnect, and read by draws.
 */
package dev.ss05.halley.compat.v1_6_1.client;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;

import dev.ss05.halley.HalleyConfig;
import dev.ss05.halley.HalleyParams;
import dev.ss05.halley.HalleyPlan;
import dev.ss05.halley.MoonConfig;
import dev.ss05.halley.MoonParams;
import dev.ss05.halley.MoonPlan;
import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.client.HalleyFx;
import dev.ss05.halley.client.HalleyHud;
import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.client.proxima.ProximaCosmos;
import dev.ss05.halley.client.proxima.ProximaFx;
import dev.ss05.halley.client.proxima.ProximaHud;
import dev.ss05.halley.compat.v1_6_1.ConvergenceFx;
import dev.ss05.halley.compat.v1_6_1.StrikeFx;
import dev.ss05.halley.compat.v1_6_1.TssLink;

import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_638;

import org.jspecify.annotations.Nullable;

/**
 * The client side of the link to the remote's skills: starts the strike effects and convergences
 * the server sends, draws their films' HUD and title cards, holds other cinematics during the
 * player's convergence, and keeps the filter that limits which skills' effects draw.
 */
public final class StarClientBridge {
    /** While the convergence film shows one weapon: that skill, and the weapons it hides. */
    private static volatile @Nullable Skill only;
    /**
     * onlySkill writes weapons before only and draws reads only first; both fields are volatile,
     * so a reader that sees the new skill also sees its weapons.
     */
    private static volatile Set<Skill> weapons = Set.of();

    private StarClientBridge() {}

    /** Called once, by StarBridge.installClient, when the link is installed. */
    public static void install() {
        ClientPlayNetworking.registerGlobalReceiver(StrikeFx.TYPE, (fx, context) -> strike(fx));
        ClientPlayNetworking.registerGlobalReceiver(ConvergenceFx.TYPE,
                (fx, context) -> ConvergenceClient.start(fx));
        // Another cinematic waits while the player's convergence film plays.
        CutsceneDirector.HOLD = ConvergenceClient::hold;
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            ConvergenceClient.tickHeld();
            HalleyFx.tickAll();
            MoonFx.tickAll();
        });
        // The tick counter's partial value becomes hud's partial, so the film and cards move
        // smoothly between ticks.
        HudRenderCallback.EVENT.register((graphics, ticks) -> hud(graphics, ticks.method_60637(true)));
        // HalleyClient drops the effects on leaving; the convergences, held films and filter go too.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ConvergenceClient.clear();
            allSkills();
        });
    }

    /** Starts the effect of a strike with the plan rebuilt from what the server sent. */
    static void strike(StrikeFx fx) {
        // The target's height, floored, is the ground Luna and Proxima use and Halley's fallback.
        int groundY = class_3532.method_15357(fx.target().field_1351);
        // Each branch matches the packet's skill index against the skill's place in its set; a
        // skill no set holds matches nothing, and no effect starts.
        if (is(fx.skill(), TssLink.HALLEY)) {
            HalleyFx.start(fx.casterId(), new HalleyPlan(fx.origin(), fx.target(), fx.yaw(), fx.seed(),
                    HalleyParams.of(HalleyConfig.tuning(), halleyGround(fx, groundY), fx.power())), fx.speed());
        } else if (is(fx.skill(), TssLink.MOON)) {
            MoonFx.start(fx.casterId(), new MoonPlan(fx.origin(), fx.target(), fx.yaw(), fx.seed(),
                    MoonParams.of(MoonConfig.tuning(), groundY, fx.target().method_1020(fx.origin()), fx.power())),
                    fx.speed());
        } else if (is(fx.skill(), TssLink.PROXIMA)) {
            // A flare is flagged, since a cast at the caster's own feet also starts and ends at its target.
            boolean flare = (fx.flags() & StrikeFx.FLAG_FLARE) != 0;
            // Its tier rides in the seed's two low bits (TssLink.startFlare).
            ProximaParams params = flare ? ProximaParams.flare(fx.power(), (int) (fx.seed() & 3))
                    : ProximaParams.of(fx.power());
            // The plan is built from the full seed, tier bits included, which is the same seed the
            // server's ProximaSpell built its plan from.
            ProximaFx.start(fx.casterId(), new ProximaPlan(fx.target(), fx.seed(), params), fx.speed());
        }
    }

    /**
     * The ground HalleyCasting gave the server's plan: the surface under a probe plan's touchdown,
     * read the same way from this client's copy of the chunk; the aim's height where it isn't loaded.
     */
    private static int halleyGround(StrikeFx fx, int fallback) {
        class_638 level = class_310.method_1551().field_1687;
        // With no world loaded the aim's height stands in for the ground.
        if (level == null) return fallback;
        // The probe exists only to find the touchdown column, so it uses seed 0 and the fallback
        // ground.
        HalleyPlan probe = new HalleyPlan(fx.origin(), fx.target(), fx.yaw(), 0L,
                HalleyParams.of(HalleyConfig.tuning(), fallback, fx.power()));
        int x = class_3532.method_15357(probe.touchdown.field_1352);
        int z = class_3532.method_15357(probe.touchdown.field_1350);
        // If the touchdown column's chunk isn't loaded here, its surface can't be read, so the
        // fallback is used.
        if (!level.method_22340(new class_2338(x, level.method_31607(), z))) return fallback;
        int y = level.method_8624(class_2902.class_2903.field_13203, x, z);
        // A surface at or just above the world's bottom means the column is empty: with a bottom
        // of -64, a reading of -63 gives the fallback.
        return y <= level.method_31607() + 1 ? fallback : y;
    }

    private static boolean is(int index, @Nullable Skill skill) {
        // A null skill never matches, whatever the index.
        return skill != null && SkillSet.indexOf(skill) == index;
    }

    /** Before the HUD: the convergence film's capture, then the Proxima film, its caption and the title cards. */
    private static void hud(class_332 g, float partial) {
        ConvergenceFilm.beforeHud();
        int w = g.method_51421();
        int h = g.method_51443();
        // Only the most recent active Proxima draws its cosmos, film and caption, so two strikes
        // never stack their films.
        if (!ProximaFx.active().isEmpty()) {
            ProximaFx fx = ProximaFx.active().getLast();
            // The scene first, so the film's flashes, bars and caption land on it.
            ProximaCosmos.render(g, fx, partial);
            ProximaHud.film(g, fx, partial, w, h);
            FilmTitle.caption(g, ProximaHud.caption(fx, partial), w, h);
        }
        if (!HalleyFx.active().isEmpty() || !MoonFx.active().isEmpty()) {
            // One projector, sized to the screen, serves every Halley and Luna card this frame.
            HalleyHud.Projector project = HalleyHud.projector(w, h);
            for (HalleyFx fx : HalleyFx.active()) FilmTitle.halley(g, fx, partial, w, h, project);
            for (MoonFx fx : MoonFx.active()) FilmTitle.luna(g, fx, partial, w, h, project);
        }
        // Title cards draw for every active Proxima, after the film, so they lie on top of it.
        for (ProximaFx fx : ProximaFx.active()) {
            FilmTitle.centauri(g, fx, partial, w, h);
            FilmTitle.dyson(g, fx, partial, w, h);
            FilmTitle.cme(g, fx, partial, w, h);
            FilmTitle.proxima(g, fx, partial, w, h);
        }
    }

    // ---- the skill filter: the convergence film shows one weapon's effects at a time ----

    static void allSkills() {
        only = null;
        weapons = Set.of();
    }

    static void onlySkill(Skill skill, Set<Skill> weapons) {
        StarClientBridge.weapons = weapons;
        only = skill;
    }

    /** Whether the effects of this skill draw this frame: all but the other weapons of the film's shown one. */
    public static boolean draws(@Nullable Skill skill) {
        Skill shown = only;
        // With MOON shown among the weapons HALLEY, MOON and PROXIMA, HALLEY and PROXIMA don't
        // draw, while MOON and CONVERGENCE do.
        return shown == null || skill == null || skill == shown || !weapons.contains(skill);
    }
}
