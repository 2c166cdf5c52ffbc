/*
 * Builds the /chatgames Brigadier tree and turns each command into a call on the shared
 * GameManager. Every start, stop, status and reload node is gated by a PermissionChecker node.
 * Most executions pass the manager's Result to respond, which turns it into feedback and a 1 or 0
 * return. Number games and hotbar bingo read the executing player's inventory to build prizes or
 * objectives. List bingo parses a comma-separated objective string through parseObjectives, whose
 * IllegalArgumentException messages are shown to the sender. Suggestions come from the manager's
 * trivia, word and reward IDs and from the item registry.
 */
package com.caltedex.chatgames.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.caltedex.chatgames.game.GameManager;
import com.caltedex.chatgames.game.ItemObjective;
import com.caltedex.chatgames.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class ChatGamesCommand {
    private ChatGamesCommand() {}

    /**
     * Registers one root literal. Each start subcommand carries its own requires gate, so a source
     * sees only the games it may start. Trivia and scramble take an optional ID argument, and
     * leaving it out passes null to the manager.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, GameManager games) {
        dispatcher.register(Commands.m_82127_("chatgames")
                .then(Commands.m_82127_("start")
                        .then(Commands.m_82127_("trivia")
                                .requires(source -> PermissionChecker.has(source, "runeveilchatgames.command.trivia.start"))
                                .executes(context -> respond(context.getSource(),
                                        games.startTrivia(context.getSource().m_81377_(), null)))
                                .then(Commands.m_82129_("questionId", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(games.triviaIds(), builder))
                                        .executes(context -> respond(context.getSource(), games.startTrivia(
                                                context.getSource().m_81377_(),
                                                StringArgumentType.getString(context, "questionId"))))))
                        .then(Commands.m_82127_("math")
                                .requires(source -> PermissionChecker.has(source, "runeveilchatgames.command.math.start"))
                                .executes(context -> respond(context.getSource(),
                                        games.startMath(context.getSource().m_81377_()))))
                        .then(Commands.m_82127_("reaction")
                                .requires(source -> PermissionChecker.has(source, "runeveilchatgames.command.reaction.start"))
                                .executes(context -> respond(context.getSource(),
                                        games.startReaction(context.getSource().m_81377_()))))
                        .then(Commands.m_82127_("scramble")
                                .requires(source -> PermissionChecker.has(source, "runeveilchatgames.command.scramble.start"))
                                .executes(context -> respond(context.getSource(), games.startScramble(
                                        context.getSource().m_81377_(), null)))
                                .then(Commands.m_82129_("wordId", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(games.wordIds(), builder))
                                        .executes(context -> respond(context.getSource(), games.startScramble(
                                                context.getSource().m_81377_(),
                                                StringArgumentType.getString(context, "wordId"))))))
                        .then(numbers(games))
                        .then(bingo(games)))
                .then(Commands.m_82127_("stop")
                        .requires(source -> PermissionChecker.has(source, "runeveilchatgames.command.stop"))
                        .executes(context -> respond(context.getSource(),
                                games.stop(context.getSource().m_81377_()))))
                .then(Commands.m_82127_("status")
                        .requires(source -> PermissionChecker.has(source, "runeveilchatgames.command.status"))
                        .executes(context -> {
                            // Status does not go through respond: the manager's status text is
                            // always sent as success feedback, and the command returns 1 whatever
                            // the game state.
                            context.getSource().m_288197_(() -> Component.m_237113_(games.status()), false);
                            return 1;
                        }))
                .then(Commands.m_82127_("reload")
                        .requires(source -> PermissionChecker.has(source, "runeveilchatgames.command.reload"))
                        .executes(context -> respond(context.getSource(), games.reload()))));
    }

    /**
     * Accepts min and max, then an optional duration of at least 1 second, then an optional held
     * or hotbar literal. The bare form and held both pass hotbar=false, so held only spells out
     * the default. Without a duration the manager's default is used.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> numbers(GameManager games) {
        return Commands.m_82127_("numbers")
                .requires(source -> PermissionChecker.has(source, "runeveilchatgames.command.numbers.start"))
                .then(Commands.m_82129_("min", IntegerArgumentType.integer())
                        .then(Commands.m_82129_("max", IntegerArgumentType.integer())
                                .executes(context -> startNumbers(
                                        context, games, games.defaultNumberDurationSeconds(), false))
                                .then(Commands.m_82127_("held").executes(context -> startNumbers(
                                        context, games, games.defaultNumberDurationSeconds(), false)))
                                .then(Commands.m_82127_("hotbar").executes(context -> startNumbers(
                                        context, games, games.defaultNumberDurationSeconds(), true)))
                                .then(Commands.m_82129_("durationSeconds", IntegerArgumentType.integer(1))
                                        .executes(context -> startNumbers(context, games,
                                                IntegerArgumentType.getInteger(context, "durationSeconds"), false))
                                        .then(Commands.m_82127_("held").executes(context -> startNumbers(context, games,
                                                IntegerArgumentType.getInteger(context, "durationSeconds"), false)))
                                        .then(Commands.m_82127_("hotbar").executes(context -> startNumbers(context, games,
                                                IntegerArgumentType.getInteger(context, "durationSeconds"), true))))));
    }

    /**
     * Builds the prize from the executing player's stacks, then checks the range, draws the target
     * and hands everything to the manager. A source without a player gets an error and 0, because
     * the prize is taken from a player.
     */
    private static int startNumbers(CommandContext<CommandSourceStack> context, GameManager games,
                                    int durationSeconds, boolean hotbar) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player;
        // The player lookup throws for a source without a player, and the catch turns that into an
        // error message instead of a failed command.
        try {
            player = source.m_81375_();
        } catch (Exception exception) {
            source.m_81352_(Component.m_237113_("Inventory-backed number games must be started by an in-game player."));
            return 0;
        }

        // The prize can stay empty when no stack qualifies; this method passes it on unchanged and
        // leaves that case to the manager.
        List<ItemStack> prize = new ArrayList<>();
        // Hotbar mode scans inventory slots 0 through 8 and keeps each stack the m_41619_ check
        // does not reject, so the prize holds at most nine entries. Held mode adds at most the
        // single stack from m_21205_.
        if (hotbar) {
            for (int slot = 0; slot < 9; slot++) {
                ItemStack stack = player.m_150109_().m_8020_(slot);
                if (!stack.m_41619_()) {
                    prize.add(stack.m_41777_());
                }
            }
        } else if (!player.m_21205_().m_41619_()) {
            prize.add(player.m_21205_().m_41777_());
        }

        int minimum = IntegerArgumentType.getInteger(context, "min");
        int maximum = IntegerArgumentType.getInteger(context, "max");
        // Equal bounds are accepted and fix the target: min 5 and max 5 always yield 5.
        if (minimum > maximum) {
            return respond(source, GameManager.Result.failure("Minimum cannot be greater than maximum."));
        }
        // The upper bound is widened to long before adding 1, so max = Integer.MAX_VALUE does not
        // overflow. nextLong's upper bound is exclusive, so min 1 and max 10 draw from 1..10
        // inclusive. The cast back to int is exact because the result lies within the int bounds.
        int target = (int) ThreadLocalRandom.current().nextLong(minimum, (long) maximum + 1L);
        return respond(source, games.startNumbers(source.m_81377_(), minimum, maximum, target, durationSeconds, prize));
    }

    /**
     * The hotbar form takes an optional duration and then an optional reward profile; without a
     * profile, defaultBingoReward chooses one. The list form takes either duration, profile and
     * objectives together, or only objectives with the default duration and reward.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> bingo(GameManager games) {
        return Commands.m_82127_("bingo")
                .requires(source -> PermissionChecker.has(source, "runeveilchatgames.command.bingo.start"))
                .then(Commands.m_82127_("hotbar")
                        .executes(context -> startBingoHotbar(
                                context.getSource(), games, games.defaultBingoDurationSeconds(),
                                defaultBingoReward(games)))
                        .then(Commands.m_82129_("durationSeconds", IntegerArgumentType.integer(1))
                                .executes(context -> startBingoHotbar(
                                        context.getSource(), games,
                                        IntegerArgumentType.getInteger(context, "durationSeconds"),
                                        defaultBingoReward(games)))
                                .then(Commands.m_82129_("rewardProfile", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(games.bingoRewardIds(), builder))
                                        .executes(context -> startBingoHotbar(
                                                context.getSource(), games,
                                                IntegerArgumentType.getInteger(context, "durationSeconds"),
                                                StringArgumentType.getString(context, "rewardProfile"))))))
                .then(Commands.m_82127_("list")
                        // The duration branch comes first: the greedy objectives string parses any
                        // input, and when both branches take the whole input the first one wins.
                        .then(Commands.m_82129_("durationSeconds", IntegerArgumentType.integer(1))
                                .then(Commands.m_82129_("rewardProfile", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(games.bingoRewardIds(), builder))
                                        .then(Commands.m_82129_("objectives", StringArgumentType.greedyString())
                                                .suggests(ChatGamesCommand::suggestObjectives)
                                                .executes(context -> startBingoList(
                                                        context.getSource(), games,
                                                        IntegerArgumentType.getInteger(context, "durationSeconds"),
                                                        StringArgumentType.getString(context, "rewardProfile"),
                                                        StringArgumentType.getString(context, "objectives"))))))
                        .then(Commands.m_82129_("objectives", StringArgumentType.greedyString())
                                .suggests(ChatGamesCommand::suggestObjectives)
                                .executes(context -> startBingoList(
                                        context.getSource(), games, games.defaultBingoDurationSeconds(),
                                        defaultBingoReward(games),
                                        StringArgumentType.getString(context, "objectives")))));
    }

    /**
     * Prefers a profile named event and otherwise takes the first ID in natural string order, so
     * ids [beta, alpha] give alpha. With no profiles it falls back to an empty string, which
     * reaches the manager unchanged.
     */
    private static String defaultBingoReward(GameManager games) {
        List<String> ids = games.bingoRewardIds();
        if (ids.contains("event")) return "event";
        return ids.stream().sorted().findFirst().orElse("");
    }

    /**
     * Each hotbar stack that passes the m_41619_ check becomes an objective requiring its current
     * stack count. The list then goes through ItemObjective.mergeMatching, the same final step
     * parseObjectives takes.
     */
    private static int startBingoHotbar(CommandSourceStack source, GameManager games, int duration, String rewardProfile) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception exception) {
            source.m_81352_(Component.m_237113_("Hotbar bingo must be started by an in-game player."));
            return 0;
        }
        List<ItemObjective> objectives = new ArrayList<>();
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (!stack.m_41619_()) objectives.add(new ItemObjective(stack, stack.m_41613_()));
        }
        return respond(source, games.startBingo(
                source.m_81377_(), duration, rewardProfile, ItemObjective.mergeMatching(objectives)));
    }

    private static int startBingoList(CommandSourceStack source, GameManager games, int duration,
                                      String rewardProfile, String configured) {
        // Parse errors arrive as IllegalArgumentException, and their message becomes the command
        // error as is. An IllegalArgumentException thrown from startBingo is reported the same
        // way.
        try {
            return respond(source, games.startBingo(
                    source.m_81377_(), duration, rewardProfile, parseObjectives(configured)));
        } catch (IllegalArgumentException exception) {
            source.m_81352_(Component.m_237113_(exception.getMessage()));
            return 0;
        }
    }

    /**
     * Each comma-separated entry is namespace:item with an optional *count. For example,
     * "minecraft:stone*3, minecraft:dirt" gives stone with count 3 and dirt with count 1. The
     * first bad entry throws and stops parsing.
     */
    public static List<ItemObjective> parseObjectives(String configured) {
        List<ItemObjective> objectives = new ArrayList<>();
        // String.split drops trailing empty strings, so a bare trailing comma ("a,") passes. An
        // empty entry anywhere else, such as "a,,b", ",a" or "a, ", is rejected just below, and so
        // is an entirely empty input.
        for (String rawEntry : configured.split(",")) {
            String entry = rawEntry.trim();
            if (entry.isEmpty()) {
                throw new IllegalArgumentException("Bingo objectives cannot contain an empty entry.");
            }
            // The -1 limit keeps trailing empty parts, so "stone*" yields two parts and fails the
            // count parse instead of quietly meaning 1. Two or more asterisks are rejected.
            String[] parts = entry.split("\\*", -1);
            if (parts.length > 2) {
                throw new IllegalArgumentException("Invalid objective '" + entry + "'. Use namespace:item*count.");
            }
            // A null result from m_135820_ is treated as an unparsable ID and reported with the
            // untrimmed text.
            ResourceLocation id = ResourceLocation.m_135820_(parts[0].trim());
            if (id == null) {
                throw new IllegalArgumentException("Invalid item ID: " + parts[0]);
            }
            Item item = ForgeRegistries.ITEMS.getValue(id);
            // The lookup result is rejected if it is null or Items.f_41852_, and the ID is
            // rejected if the registry does not contain it; any of these counts as an unknown
            // item.
            if (item == null || item == Items.f_41852_ || !ForgeRegistries.ITEMS.containsKey(id)) {
                throw new IllegalArgumentException("Unknown item ID: " + id);
            }
            // An entry without *count asks for one item.
            int count = 1;
            if (parts.length == 2) {
                try {
                    count = Integer.parseInt(parts[1].trim());
                } catch (NumberFormatException exception) {
                    throw new IllegalArgumentException("Invalid count in objective '" + entry + "'.");
                }
            }
            // The accepted range is 1 to 2304 inclusive, so zero, negative and larger counts fail
            // here, after the count has parsed.
            if (count < 1 || count > 2304) {
                throw new IllegalArgumentException("Objective counts must be between 1 and 2304: " + entry);
            }
            // The count is held on the objective, not on the stack; the stack only identifies the
            // item.
            objectives.add(new ItemObjective(new ItemStack(item), count));
        }
        return ItemObjective.mergeMatching(objectives);
    }

    /**
     * Completes only the last entry of the greedy string. Everything up to the final comma is kept
     * as a prefix and repeated in every suggestion. The trimmed text after the comma is matched
     * against each registry key. For example, "minecraft:stone*2,minecraft:di" offers
     * "minecraft:stone*2,minecraft:dirt" among others.
     */
    private static CompletableFuture<Suggestions> suggestObjectives(
            CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining();
        int comma = remaining.lastIndexOf(',');
        String prefix = comma >= 0 ? remaining.substring(0, comma + 1) : "";
        String partial = (comma >= 0 ? remaining.substring(comma + 1) : remaining).trim();
        // Once the current entry has an asterisk, the user is typing a count, so no item IDs are
        // offered.
        if (partial.contains("*")) return builder.buildFuture();
        for (ResourceLocation id : ForgeRegistries.ITEMS.getKeys()) {
            // Matching uses the full namespace:path form, so "dirt" alone matches only IDs that
            // start with that text, not "minecraft:dirt".
            if (id.toString().startsWith(partial)) {
                builder.suggest(prefix + id);
            }
        }
        return builder.buildFuture();
    }

    /**
     * Success sends the message as feedback and returns 1; failure sends it as an error and
     * returns 0, which becomes the command's result value.
     */
    private static int respond(CommandSourceStack source, GameManager.Result result) {
        if (result.success()) {
            source.m_288197_(() -> Component.m_237113_(result.message()), false);
            return 1;
        }
        source.m_81352_(Component.m_237113_(result.message()));
        return 0;
    }
}
