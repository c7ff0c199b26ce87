// Stand-in for Minecraft's RenderTickCounter (intermediary class_9779): the frame's partial tick.
package net.minecraft;

public interface class_9779 {
    float method_60637(boolean ignoreFreeze);

    /** Stand-in only: a counter whose partial tick the stand-in game sets each frame. */
    final class Settable implements class_9779 {
        public float partial;

        @Override
        public float method_60637(boolean ignoreFreeze) {
            return partial;
        }
    }
}
