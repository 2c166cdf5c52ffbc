/*
 * Tests the pure rules behind the games without a server: NumberGameLogic.winner,
 * MathProblemGenerator.generate, WordScrambler.scramble and ItemObjective.isSatisfiedBy. Seeded
 * Random objects make every run draw the same values.
 */
package com.caltedex.chatgames.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caltedex.chatgames.config.ConfigSnapshot;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/**
 * The rules that the games rest on: closest number, math problems, scrambling and item objectives.
 */
class GameRulesTest {
    @Test
    void theClosestGuessWinsTheEarlierOneOnATieAndNoGuessNoWinner() {
        NumberGameLogic.Guess far = guess(40, 0);
        NumberGameLogic.Guess earlyTie = guess(53, 1);
        NumberGameLogic.Guess lateTie = guess(47, 2);
        // 53 and 47 are both 3 from 50. earlyTie has the lower sequence, so it wins even though it
        // is listed last.
        assertEquals(earlyTie, NumberGameLogic.winner(List.of(far, lateTie, earlyTie), 50));
        assertNull(NumberGameLogic.winner(List.of(), 50));
        NumberGameLogic.Guess lowest = guess(Integer.MIN_VALUE, 0);
        NumberGameLogic.Guess highest = guess(Integer.MAX_VALUE, 1);
        // The distance from Integer.MIN_VALUE to Integer.MAX_VALUE is 2^32 - 1, which does not fit
        // in an int. The exact guess must still win.
        assertEquals(highest, NumberGameLogic.winner(List.of(lowest, highest), Integer.MAX_VALUE));
    }

    @Test
    void aSubtractionIsNeverNegative() {
        Random random = new Random(7);
        for (int round = 0; round < 200; round++) {
            // Questions read "a - b = ?", so the split gives the operands at index 0 and 2. Over
            // 200 seeded draws from 0..100 the answer must never be negative.
            MathProblemGenerator.Problem problem = MathProblemGenerator.generate(math("subtract", 0, 100), random);
            String[] parts = problem.question().split(" ");
            assertTrue(problem.answer() >= 0, problem.question());
            assertEquals(Long.parseLong(parts[0]) - Long.parseLong(parts[2]), problem.answer());
        }
    }

    @Test
    void largeSumsAndProductsDoNotOverflow() {
        Random random = new Random(7);
        // 2 × 2147483647 = 4294967294 and 100000 × 100000 = 10^10 both exceed int, so the answers
        // must be computed as longs.
        assertEquals(2L * Integer.MAX_VALUE,
                MathProblemGenerator.generate(math("add", Integer.MAX_VALUE, Integer.MAX_VALUE), random).answer());
        assertEquals(10_000_000_000L, MathProblemGenerator.generate(math("multiply", 100_000, 100_000), random).answer());
    }

    @Test
    void aScrambleHoldsTheSameLettersInAnotherOrder() {
        for (int seed = 0; seed < 50; seed++) {
            // Across 50 seeds the result must differ from the word even ignoring case, yet hold
            // the same letters. "aA" has only one distinct letter ignoring case, so it is refused.
            String scrambled = WordScrambler.scramble("Pickaxe", new Random(seed));
            assertFalse(scrambled.equalsIgnoreCase("Pickaxe"), scrambled);
            assertEquals(sorted("Pickaxe"), sorted(scrambled));
        }
        assertThrows(IllegalArgumentException.class, () -> WordScrambler.scramble("aA", new Random(1)));
    }

    @Test
    void anObjectiveCountsMatchingItemsOverEverySlot() {
        Inventory inventory = new Inventory();
        // Stone is split over two slots, 64 + 10 = 74. 74 passes and 75 fails, which shows counts
        // add up across slots and the dirt is ignored.
        inventory.m_36054_(stack("stone", 64));
        inventory.m_36054_(stack("dirt", 5));
        inventory.m_36054_(stack("stone", 10));
        assertTrue(new ItemObjective(stack("stone", 1), 74).isSatisfiedBy(inventory));
        assertFalse(new ItemObjective(stack("stone", 1), 75).isSatisfiedBy(inventory));
    }

    private static NumberGameLogic.Guess guess(int value, long sequence) {
        return new NumberGameLogic.Guess(UUID.randomUUID(), "player" + sequence, value, sequence);
    }

    /**
     * Gives all three range pairs the same bounds, so whichever pair the operation uses gets
     * minimum..maximum.
     */
    private static ConfigSnapshot.QuickMath math(String operation, int minimum, int maximum) {
        return new ConfigSnapshot.QuickMath(true, 60, List.of(), List.of(operation), minimum, maximum,
                minimum, maximum, minimum, maximum, "", "", "");
    }

    /**
     * Lower-cases before sorting, so "Pickaxe" and a shuffled "axkPice" compare equal.
     */
    private static String sorted(String word) {
        return word.toLowerCase(Locale.ROOT).chars().sorted()
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
    }

    private static ItemStack stack(String item, int count) {
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", item)));
        stack.m_41764_(count);
        return stack;
    }
}
