// Stand-in for Brigadier's ArgumentType: reads one argument of a command.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Parses the argument's text. */
    T parse(String text) throws CommandSyntaxException;

    /** Returns where the argument's text ends: at the next space, unless the type reads further. */
    default int end(String input, int start) {
        int space = input.indexOf(' ', start);
        return space < 0 ? input.length() : space;
    }
}
