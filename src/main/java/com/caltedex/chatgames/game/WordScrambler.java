/*
 * Produces a reordering of a word's characters that differs from the word ignoring case. It tries
 * up to twenty random shuffles, then a one-character rotation, and throws if neither differs.
 */
package com.caltedex.chatgames.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class WordScrambler {
    private WordScrambler() {}

    public static String scramble(String word, Random random) {
        List<Character> characters = new ArrayList<>();
        for (char character : word.toCharArray()) characters.add(character);
        // The comparison ignores case, so shuffling "Aa" into "aA" still counts as unchanged and
        // the loop tries again.
        for (int attempt = 0; attempt < 20; attempt++) {
            Collections.shuffle(characters, random);
            String candidate = join(characters);
            if (!candidate.equalsIgnoreCase(word)) return candidate;
        }
        // The rotation moves the first character to the end, turning "ab" into "ba". Single
        // characters and words like "aaa" can never differ, so they reach the throw.
        if (word.length() > 1) {
            String rotated = word.substring(1) + word.charAt(0);
            if (!rotated.equalsIgnoreCase(word)) return rotated;
        }
        throw new IllegalArgumentException("Word cannot produce a different scramble: " + word);
    }

    private static String join(List<Character> characters) {
        StringBuilder result = new StringBuilder(characters.size());
        for (Character character : characters) result.append(character.charValue());
        return result.toString();
    }
}
