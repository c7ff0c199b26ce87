// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the client's parts, for running the mod without the game.
package net.minecraft;

import java.io.File;

public class class_310 {
    private static class_310 instance;

    public class_638 field_1687;
    public class_746 field_1724;
    public final class_315 field_1690 = new class_315();
    public final class_757 field_1773 = new class_757();
    public final class_327 field_1772 = new class_327();
    public final File field_1697;

    private final class_9779.Settable tickCounter = new class_9779.Settable();
    private final class_1144 soundManager = new class_1144();
    private final class_1142 musicTracker = new class_1142();
    private final class_1060 textureManager = new class_1060();
    private final class_1041 window = new class_1041();
    private final class_276 framebuffer = new class_276(window.width, window.height);

    public class_310(File runDirectory) {
        this.field_1697 = runDirectory;
    }

    /**
     * Null until setInstance is called; the game's constructor sets the instance itself.
     */
    public static class_310 method_1551() {
        return instance;
    }

    /** Stand-in only: the stand-in game installs its client here. */
    public static void setInstance(class_310 client) {
        instance = client;
    }

    public class_9779.Settable method_61966() {
        return tickCounter;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_1142 method_1538() {
        return musicTracker;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_276 method_1522() {
        return framebuffer;
    }

    public class_1041 method_22683() {
        return window;
    }
}
