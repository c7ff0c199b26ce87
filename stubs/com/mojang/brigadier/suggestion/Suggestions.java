// Stand-in for brigadier's Suggestions: the completion texts.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<String> texts;

    public Suggestions(List<String> texts) { this.texts = List.copyOf(texts); }

    /** The suggested texts, in the order they were suggested. */
    public List<String> texts() { return texts; }
}
