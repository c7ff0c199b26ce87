// Stand-in for Minecraft's Camera (intermediary class_4184): position and axes from a yaw and pitch the stand-in game sets.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
    private final class_12202 environment = new class_12202();
    private class_243 position = class_243.field_1353;
    private final Quaternionf rotation = new Quaternionf();

    /** Stand-in only: places the camera. Yaw 0 faces +Z, positive pitch looks down, as in the game. */
    public void set(class_243 position, float yaw, float pitch) {
        this.position = position;
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yaw), (float) -Math.toRadians(pitch), 0);
    }

    public class_243 method_71156() {
        return position;
    }

    public Quaternionf method_23767() {
        return rotation;
    }

    /** The camera's left. */
    public Vector3f method_35689() {
        return new Vector3f(-1, 0, 0).rotate(rotation);
    }

    /** The camera's up. */
    public Vector3f method_19336() {
        return new Vector3f(0, 1, 0).rotate(rotation);
    }

    public class_12202 method_75756() {
        return environment;
    }
}
