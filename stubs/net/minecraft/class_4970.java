// Stand-in for Minecraft's AbstractBlock (intermediary class_4970): block settings.
package net.minecraft;

public abstract class class_4970 {
    final class_2251 settings;

    protected class_4970(class_2251 settings) { this.settings = settings; }

    public static class class_2251 {
        class_5321<class_2248> key;
        // what the world needs of a block: air, collision (blocks movement), opaque full cube, and its fluid
        boolean air;
        boolean collision = true;
        boolean opaque = true;
        String fluid;

        public static class_2251 method_9637() { return new class_2251(); }

        public class_2251 method_63500(class_5321<class_2248> key) {
            this.key = key;
            return this;
        }

        /** Mining is not simulated, so the hardness is not kept. */
        public class_2251 method_9632(float strength) { return this; }
    }
}
