/*
 * Builds a function that projects world points onto the GUI from the game camera's position and
 * its left and up axes. The forward axis is their cross product, and the vertical field of view
 * sets the scale, so a point directly ahead lands at the screen centre.
 */
package dev.ss05.halley.client;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/** What the HUD needs from the world view: where a world point lands on the GUI. */
public final class HalleyHud {
    private HalleyHud() {}

    /** World to GUI coordinates. */
    public interface Projector {
        float @Nullable [] project(class_243 world);
    }

    /**
     * A projector for a GUI of this size through the game camera as it is now (the cinematic's,
     * while one plays); null for points behind the camera.
     */
    public static Projector projector(int width, int height) {
        class_310 mc = class_310.method_1551();
        class_4184 camera = mc.field_1773.method_19418();
        class_243 eye = camera.method_71156();
        Vector3f left = camera.method_35689();
        Vector3f up = camera.method_19336();
        // left × up is the way the camera looks.
        Vector3f ahead = new Vector3f(left).cross(up);
        // Tangent of half the vertical field of view from the game options, used to turn depth
        // into the height of the visible screen.
        double tan = Math.tan(Math.toRadians(mc.field_1690.method_41808().method_41753()) * 0.5);
        // The height is clamped to at least 1, so a zero-height GUI does not divide by zero.
        double aspect = width / (double) Math.max(1, height);
        return world -> {
            double dx = world.field_1352 - eye.field_1352;
            double dy = world.field_1351 - eye.field_1351;
            double dz = world.field_1350 - eye.field_1350;
            double depth = dx * ahead.x + dy * ahead.y + dz * ahead.z;
            // Points behind the camera or closer than 0.05 blocks return null, which also avoids
            // huge values as depth nears zero.
            if (depth < 0.05) return null;
            // The camera axis points left, so the dot product is negated to give a distance to the
            // right.
            double right = -(dx * left.x + dy * left.y + dz * left.z);
            double high = dx * up.x + dy * up.y + dz * up.z;
            // Maps −1..1 across the view to 0..width and, with y flipped, to 0..height; a point
            // straight ahead gives (width/2, height/2).
            return new float[] {
                    (float) ((1 + right / (depth * tan * aspect)) * 0.5 * width),
                    (float) ((1 - high / (depth * tan)) * 0.5 * height)};
        };
    }
}
