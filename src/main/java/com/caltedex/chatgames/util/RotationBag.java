/*
 * Hands out values in shuffled rounds: each source value comes out once per round in random order,
 * and then the bag refills and reshuffles. peek and take share the same refill, so peek shows what
 * the next take returns.
 */
package com.caltedex.chatgames.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class RotationBag<T> {
    private final Random random;
    private final List<T> remaining = new ArrayList<>();
    private List<T> source = List.of();

    public RotationBag(Random random) {
        this.random = random;
    }

    /**
     * Replacing the source also clears remaining, so the next peek or take starts a fresh round
     * from the new values. List.copyOf rejects null elements.
     */
    public void setSource(List<T> values) {
        source = List.copyOf(values);
        remaining.clear();
    }

    public T peek() {
        refill();
        return remaining.isEmpty() ? null : remaining.get(0);
    }

    public T take() {
        refill();
        return remaining.isEmpty() ? null : remaining.remove(0);
    }

    /**
     * Drops the rest of the current round, so the next peek or take reshuffles the full source.
     */
    public void reset() {
        remaining.clear();
    }

    private void refill() {
        // A refill happens only when the round is spent; with an empty source, peek and take
        // return null. A source of A, B and C yields three takes in some order before a new
        // shuffle.
        if (!remaining.isEmpty() || source.isEmpty()) return;
        remaining.addAll(source);
        Collections.shuffle(remaining, random);
    }
}
