package com.caltedex.chatgames.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;

/**
 * Turns configured message templates into chat components.
 */
public final class MessageUtil {
    /**
     * Only lower-case code letters match, so "&A" or a lone "&" stays as text.
     */
    private static final Pattern COLOUR_CODE = Pattern.compile("&([0-9a-fk-or])");
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\w+)}");

    private MessageUtil() {}

    /**
     * Values come in pairs, placeholder name then value, and each {name} is replaced by its value.
     * The & codes become the host's section-sign codes in the template only, so a value such as a
     * player's answer is never read as a code.
     */
    public static Component format(String template, String... values) {
        Map<String, String> placeholders = new HashMap<>();
        // An odd last value has no partner and is dropped; a repeated name keeps its later value.
        for (int index = 0; index + 1 < values.length; index += 2) placeholders.put(values[index], values[index + 1]);
        String coloured = COLOUR_CODE.matcher(template).replaceAll("\u00a7$1");
        // An unknown {name} is left as written; quoteReplacement keeps a $ or backslash in a value
        // literal.
        return Component.m_237113_(PLACEHOLDER.matcher(coloured).replaceAll(match ->
                Matcher.quoteReplacement(placeholders.getOrDefault(match.group(1), match.group()))));
    }
}
