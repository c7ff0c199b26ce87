// Stand-in for Minecraft's MutableText (intermediary class_5250): text with formatting and appended parts.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final String text;
    private final List<class_124> formatting = new ArrayList<>();
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String text) { this.text = text; }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_27692(class_124 format) {
        // Formats pile up in order here, while the game merges each into one style, so a later
        // color replaces an earlier one.
        formatting.add(format);
        return this;
    }

    public class_5250 method_27695(class_124... formats) {
        formatting.addAll(List.of(formats));
        return this;
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(text);
        for (class_2561 s : siblings) b.append(s.getString());
        return b.toString();
    }

    /** The text with each part's formatting shown before it, e.g. "[RED][BOLD]text". */
    public String styled() {
        StringBuilder b = new StringBuilder();
        for (class_124 f : formatting) b.append('[').append(f.label).append(']');
        b.append(text);
        for (class_2561 s : siblings) b.append(s instanceof class_5250 m ? m.styled() : s.getString());
        return b.toString();
    }

    @Override
    public String toString() { return styled(); }
}
