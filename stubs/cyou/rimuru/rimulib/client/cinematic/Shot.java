// Stand-in for the skill library's Shot: a span of film ticks seen through one lens.
package cyou.rimuru.rimulib.client.cinematic;

/** {@code sweep} is only kept: what its extra number does is not known here, so it changes nothing. */
public record Shot(int from, int to, boolean sweep, int sweepArg, Lens lens) {
    public static Shot cut(int from, int to, Lens lens) {
        return new Shot(from, to, false, 0, lens);
    }

    public static Shot sweep(int from, int to, int sweepArg, Lens lens) {
        return new Shot(from, to, true, sweepArg, lens);
    }

    @FunctionalInterface
    public interface Lens {
        /** {@code progress} runs 0..1 across the shot. */
        CameraPose pose(Subject scene, float partialTick, float progress);
    }
}
