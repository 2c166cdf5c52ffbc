/*
 * Holds one complete set of chat-game settings as nested records, one group per configuration file
 * that ConfigManager parses. ConfigManager builds and validates the whole tree and then swaps it
 * in as a unit, so readers see every game's settings from the same load. The records store the
 * lists they are given without copying them.
 */
package com.caltedex.chatgames.config;

import java.util.List;
import java.util.Map;

public record ConfigSnapshot(
        Rotation rotation,
        Trivia trivia,
        QuickMath quickMath,
        Reaction reaction,
        WordScramble wordScramble,
        ManualGames manualGames) {

    /**
     * Fallback reward commands used by trivia, quick math, reaction and word scramble when their
     * reward_commands key is absent; each command carries a {player} token.
     */
    public static final List<String> DEFAULT_REWARDS =
            List.of("/crate givekey vote {player} 1", "/eco give {player} 150");

    public record Rotation(boolean enabled, int initialDelaySeconds, int intervalSeconds,
            int minimumOnlinePlayers, List<String> games, String prefix) {}

    public record Trivia(boolean enabled, int durationSeconds, List<String> rewardCommands,
            String questionMessage, String winnerMessage, String timeoutMessage,
            List<TriviaQuestion> questions) {}

    /**
     * After validation, id is non-blank and unique ignoring case, answers is non-empty, and
     * rewardMode is default, override or none in any letter case. rewardCommands is empty unless
     * the question lists its own.
     */
    public record TriviaQuestion(String id, boolean enabled, String prompt,
            List<String> answers, String rewardMode, List<String> rewardCommands) {}

    /**
     * After validation, operations holds only add, subtract or multiply, and each min is no
     * greater than its max.
     */
    public record QuickMath(boolean enabled, int durationSeconds, List<String> rewardCommands,
            List<String> operations, int additionMin, int additionMax,
            int subtractionMin, int subtractionMax, int multiplicationMin, int multiplicationMax,
            String questionMessage, String winnerMessage, String timeoutMessage) {}

    public record Reaction(boolean enabled, int minimumDelaySeconds, int maximumDelaySeconds,
            int responseSeconds, String keyword, boolean disqualifyEarly, List<String> rewardCommands,
            String readyMessage, String goMessage, String earlyMessage,
            String winnerMessage, String timeoutMessage) {}

    public record WordScramble(boolean enabled, int durationSeconds, List<String> rewardCommands,
            String questionMessage, String winnerMessage, String timeoutMessage,
            List<ScrambleWord> words) {}

    /**
     * After validation, word has at least two characters after trimming and more than one distinct
     * character after lowercasing; aliases default to empty.
     */
    public record ScrambleWord(String id, boolean enabled, String word, List<String> aliases,
            String rewardMode, List<String> rewardCommands) {}

    /**
     * bingoRewards maps lowercased profile ids to their command lists and, after validation, holds
     * at least one entry with a non-empty command list.
     */
    public record ManualGames(NumberSettings numbers, BingoSettings bingo,
            Map<String, List<String>> bingoRewards) {}

    public record NumberSettings(int minimumDurationSeconds, int maximumDurationSeconds,
            int guessCooldownSeconds, String startMessage, String acceptedMessage,
            String cooldownMessage, String winnerMessage, String timeoutMessage) {}

    public record BingoSettings(int minimumDurationSeconds, int maximumDurationSeconds,
            int maximumObjectives, int scanIntervalTicks, String startMessage,
            String winnerMessage, String timeoutMessage) {}
}
