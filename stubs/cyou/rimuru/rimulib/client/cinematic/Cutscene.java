// Stand-in for the skill library's Cutscene: a film of shots, timed by the client world's clock once it plays.
package cyou.rimuru.rimulib.client.cinematic;

import java.util.List;

import net.minecraft.class_310;

public class Cutscene {
    public String title;
    public int color;
    /** The world tick the film started at; null until it plays. */
    public Long clock;

    private final Subject subject;
    private final List<Shot> shots;
    // Kept for the record only: the stand-in draws nothing and plays one film at a time.
    private final int tier;
    private boolean hardCut;
    private boolean fullFrame;
    private int priority;

    private final int length;
    private int advanced;
    private boolean stopped;

    public Cutscene(Subject subject, int tier, String title, int colour, int unused, List<Shot> shots) {
        this.subject = subject;
        this.tier = tier;
        this.title = title;
        this.color = colour;
        this.shots = List.copyOf(shots);
        this.length = this.shots.stream().mapToInt(Shot::to).max().orElse(0);
    }

    public Cutscene hardCut() {
        hardCut = true;
        return this;
    }

    public Cutscene fullFrame() {
        fullFrame = true;
        return this;
    }

    public Cutscene priority(int priority) {
        this.priority = priority;
        return this;
    }

    public boolean started() {
        return clock != null || advanced > 0;
    }

    public boolean finished() {
        return stopped || started() && time(0) >= length;
    }

    /** Steps a film held without a clock by one tick. */
    public void advance() {
        advanced++;
    }

    /** Stand-in only: ends the film early (another took its place). */
    public void stop() {
        stopped = true;
    }

    /** Film time in ticks; with no world to time it by, a clocked film counts as over. */
    public float time(float partialTick) {
        if (clock == null) return advanced + partialTick;
        var world = class_310.method_1551() == null ? null : class_310.method_1551().field_1687;
        return world == null ? length : world.method_75260() - clock + partialTick;
    }

    /** The camera of the shot covering the current time, or null with no shots. */
    public CameraPose pose(float partialTick) {
        float t = time(partialTick);
        Shot at = null;
        for (Shot shot : shots) {
            if (at == null || shot.from() <= t) at = shot;
            if (shot.from() <= t && t < shot.to()) {
                at = shot;
                break;
            }
        }
        if (at == null) return null;
        float span = Math.max(1, at.to() - at.from());
        float progress = Math.max(0, Math.min(1, (t - at.from()) / span));
        return at.lens().pose(subject, partialTick, progress);
    }
}
