// Stand-in for Minecraft's PositionedSoundInstance (intermediary class_1109): a sound at a place.
package net.minecraft;

public class class_1109 extends class_1102 {
    public class_1109(class_2960 id, class_3419 category, float volume, float pitch, class_5819 random, boolean repeat,
            int delay, class_1113.class_1114 attenuation, double x, double y, double z, boolean relative) {
        // delay and x, y, z are dropped here, whereas the game keeps them.
        super(id, category, random);
        field_5442 = volume;
        field_5441 = pitch;
        field_5446 = repeat;
        field_5440 = attenuation;
        field_18936 = relative;
    }
}
