/*
 * Builds a random arithmetic question and its answer from a config snapshot. One operation name is
 * picked uniformly from the configured list, and both operands are drawn from that operation's
 * inclusive range. Answers are computed in long, so sums and products of int operands stay exact.
 */
package com.caltedex.chatgames.game;

import com.caltedex.chatgames.config.ConfigSnapshot;

import java.util.List;
import java.util.Random;

public final class MathProblemGenerator {
    private MathProblemGenerator() {}

    public record Problem(String question, long answer) {}

    /**
     * An empty operations list makes nextInt throw, and any name other than add, subtract or
     * multiply throws IllegalArgumentException.
     */
    public static Problem generate(ConfigSnapshot.QuickMath config, Random random) {
        List<String> operations = config.operations();
        String operation = operations.get(random.nextInt(operations.size()));
        return switch (operation) {
            case "add" -> {
                int left = between(random, config.additionMin(), config.additionMax());
                int right = between(random, config.additionMin(), config.additionMax());
                yield new Problem(left + " + " + right + " = ?", left + (long) right);
            }
            case "subtract" -> {
                int a = between(random, config.subtractionMin(), config.subtractionMax());
                int b = between(random, config.subtractionMin(), config.subtractionMax());
                // The larger draw goes first so the answer is never negative; draws 3 and 9 give
                // "9 - 3 = ?" with answer 6.
                int left = Math.max(a, b);
                int right = Math.min(a, b);
                yield new Problem(left + " - " + right + " = ?", left - (long) right);
            }
            case "multiply" -> {
                int left = between(random, config.multiplicationMin(), config.multiplicationMax());
                int right = between(random, config.multiplicationMin(), config.multiplicationMax());
                // Casting before multiplying keeps large products exact, e.g. 100000 × 100000
                // gives 10000000000 instead of an overflowed int.
                yield new Problem(left + " \u00d7 " + right + " = ?", left * (long) right);
            }
            default -> throw new IllegalArgumentException("Unsupported operation: " + operation);
        };
    }

    /**
     * Returns a value from minimum to maximum inclusive; min 1 and max 10 give width 10 and
     * results 1 through 10. Width is computed in long so the full int range gives 4294967296
     * without overflow. A maximum below minimum gives a non-positive bound, which nextLong
     * rejects.
     */
    private static int between(Random random, int minimum, int maximum) {
        if (minimum == maximum) return minimum;
        long width = (long) maximum - minimum + 1L;
        return (int) (minimum + random.nextLong(width));
    }
}
