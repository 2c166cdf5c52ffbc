// Stand-in for Brigadier's SuggestionsBuilder: collects completions for the input from a start.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public final class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<String> lines = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    /** Returns the input from the completed argument's start to the end. */
    public String getRemaining() {
        return input.substring(start);
    }

    /** Offers text in place of the remaining input. */
    public SuggestionsBuilder suggest(String text) {
        // Brigadier drops text matching the remaining input; kept here.
        lines.add(input.substring(0, start) + text);
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(List.copyOf(lines)));
    }
}
