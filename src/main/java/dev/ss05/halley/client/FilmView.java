package dev.ss05.halley.client;

import org.jspecify.annotations.Nullable;

/**
 * Client-side view state for the film: which stations are shown, plus flags
 * and a start-of-frame hook.
 */
public final class FilmView {
    private FilmView() { }

    /**
     * Powers of two, so stations combine into the mask in only.
     */
    public static final int HALLEY = 1;
    public static final int LUNA = 2;
    public static final int PROXIMA = 4;
    public static final int CONVERGENCE = 8;

    /** {@code -1} shows every station; otherwise a mask of station flags. */
    public static volatile int only = -1;

    public static volatile boolean holdListener;

    public static volatile boolean filmPlaying;

    /** Hook run at the start of a frame, if set. */
    public static volatile @Nullable Runnable frameStart;

    /** Whether {@code station} shows this frame. */
    public static boolean shows(int station) {
        int o = only;
        // Any negative mask shows every station; 0 shows none.
        return o < 0 || (o & station) != 0;
    }

    /** Runs the start-of-frame hook, if one is set. */
    public static void runFrameStart() {
        Runnable r = frameStart;
        if (r != null) r.run();
    }

    public static void reset() {
        only = -1;
        // Leaves filmPlaying and frameStart as they are.
        holdListener = false;
    }
}
