package com.caltedex.chatgames.util;

import java.util.Locale;

/**
 * Brings chat text and configured answers to one form for comparison.
 */
public final class TextNormalizer {
    private TextNormalizer() {}

    /**
     * Trims, collapses runs of whitespace to one space and lower-cases; "  Paris " becomes "paris"
     * and " -12 " stays a parsable "-12".
     */
    public static String normalize(String text) {
        // Locale.ROOT keeps lower-casing the same under any server locale, such as Turkish with
        // its dotless i.
        return text.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }
}
