// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses, runs and completes
// commands by the library's rules (see shared/host-standin.md).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /**
     * Brigadier builds the node and returns that built node; this stub adds the builder and
     * returns it unchanged.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        root.then(command);
        return command;
    }

    /** Parses and runs a command without its leading '/'; returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(new Parse<>(root, null, 0, -1, Map.of(), null), input, source);
        if (parse.error() != null) throw new CommandSyntaxException(parse.error());
        if (parse.end() < input.length() || parse.node().getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return parse.node().getCommand().run(new CommandContext<>(source, parse.arguments()));
    }

    /** Returns each completion of a partial command as the whole line it would give. */
    public List<String> complete(String input, S source) {
        Parse<S> parse = parse(new Parse<>(root, null, 0, -1, Map.of(), null), input, source);
        // A last argument that reaches the end is unfinished, so it is completed from its parent.
        boolean finished = parse.end() >= input.length();
        ArgumentBuilder<S, ?> node = finished ? parse.parent() : parse.node();
        int start = finished ? parse.start() : parse.end() + 1;
        List<String> lines = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (!child.getRequirement().test(source)) continue;
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                if (literal.getLiteral().startsWith(input.substring(start).toLowerCase(Locale.ROOT))) {
                    lines.add(input.substring(0, start) + literal.getLiteral());
                }
            } else {
                SuggestionProvider<S> provider = ((RequiredArgumentBuilder<S, ?>) child).getSuggestionsProvider();
                if (provider == null) continue;
                try {
                    lines.addAll(provider.getSuggestions(new CommandContext<>(source, parse.arguments()),
                            new SuggestionsBuilder(input, start)).join().lines());
                } catch (CommandSyntaxException ignored) {
                    // An argument that cannot suggest offers nothing.
                }
            }
        }
        return lines;
    }

    /**
     * Follows the children of the node reached: a matching literal alone, else every argument
     * that parses; the whole input beats less of it, no error beats an error, then the first wins.
     */
    private Parse<S> parse(Parse<S> at, String input, S source) {
        if (at.end() >= input.length()) return at;
        int start = at.end() + 1;
        Parse<S> best = null;
        for (ArgumentBuilder<S, ?> child : at.node().getChildren()) {
            if (!child.getRequirement().test(source)) continue;
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                int end = start + literal.getLiteral().length();
                if (input.startsWith(literal.getLiteral(), start) && (end == input.length() || input.charAt(end) == ' ')) {
                    return parse(new Parse<>(child, at.node(), start, end, at.arguments(), null), input, source);
                }
            } else {
                RequiredArgumentBuilder<S, ?> argument = (RequiredArgumentBuilder<S, ?>) child;
                int end = argument.getType().end(input, start);
                Parse<S> candidate;
                try {
                    Map<String, Object> arguments = new HashMap<>(at.arguments());
                    arguments.put(argument.getName(), argument.getType().parse(input.substring(start, end)));
                    candidate = parse(new Parse<>(child, at.node(), start, end, arguments, null), input, source);
                } catch (CommandSyntaxException exception) {
                    candidate = new Parse<>(child, at.node(), start, end, at.arguments(), exception.getMessage());
                }
                if (best == null || candidate.beats(best, input.length())) best = candidate;
            }
        }
        return best == null ? at : best;
    }

    /** How far a parse got: the node reached, its parent, its text's range, arguments and error. */
    private record Parse<S>(ArgumentBuilder<S, ?> node, ArgumentBuilder<S, ?> parent, int start, int end,
                            Map<String, Object> arguments, String error) {
        boolean beats(Parse<S> other, int length) {
            boolean whole = end >= length;
            if (whole != other.end() >= length) return whole;
            return error == null && other.error() != null;
        }
    }
}
