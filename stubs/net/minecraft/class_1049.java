// Stand-in for Minecraft's ResourceTexture (intermediary class_1049): a texture named by an id; nothing is loaded.
package net.minecraft;

public class class_1049 extends class_1044 {
    private final class_2960 id;

    public class_1049(class_2960 id) {
        this.id = id;
    }

    public class_2960 method_65859() {
        return id;
    }

    public void method_65857(class_10539 contents) {
    }
}
