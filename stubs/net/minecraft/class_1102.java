// Stand-in for Minecraft's AbstractSoundInstance (intermediary class_1102): fields public so tests can read them.
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    private final class_2960 id;
    private final class_3419 category;
    public float field_5442 = 1.0F; // volume
    public float field_5441 = 1.0F; // pitch
    public boolean field_18936; // relative to the listener
    public class_1113.class_1114 field_5440 = class_1113.class_1114.field_5476; // attenuation
    public boolean field_5446; // repeat

    protected class_1102(class_3414 sound, class_3419 category, class_5819 random) {
        this(sound.method_14833(), category, random);
    }

    /**
     * random is not kept here, whereas the game holds it for choosing among an event's sounds.
     */
    protected class_1102(class_2960 id, class_3419 category, class_5819 random) {
        this.id = id;
        this.category = category;
    }

    @Override
    public class_2960 method_4775() {
        return id;
    }

    @Override
    public class_3419 method_4774() {
        return category;
    }
}
