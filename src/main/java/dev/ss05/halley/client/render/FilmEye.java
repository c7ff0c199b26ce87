/*
 * Gives frame-start code the camera position for the coming frame: the split screen's supplier
 * when one is set and answers, else the current game camera.
 */
package dev.ss05.halley.client.render;

import java.util.function.Supplier;

import net.minecraft.class_243;

import org.jspecify.annotations.Nullable;

/**
 * Where the view will be this frame. The split screen moves the camera to another box from one
 * frame to the next, so work done at the start of a frame (before the camera is set up) asks here
 * instead of reading last frame's camera.
 */
public final class FilmEye {
    /** Set by the split screen; it gives null outside its window. */
    public static volatile @Nullable Supplier<class_243> next;

    private FilmEye() {}

    /** The split screen's next eye while it gives one, else the game camera's position. */
    public static class_243 eye() {
        // Read once into a local because the volatile field may be cleared between the check and
        // the call.
        Supplier<class_243> hook = next;
        class_243 at = hook != null ? hook.get() : null;
        return at != null ? at : Gfx.eye();
    }
}
