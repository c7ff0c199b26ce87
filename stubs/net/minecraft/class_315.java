// Stand-in for Minecraft's GameOptions (intermediary class_315): view distance and cloud mode, settable.
package net.minecraft;

public class class_315 {
    public int viewDistance = 12;
    public class_4063 cloudMode = class_4063.field_18164;
    private final class_7172<Integer> fov = new class_7172<>(70);

    /** Clamped like the game's option (2..32). */
    public int method_38521() {
        // The game's version also caps this by the server's view distance.
        return Math.max(2, Math.min(32, viewDistance));
    }

    public class_4063 method_1632() {
        return cloudMode;
    }

    /** The field of view option, in degrees. */
    public class_7172<Integer> method_41808() {
        return fov;
    }
}
