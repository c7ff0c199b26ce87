// Stand-in for Minecraft's MusicTracker (intermediary class_1142): there is no game music to stop.
package net.minecraft;

public class class_1142 {
    public void method_4859() {
    }
}
