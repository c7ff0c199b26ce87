// Stand-in for Minecraft's CommandSource (intermediary class_2172): suggestion helpers.
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface class_2172 {
    static CompletableFuture<Suggestions> method_9264(Stream<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        candidates.filter(c -> matches(typed, c.toLowerCase(Locale.ROOT))).forEach(builder::suggest);
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> method_9253(String[] candidates, SuggestionsBuilder builder) {
        return method_9264(Stream.of(candidates), builder);
    }

    /** As the game: the typed text starts the candidate, or one of its parts after a '_' or '.'. */
    private static boolean matches(String typed, String candidate) {
        for (int i = 0; !candidate.startsWith(typed, i); i++) {
            int dot = candidate.indexOf('.', i), under = candidate.indexOf('_', i);
            if (Math.max(dot, under) < 0) return false;
            i = dot >= 0 && under >= 0 ? Math.min(dot, under) : Math.max(dot, under);
        }
        return true;
    }
}
