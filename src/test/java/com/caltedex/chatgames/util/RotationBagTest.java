/*
 * Tests RotationBag, which deals its source values in shuffled rounds: every value once per round
 * before any repeats. peek shows the next value without taking it, setSource drops what is left of
 * the current round, and an empty source yields null.
 */
package com.caltedex.chatgames.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;

class RotationBagTest {
    @Test
    void everyValueComesOnceBeforeAnyRepeatsAndPeekKeepsIt() {
        RotationBag<String> bag = new RotationBag<>(new Random(3));
        bag.setSource(List.of("trivia", "quick_math", "reaction", "word_scramble"));
        // Three rounds of four draws: each round must hold four distinct values, and each peek
        // must match the take that follows.
        for (int round = 0; round < 3; round++) {
            Set<String> taken = new HashSet<>();
            for (int draw = 0; draw < 4; draw++) {
                String next = bag.peek();
                assertEquals(next, bag.take());
                taken.add(next);
            }
            assertEquals(4, taken.size());
        }
    }

    @Test
    void aNewSourceDropsTheCurrentRoundAndAnEmptyOneGivesNothing() {
        RotationBag<String> bag = new RotationBag<>(new Random(3));
        bag.setSource(List.of("a", "b", "c"));
        bag.take();
        // The new source applies at once, even mid-round. With one value, every round is just "x".
        bag.setSource(List.of("x"));
        assertEquals("x", bag.take());
        assertEquals("x", bag.take());
        bag.setSource(List.of());
        assertNull(bag.take());
    }
}
