/*
 * Picks the winning guess of a number game: the value closest to the target wins, ties go to the
 * lowest sequence, and null is returned when there are no guesses.
 */
package com.caltedex.chatgames.game;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public final class NumberGameLogic {
    private NumberGameLogic() {}

    public record Guess(UUID playerId, String playerName, int value, long sequence) {}

    /**
     * With target 50, guesses 47 (sequence 2) and 53 (sequence 1) tie at distance 3, so the
     * sequence-1 guess wins.
     */
    public static Guess winner(List<Guess> guesses, int target) {
        return guesses.stream()
            .min(Comparator.comparingLong((Guess guess) -> distance(guess.value(), target))
                .thenComparingLong(Guess::sequence))
            .orElse(null);
    }

    /**
     * Widening to long keeps extreme gaps exact, such as Integer.MIN_VALUE against
     * Integer.MAX_VALUE.
     */
    public static long distance(int value, int target) {
        return Math.abs((long) value - target);
    }
}
