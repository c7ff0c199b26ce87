package dev.ss05.halley.compat.v1_6_1.client;

import cyou.rimuru.rimulib.client.cinematic.CameraPose;
import cyou.rimuru.rimulib.client.cinematic.Cutscene;
import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.cinematic.Shot;
import cyou.rimuru.rimulib.client.cinematic.Subject;
import cyou.rimuru.rimulib.skill.Skill;

import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.client.FilmPanels;
import dev.ss05.halley.client.FilmSplit;
import dev.ss05.halley.client.FilmView;
import dev.ss05.halley.client.HalleyClientConfig;
import dev.ss05.halley.client.HalleyFx;
import dev.ss05.halley.client.film.FilmLand;
import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.client.proxima.ProximaCosmos;
import dev.ss05.halley.client.proxima.ProximaFx;
import dev.ss05.halley.client.render.FilmEye;
import dev.ss05.halley.client.render.ShaderPacks;
import dev.ss05.halley.compat.v1_6_1.Convergence;
import dev.ss05.halley.compat.v1_6_1.ConvergenceFx;
import dev.ss05.halley.compat.v1_6_1.TssLink;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3419;
import net.minecraft.class_3532;

/**
 * The Stellar Convergence film: an intro, a sweep around the target, then
 * either one shot per weapon with its picture frozen into a panel, or,
 * with the split setting, a split screen that visits each weapon's box in
 * turn and captures it; a wide shot follows the hit.
 */
final class ConvergenceFilm {
    private ConvergenceFilm() {
    }

    private static final int AFTER = 70;
    /** How long the split screen stays up past the hit. */
    private static final int SPLIT_AFTER = 40;

    private static Cutscene current;
    private static int hit;
    /** Ticks before the hit given to the weapons' shots. */
    private static int montage;
    private static int[] colors = new int[0];
    private static boolean shattered;

    private static boolean split;
    /** While the split screen is up: the box the view is on, the frames
     *  spent there, and the next other box it will visit. */
    private static int visiting;
    private static int framesHere;
    private static List<Skill> weaponSkills = List.of();
    private static class_243[] splitPoints = new class_243[0];
    private static class_243 splitForward = new class_243(0, 0, 1);
    private static int nextOther;
    /** Whether this frame's capture has already been taken. */
    private static boolean capturedThisFrame;

    /** The split screen's frame time, for knowing whether it keeps up. */
    private static long statsFrom;
    private static long statsLast;
    private static long statsWorst;
    private static int statsFrames;

    static boolean is(Cutscene film) {
        return film != null && film == current;
    }

    static void start(ConvergenceFx fx) {
        // Tears down any running film first, so its hooks and state never mix with the new one. On
        // the early return below, nothing stays installed.
        end();
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1687 == null || minecraft.field_1724 == null
                || !CutsceneDirector.automatic()) {
            return;
        }
        // At least 1, so the shot split and panel maths never divide by zero when no colours came.
        int n = Math.max(1, fx.colors().length);
        colors = fx.colors();
        shattered = false;
        // With no colours the split screen is never used.
        split = HalleyClientConfig.convergenceFilm()
                == HalleyClientConfig.ConvergenceFilm.SPLIT
                && fx.colors().length > 0;
        visiting = 0;
        framesHere = 0;
        // Film ticks until the hit, at least 40: hitAt 1200 at game time 1100 gives 100, and a hit
        // already past still gets 40. The split montage for 3 weapons with hit 200 is 190, capped
        // to 170. Panels for 3 weapons with hit 100 get 42.
        hit = (int) Math.max(40L, fx.hitAt()
                - minecraft.field_1687.method_75260());
        // Split: a longer window for the tour of the boxes. Panels: a
        // short slice per weapon. Both capped by the time left to the hit.
        montage = split ? class_3532.method_15340(100 + n * 30, 40, Math.min(320, hit - 30))
                : class_3532.method_15340(n * 14, 40, Math.min(110, hit - 20));

        // The camera's distance grows with how far the weapons' points
        // spread from the target.
        class_243 target = fx.target();
        class_243 look = minecraft.field_1724.method_5720();
        class_243 flat = new class_243(look.field_1352, 0, look.field_1350);
        // Looking straight up or down leaves no horizontal part, so +Z is used instead of
        // normalising a zero vector.
        class_243 forward = flat.method_1027() < 1.0e-6
                ? new class_243(0, 0, 1) : flat.method_1029();
        double spread = 0;
        for (class_243 point : fx.points()) {
            spread = Math.max(spread,
                    Math.hypot(point.field_1352 - target.field_1352, point.field_1350 - target.field_1350));
        }
        // A weapon point 50 blocks from the target gives a reach of 90, and close points still
        // give 40. A view distance of 12 chunks gives far 144.
        double reach = Math.max(40, spread * 1.2 + 30);
        // Camera offsets are clamped to this, based on the view distance.
        double far = Math.max(96,
                minecraft.field_1690.method_38521() * 16 * 0.75);

        Subject subject = new Subject() {
            @Override
            public class_243 feet(float partialTick) {
                return class_310.method_1551().field_1724 != null
                        ? class_310.method_1551().field_1724.method_30950(partialTick)
                        : target;
            }

            public class_243 target() {
                return target;
            }

            @Override
            public class_243 forward() {
                return forward;
            }
        };

        List<Shot> shots = new ArrayList<>();
        // Over the shoulder, then the sweep, then the weapons, then the hit.
        int intro = Math.min(30, (hit - montage) / 2);
        // The intro is half the time before the montage, at most 30 ticks: hit 200 with montage
        // 170 gives 15.
        shots.add(Shot.cut(0, intro, (scene, partialTick, p) -> {
            class_243 eye = scene.feet(partialTick).method_1031(0, 1.62, 0);
            class_243 right = new class_243(-forward.field_1350, 0, forward.field_1352);
            class_243 pos = eye.method_1019(forward.method_1021(-2.6)).method_1019(right.method_1021(0.9))
                    .method_1031(0, 0.4, 0);
            return new CameraPose(pos,
                    target.method_1031(0, class_3532.method_16436(p, 12.0, 2.0), 0),
                    class_3532.method_16439(p, 55F, 40F), 0F);
        }));

        // A sweep around the target from behind the caster's heading,
        // descending slightly as it turns.
        shots.add(Shot.sweep(intro, hit - montage, 8,
                (scene, partialTick, p) -> {
                    // atan2 of the reversed heading points behind the caster. The sweep then turns
                    // from 40° one way to 50° the other.
                    double ang = Math.atan2(-forward.field_1350, -forward.field_1352)
                            + Math.toRadians(class_3532.method_16436(p, -40, 50));
                    double d = reach * 1.9;
                    // Clamped to far so the camera stays within the view distance of the target.
                    class_243 pos = within(target, new class_243(
                            Math.cos(ang) * d,
                            class_3532.method_16436(p, reach * 1.4, reach * 1.0),
                            Math.sin(ang) * d), far);
                    return new CameraPose(
                            FilmLand.keep(pos, scene.feet(partialTick)),
                            target.method_1031(0, 4, 0),
                            class_3532.method_16439(p, 62F, 70F), 0F);
                }));

        if (split) {
            splitPoints = fx.points();
            splitForward = forward;
            nextOther = 0;
            // From the montage until past the hit the view follows the box
            // being visited.
            shots.add(Shot.cut(hit - montage, hit + SPLIT_AFTER,
                    (scene, partialTick, p) -> splitCamera(visiting,
                            partialTick, target, forward, reach, p)));
            // Gives the view the split camera's position only during the split window, and null
            // outside it. It uses progress 0.5 since no shot progress is at hand.
            FilmEye.next = () -> {
                class_310 mc = class_310.method_1551();
                float partialTick = mc.method_61966().method_60637(true);
                if (current == null
                        || current.time(partialTick) < hit - montage
                        || current.time(partialTick) >= hit + SPLIT_AFTER) {
                    return null;
                }
                return splitCamera(visiting, partialTick, target, forward,
                        reach, 0.5F).position();
            };
        } else {
            for (int i = 0; i < n; i++) {
                int box = i;
                // Integer shares meet end to end, so the last shot ends exactly at the hit.
                // Montage 42, 3 weapons and hit 100 give 58–72, 72–86 and 86–100.
                int from = hit - montage + montage * i / n;
                int to = hit - montage + montage * (i + 1) / n;
                shots.add(Shot.cut(from, to,
                        (scene, partialTick, p) -> weaponCamera(box, partialTick,
                                target, forward, reach, p)));
            }
        }

        // The wide shot after the hit (after the split screen, with it):
        // pulled back behind the target and rising.
        int wide = split ? hit + SPLIT_AFTER : hit;
        shots.add(Shot.cut(wide, wide + AFTER, (scene, partialTick, p) -> {
            class_243 rise = forward.method_1021(-reach * 2.2);
            class_243 pos = within(target,
                    rise.method_1031(0, class_3532.method_16436(p, reach * 1.3, reach * 2.0), 0), far);
            return new CameraPose(
                    FilmLand.keep(pos, scene.feet(partialTick)),
                    target.method_1031(0, class_3532.method_16436(p, 8.0, 0.0), 0),
                    class_3532.method_16439(p, 70F, 78F), 0F);
        }));

        // The split screen draws its own boxes, so no panels are set up then.
        FilmPanels.begin(split ? 0 : n);
        weaponSkills = skills(fx.colors());
        if (split) {
            List<String> titles = new ArrayList<>();
            for (Skill skill : weaponSkills) titles.add(skill == null ? "" : skill.title());
            FilmSplit.begin(fx.colors(), titles);
        }
        // These hooks are installed before play and removed only by end().
        FilmPanels.frame = ConvergenceFilm::frame;
        FilmView.frameStart = ConvergenceFilm::frameStart;
        current = new Cutscene(subject, TssLink.CONVERGENCE.tier(),
                TssLink.CONVERGENCE.title(), TssLink.CONVERGENCE.color(),
                0, shots)
                .hardCut()
                .fullFrame()
                .priority(3);
        CutsceneDirector.play(current);
    }

    /** The target plus the offset, shortened to at most far. */
    private static class_243 within(class_243 target, class_243 offset, double far) {
        double length = offset.method_1033();
        // An offset 200 long with far 96 is scaled by 0.48.
        return target.method_1019(length > far ? offset.method_1021(far / length) : offset);
    }

    /** Each box's weapon, matched by colour among the configured weapons
     *  that are not finales; null where none matches. */
    private static List<Skill> skills(int[] colors) {
        List<Skill> held = new ArrayList<>();
        try {
            List<String> armed = HalleyClientConfig.convergence();
            for (Skill skill : ConvergencePlate.weapons()) {
                if (armed.contains(skill.id())
                        && !Convergence.finale(skill)) {
                    held.add(skill);
                }
            }
        } catch (RuntimeException | LinkageError e) {
            // If the weapon list cannot be read, every box gets no skill.
            held.clear();
        }
        List<Skill> out = new ArrayList<>();
        for (int color : colors) {
            Skill match = null;
            for (Skill skill : held) {
                // Only the RGB bits are compared; the top byte is ignored.
                if ((skill.color() & 0xFFFFFF) == (color & 0xFFFFFF)) {
                    match = skill;
                    break;
                }
            }
            // A matched skill is taken out, so two boxes of one colour get two different weapons,
            // in list order.
            if (match != null) held.remove(match);
            out.add(match);
        }
        return out;
    }

    /** The box's held cinematic: by title first, then by colour; by index
     *  when the box has no known weapon. */
    private static Cutscene heldFilm(int box) {
        List<Cutscene> held = ConvergenceClient.held();
        Skill skill = box < weaponSkills.size() ? weaponSkills.get(box) : null;
        // With no known skill, held cinematics are paired with boxes by order.
        if (skill == null) return box < held.size() ? held.get(box) : null;
        for (Cutscene film : held) {
            if (film.title != null && film.title.equals(skill.title())) return film;
        }
        for (Cutscene film : held) {
            if ((film.color & 0xFFFFFF) == (skill.color() & 0xFFFFFF)) return film;
        }
        return null;
    }

    /** Where the split screen looks from for a box: the newest matching
     *  Halley, Moon or Proxima effect when the box's skill is one of them,
     *  otherwise the weapon camera, or a fixed view beside the mark when
     *  that camera strays too far. */
    private static CameraPose splitCamera(int box, float partialTick, class_243 target,
                                          class_243 forward, double reach, float p) {
        Skill skill = box < weaponSkills.size() ? weaponSkills.get(box) : null;
        class_243 mark = box < splitPoints.length && splitPoints[box] != null
                ? splitPoints[box] : target;
        try {
            class_310 minecraft = class_310.method_1551();
            int me = minecraft.field_1724 != null ? minecraft.field_1724.method_5628() : -1;
            if (skill == TssLink.HALLEY) {
                HalleyFx fx = newest(HalleyFx.active(), entry -> entry.casterId == me);
                if (fx != null) {
                    double t = fx.time(partialTick);
                    // Scale is floored at 0.3, so size is at least 13.5.
                    double size = 45 * Math.max(0.3, fx.plan.params.scale());
                    return lookAt(eye(fx.plan.target, forward, 70 + size, 14),
                            fx.plan.comet(Math.min(t, 310.0)), size, 14F, 70F,
                            fx.plan.target);
                }
            } else if (skill == TssLink.MOON) {
                MoonFx fx = newest(MoonFx.active(), entry -> entry.casterId == me);
                if (fx != null) {
                    double radius = fx.plan.params.moonRadius();
                    return lookAt(eye(fx.plan.target, forward, 90 + radius, 20),
                            fx.plan.centre(fx.time(partialTick)),
                            radius * 1.7, 16F, 75F, fx.plan.target);
                }
            } else if (skill == TssLink.PROXIMA) {
                // Any caster's Proxima effect counts, not only the player's.
                ProximaFx fx = newest(ProximaFx.active(), entry -> true);
                if (fx != null) {
                    // Before the effect's tick 360 the view frames the gate, and after that the
                    // target.
                    boolean gate = fx.time(partialTick) < 360;
                    class_243 at = gate ? ProximaCosmos.gatePosition(fx.plan)
                            : fx.plan.target;
                    return lookAt(eye(fx.plan.target, forward, 110, 24), at,
                            gate ? 130 : 60, 18F, 75F, fx.plan.target);
                }
            }
        } catch (RuntimeException | LinkageError ignored) {
            // Fall back to the weapon camera below.
        }
        // The weapon camera around this box's mark, unless it ends up far
        // away or high above it.
        CameraPose weapon = weaponCamera(box, partialTick, mark, forward, reach, p);
        if (weapon.position().method_1022(mark) < 500
                && weapon.position().field_1351 < mark.field_1351 + 260)
            return weapon;
        // Spreads the fallback views around the mark, one per box, turned by 0.6 rad.
        double face = Math.PI * 2 * box / Math.max(1, splitPoints.length) + 0.6;
        class_243 away = new class_243(Math.cos(face), 0, Math.sin(face));
        class_243 home = class_310.method_1551().field_1724 != null
                ? class_310.method_1551().field_1724.method_73189() : mark;
        class_243 pos = FilmLand.keep(mark.method_1019(away.method_1021(70))
                .method_1019(forward.method_1021(-40)).method_1031(0, 14, 0), home);
        return new CameraPose(pos, mark.method_1031(0, 26 + 30 * p, 0), 62F, 0F);
    }

    private static <T> T newest(List<T> active, Predicate<T> mine) {
        // Later entries count as newer. Returns null when none matches.
        for (int i = active.size() - 1; i >= 0; i--)
            if (mine.test(active.get(i))) return active.get(i);
        return null;
    }

    /** A point behind and to the right of the mark, raised, kept clear by FilmLand. */
    private static class_243 eye(class_243 mark, class_243 forward, double back, double up) {
        class_243 right = new class_243(-forward.field_1350, 0, forward.field_1352);
        class_243 pos = mark.method_1019(forward.method_1021(-back)).method_1019(right.method_1021(back * 0.35))
                .method_1031(0, up, 0);
        class_243 home = class_310.method_1551().field_1724 != null
                ? class_310.method_1551().field_1724.method_73189() : mark;
        return FilmLand.keep(pos, home);
    }

    private static CameraPose lookAt(class_243 eye, class_243 at, double size,
                                     float minFov, float maxFov, class_243 mark) {
        // At least 1, so a camera on the point itself does not divide by zero. Size 45 at distance
        // 90 gives 2·atan(0.5) ≈ 53°, which is then clamped to minFov..maxFov.
        double distance = Math.max(1, eye.method_1022(at));
        float fov = (float) Math.toDegrees(2 * Math.atan(size / distance));
        return new CameraPose(eye, at,
                class_3532.method_15363(fov, minFov, maxFov), 0F);
    }

    private static CameraPose weaponCamera(int box, float partialTick, class_243 target,
                                           class_243 forward, double reach, float p) {
        // The held weapon cinematic's own camera while it is playing.
        try {
            Cutscene film = heldFilm(box);
            // Only a held film that is running lends its camera; any other falls through to the
            // fixed view.
            if (film != null && film.started() && !film.finished()) {
                return film.pose(partialTick);
            }
        } catch (RuntimeException ignored) {
            // No film to show; the view sits somewhere safer instead.
        }
        // Seven fixed slots sit around the target, so box 7 lands on box 0's spot.
        double a = Math.PI * 2 * box / 7;
        class_243 pos = target.method_1031(Math.cos(a) * reach * 0.6, 3,
                Math.sin(a) * reach * 0.6);
        class_243 home = class_310.method_1551().field_1724 != null
                ? class_310.method_1551().field_1724.method_73189() : target;
        return new CameraPose(FilmLand.keep(pos, home),
                target.method_1031(0, 30 + 20 * p, 0), 75F, 0F);
    }

    /** The known weapon skills of the boxes. */
    private static Set<Skill> weaponSet() {
        Set<Skill> set = new HashSet<>();
        for (Skill skill : weaponSkills) {
            if (skill != null) set.add(skill);
        }
        return set;
    }

    /** Whether the split screen is up at this film time. */
    private static boolean splitting(float t) {
        // The window is [hit − montage, hit + SPLIT_AFTER), the same bounds as the split shot and
        // FilmEye.next.
        return split && current != null && t >= hit - montage && t < hit + SPLIT_AFTER;
    }

    /** The panel shot on screen at this film time, or -1 outside the montage. */
    private static int panelShot(float t) {
        int n = colors.length;
        if (!split && current != null && n != 0 && t >= hit - montage && t < hit) {
            // With montage 42, 3 weapons and hit 100, t 80 gives (80 − 58)·3/42 ≈ 1.57, so panel
            // 1. The clamp keeps the result within 0..n−1.
            return class_3532.method_15340((int) ((t - (hit - montage)) * n / Math.max(1.0F, montage)), 0, n - 1);
        }
        return -1;
    }

    /** At the start of each frame, limits what is drawn to the skill of
     *  the box or panel currently shown. */
    private static void frameStart() {
        // Filters are reset every frame, so one frame's restriction never carries into a frame
        // with nothing shown.
        StarClientBridge.allSkills();
        FilmView.reset();
        capturedThisFrame = false;
        FilmView.filmPlaying = current != null && !current.finished();
        if (current == null) return;
        float t = current.time(class_310.method_1551().method_61966().method_60637(true));
        int shown = splitting(t) ? visiting : panelShot(t);
        if (shown < 0) return;
        Skill skill = shown < weaponSkills.size() ? weaponSkills.get(shown) : null;
        if (skill == null) return;
        FilmView.only = skill == TssLink.HALLEY ? 1 : skill == TssLink.MOON ? 2 : skill == TssLink.PROXIMA ? 4 : 0;
        // Set only while the view is on a box other than the live one.
        FilmView.holdListener = split && visiting != FilmSplit.liveIndex() && FilmSplit.liveIndex() >= 0;
        StarClientBridge.onlySkill(skill, weaponSet());
    }

    /** Takes this frame's capture before the HUD, if it has not been taken yet. */
    static void beforeHud() {
        StarClientBridge.allSkills();
        FilmView.reset();
        // Both beforeHud and frame try to capture. The flag, cleared in frameStart, lets only the
        // first of them capture each frame.
        if (current == null || current.finished() || capturedThisFrame) return;
        capturedThisFrame = true;
        float t = current.time(class_310.method_1551().method_61966().method_60637(true));
        if (split) keepSplit(t); else keepPanel(t);
    }

    private static void keepSplit(float t) {
        if (!splitting(t)) {
            // The stats are logged once, after the split window ends, then reset so the next
            // window starts fresh.
            if (statsFrames > 0 && t >= hit + SPLIT_AFTER) {
                double seconds = (statsLast - statsFrom) / 1_000_000_000.0;
                HalleyAddon.LOG.info(
                        "Stellar Convergence's split screen: {} frames in {} s ({} fps), the slowest {} ms",
                        statsFrames, String.format(Locale.ROOT, "%.1f", seconds),
                        String.format(Locale.ROOT, "%.0f",
                                seconds > 0 ? statsFrames / seconds : 0.0),
                        statsWorst / 1_000_000L);
                statsFrames = 0;
            }
            return;
        }
        long now = System.nanoTime();
        // The first frame only starts the clock; later frames record the longest gap between two
        // frames.
        if (statsFrames == 0) {
            statsFrom = now;
            statsWorst = 0;
        } else {
            statsWorst = Math.max(statsWorst, now - statsLast);
        }
        statsLast = now;
        statsFrames++;
        int count = Math.max(1, FilmSplit.count());
        // The window plus 40 ticks is cut into one equal slice per box. Montage 170 with 3 boxes
        // gives 70 ticks each, so 100 ticks in makes box 1 live.
        int live = class_3532.method_15340(
                (int) ((t - (hit - montage)) / Math.max(1f, (float) (montage + SPLIT_AFTER) / count)),
                0, count - 1);
        // With a shader pack on, a box gets one more frame to settle
        // before it is captured.
        int settle = ShaderPacks.active() ? 2 : 1;
        framesHere++;
        if (visiting == live) {
            if (framesHere >= settle) FilmSplit.capture(visiting);
            // After a few more frames on the live box, visit another one
            // so the other boxes get captured too.
            if (count > 1 && framesHere >= settle + 7) {
                // Round robin over the other boxes, skipping the live one.
                nextOther = (nextOther + 1) % count;
                if (nextOther == live) nextOther = (nextOther + 1) % count;
                visiting = nextOther;
                framesHere = 0;
            }
        } else if (framesHere >= settle) {
            // A visited other box is captured once it has settled, and the view returns to the
            // live box.
            FilmSplit.capture(visiting);
            visiting = live;
            framesHere = 0;
        }
        FilmSplit.live(live);
    }

    /** Freezes the next panel as its shot comes to an end. */
    private static void keepPanel(float t) {
        int n = colors.length;
        // Frozen one tick before the shot's end.
        int next = FilmPanels.frozen();
        // With montage 42, 3 weapons and hit 100, panel 0 freezes from t 71 and panel 1 from t 85.
        if (next < n
                && t >= hit - montage + (float) (montage * (next + 1)) / n - 1f) {
            FilmPanels.freeze(null, colors[next], t);
            // The sound plays only when a panel was actually frozen.
            if (FilmPanels.frozen() > next) {
                sound("convergence_panel", 0.94f + 0.12f * (float) Math.random());
            }
        }
    }

    private static void frame(class_332 graphics) {
        if (current == null) return;
        // A finished film is torn down on its next drawn frame.
        if (current.finished()) {
            end();
            return;
        }
        int w = graphics.method_51421();
        int h = graphics.method_51443();

        class_310 minecraft = class_310.method_1551();
        float partialTick = minecraft.method_61966().method_60637(true);
        float t = current.time(partialTick);

        // Take the capture here if beforeHud has not this frame.
        if (!capturedThisFrame) {
            capturedThisFrame = true;
            if (split) keepSplit(t); else keepPanel(t);
        }
        if (split) {
            // The shatter sound plays once, when the split screen ends.
            if (!shattered && t >= hit + SPLIT_AFTER) {
                shattered = true;
                sound("convergence_shatter", 1f);
            }
            FilmSplit.draw(graphics, w, h, t, hit - montage, hit, hit + SPLIT_AFTER);
            return;
        }
        // The shatter sound plays once, at the hit, if any panel was frozen.
        if (!shattered && t >= hit && FilmPanels.frozen() > 0) {
            shattered = true;
            sound("convergence_shatter", 1f);
        }
        FilmPanels.draw(graphics, w, h, t, hit);
    }

    private static void sound(String name, float pitch) {
        // Relative at 0,0,0, so it is heard at the listener.
        class_310.method_1551().method_1483().method_4873(new class_1109(
                HalleyAddon.id(name), class_3419.field_15248, 1f, pitch,
                class_1113.method_43221(), false, 0,
                class_1113.class_1114.field_5478, 0, 0, 0, true));
    }

    static void end() {
        // Clears every hook and filter, so nothing of the film keeps drawing, filtering or moving
        // the view after it ends.
        current = null;
        FilmPanels.frame = null;
        FilmPanels.clear();
        FilmSplit.clear();
        split = false;
        // A window cut short is not logged, and its frames never count towards the next one.
        statsFrames = 0;
        FilmEye.next = null;
        FilmView.frameStart = null;
        FilmView.filmPlaying = false;
        FilmView.reset();
        StarClientBridge.allSkills();
    }
}
