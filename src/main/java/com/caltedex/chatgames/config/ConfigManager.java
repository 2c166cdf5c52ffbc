/*
 * Loads the chat-game settings from TOML files in a config directory into one ConfigSnapshot, and
 * publishes it only after every file parses and passes validation. load first copies any missing
 * file from bundled defaults. It then opens six of the files and turns each into a settings record
 * through read methods, which fall back to defaults for keys that are absent or of the wrong type.
 * Finally it checks ranges, names and ids. Any failure surfaces as an IOException and leaves the
 * previous snapshot in place, and get returns whatever load last published.
 */
package com.caltedex.chatgames.config;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.fml.loading.FMLPaths;

public final class ConfigManager {
    /**
     * Each listed file gets a bundled default copied in on load; permissions.toml is copied but
     * load parses only the other six.
     */
    private static final List<String> FILES = List.of(
            "rotation.toml",
            "trivia.toml",
            "quick-math.toml",
            "reaction-test.toml",
            "word-scramble.toml",
            "manual-games.toml",
            "permissions.toml");
    private final Path directory;
    /**
     * Null until the first load succeeds. It is only ever reassigned whole, so a caller holding an
     * earlier snapshot keeps a consistent view.
     */
    private ConfigSnapshot current;

    public ConfigManager() {
        this(FMLPaths.CONFIGDIR.get().resolve("runeveilchatgames"));
    }

    /**
     * Accepts any directory, so code in this package can load from a location other than the
     * game's config folder.
     */
    ConfigManager(Path directory) {
        this.directory = directory;
    }

    /**
     * Returns the snapshot last published by load, or null if no load has completed yet.
     */
    public ConfigSnapshot get() {
        return current;
    }

    public Path directory() {
        return directory;
    }

    /**
     * Synchronized so two reloads cannot interleave their copying and parsing; a failed reload
     * throws and keeps the previous snapshot.
     */
    public synchronized void load() throws IOException {
        Files.createDirectories(directory);
        for (String file : FILES) {
            // Existing files are never overwritten, so user edits survive; only missing files are
            // restored from the bundled resources.
            copyDefault(file);
        }
        // Parse and validate the complete set before publishing. A broken edit
        // must not partially replace the active game configuration.
        ConfigSnapshot candidate;
        // Try-with-resources closes every file already opened even when a later open or read
        // throws, so a bad file leaves no handle open.
        try (CommentedFileConfig rotation = open("rotation.toml");
                CommentedFileConfig trivia = open("trivia.toml");
                CommentedFileConfig math = open("quick-math.toml");
                CommentedFileConfig reaction = open("reaction-test.toml");
                CommentedFileConfig scramble = open("word-scramble.toml");
                CommentedFileConfig manual = open("manual-games.toml")) {
            candidate = new ConfigSnapshot(
                    readRotation(rotation), readTrivia(trivia), readMath(math),
                    readReaction(reaction), readScramble(scramble), readManual(manual));
        } catch (RuntimeException e) {
            // Parse and read errors arrive as runtime exceptions. Wrapping them keeps load's
            // single IOException contract, and the message carries the file-name prefix that open
            // adds.
            throw new IOException("Invalid CalteDex Chat Games configuration: " + e.getMessage(), e);
        }
        // Runs after all files are closed; its IOException also skips the assignment below, so an
        // invalid set is never published.
        validate(candidate);
        current = candidate;
    }

    /**
     * Copies one default from /defaults on the classpath unless the destination already exists; a
     * missing bundled resource fails load with the file name in the message.
     */
    private void copyDefault(String file) throws IOException {
        Path destination = directory.resolve(file);
        if (Files.exists(destination)) return;
        try (InputStream input = ConfigManager.class.getResourceAsStream("/defaults/" + file)) {
            if (input == null) throw new IOException("Bundled default is missing: " + file);
            Files.copy(input, destination);
        }
    }

    /**
     * Builds a synchronous file config and reads it at once. On a parse failure the config is
     * closed here, because the caller's try-with-resources never receives it. The error is then
     * rethrown with the file name as a prefix, e.g. "trivia.toml: ...".
     */
    private CommentedFileConfig open(String name) {
        CommentedFileConfig config = CommentedFileConfig.builder(directory.resolve(name))
                .sync()
                .build();
        try {
            config.load();
            return config;
        } catch (RuntimeException e) {
            config.close();
            throw new IllegalArgumentException(name + ": " + e.getMessage(), e);
        }
    }

    /**
     * Each key falls back to its literal default when absent or of the wrong type, so a
     * rotation.toml without interval_seconds still yields 900.
     */
    private static ConfigSnapshot.Rotation readRotation(Config c) {
        return new ConfigSnapshot.Rotation(
                bool(c, "enabled", true),
                integer(c, "initial_delay_seconds", 1050),
                integer(c, "interval_seconds", 900),
                integer(c, "minimum_online_players", 1),
                strings(c, "games", List.of("trivia", "quick_math", "reaction", "word_scramble")),
                string(c, "prefix", "&8[&5Chat Games&8] &r"));
    }

    /**
     * Each entry of the questions table array becomes a TriviaQuestion. A missing id, prompt or
     * answers defaults to an empty value, which validate then rejects. Per-question
     * reward_commands default to an empty list, not DEFAULT_REWARDS.
     */
    private static ConfigSnapshot.Trivia readTrivia(Config c) {
        List<ConfigSnapshot.TriviaQuestion> questions = new ArrayList<>();
        for (Config q : tables(c, "questions")) {
            questions.add(new ConfigSnapshot.TriviaQuestion(
                    string(q, "id", ""), bool(q, "enabled", true), string(q, "prompt", ""),
                    strings(q, "answers", List.of()), string(q, "reward_mode", "default"),
                    strings(q, "reward_commands", List.of())));
        }
        // Dotted keys such as messages.question reach into the nested messages table.
        return new ConfigSnapshot.Trivia(
                bool(c, "enabled", true),
                integer(c, "duration_seconds", 120),
                strings(c, "reward_commands", ConfigSnapshot.DEFAULT_REWARDS),
                string(c, "messages.question", "&dTrivia: &f{question}"),
                string(c, "messages.winner", "&a{player} answered correctly: &f{answer}"),
                string(c, "messages.timeout", "&cTime is up. The answer was &f{answer}&c."),
                questions);
    }

    /**
     * Each range bound is read on its own; the rule that min must not exceed max is enforced later
     * in validate, not here.
     */
    private static ConfigSnapshot.QuickMath readMath(Config c) {
        return new ConfigSnapshot.QuickMath(
                bool(c, "enabled", true),
                integer(c, "duration_seconds", 60),
                strings(c, "reward_commands", ConfigSnapshot.DEFAULT_REWARDS),
                strings(c, "operations", List.of("add", "subtract", "multiply")),
                integer(c, "ranges.addition_min", 0),
                integer(c, "ranges.addition_max", 100),
                integer(c, "ranges.subtraction_min", 0),
                integer(c, "ranges.subtraction_max", 100),
                integer(c, "ranges.multiplication_min", 2),
                integer(c, "ranges.multiplication_max", 12),
                string(c, "messages.question", "&bQuick Math: &f{question}"),
                string(c, "messages.winner", "&a{player} solved it: &f{answer}"),
                string(c, "messages.timeout", "&cTime is up. The answer was &f{answer}&c."));
    }

    private static ConfigSnapshot.Reaction readReaction(Config c) {
        return new ConfigSnapshot.Reaction(
                bool(c, "enabled", true),
                integer(c, "minimum_delay_seconds", 5),
                integer(c, "maximum_delay_seconds", 20),
                integer(c, "response_seconds", 10),
                string(c, "keyword", "go"),
                bool(c, "disqualify_early", true),
                strings(c, "reward_commands", ConfigSnapshot.DEFAULT_REWARDS),
                string(c, "messages.ready", "&eReaction test! Wait for &aGO&e, then type &f{keyword}&e."),
                string(c, "messages.go", "&a&lGO! &fType &e{keyword}&f now!"),
                string(c, "messages.early", "&c{player} went early and is disqualified from this round."),
                string(c, "messages.winner", "&a{player} had the fastest reaction!"),
                string(c, "messages.timeout", "&cNobody reacted in time."));
    }

    /**
     * Mirrors readTrivia: aliases and per-word reward commands default to empty, and blank ids or
     * words are left for validate to reject.
     */
    private static ConfigSnapshot.WordScramble readScramble(Config c) {
        List<ConfigSnapshot.ScrambleWord> words = new ArrayList<>();
        for (Config word : tables(c, "words")) {
            words.add(new ConfigSnapshot.ScrambleWord(
                    string(word, "id", ""), bool(word, "enabled", true), string(word, "word", ""),
                    strings(word, "aliases", List.of()), string(word, "reward_mode", "default"),
                    strings(word, "reward_commands", List.of())));
        }
        return new ConfigSnapshot.WordScramble(
                bool(c, "enabled", true),
                integer(c, "duration_seconds", 60),
                strings(c, "reward_commands", ConfigSnapshot.DEFAULT_REWARDS),
                string(c, "messages.question", "&6Unscramble: &f{scrambled}"),
                string(c, "messages.winner", "&a{player} unscrambled &f{answer}&a!"),
                string(c, "messages.timeout", "&cTime is up. The word was &f{answer}&c."),
                words);
    }

    /**
     * Builds the number-guessing and inventory-bingo settings from their subtables, then collects
     * the reward profiles.
     */
    private static ConfigSnapshot.ManualGames readManual(Config c) {
        var numbers = new ConfigSnapshot.NumberSettings(
                integer(c, "numbers.minimum_duration_seconds", 10),
                integer(c, "numbers.maximum_duration_seconds", 3600),
                integer(c, "numbers.guess_cooldown_seconds", 3),
                string(c, "numbers.messages.start", "&ePick a number from &f{min}&e to &f{max}&e! You have &f{seconds}&e seconds."),
                string(c, "numbers.messages.accepted", "&7Your guess of &f{guess}&7 was accepted."),
                string(c, "numbers.messages.cooldown", "&cWait {seconds} seconds before guessing again."),
                string(c, "numbers.messages.winner", "&a{player} wins! Target: &f{target}&a, guess: &f{guess}&a."),
                string(c, "numbers.messages.timeout", "&cNobody submitted a valid guess. The target was &f{target}&c."));

        var bingo = new ConfigSnapshot.BingoSettings(
                integer(c, "inventory_bingo.minimum_duration_seconds", 10),
                integer(c, "inventory_bingo.maximum_duration_seconds", 7200),
                integer(c, "inventory_bingo.maximum_objectives", 9),
                integer(c, "inventory_bingo.scan_interval_ticks", 20),
                string(c, "inventory_bingo.messages.start", "&dInventory Bingo! Collect every objective in &f{seconds}&d seconds: &f{objectives}"),
                string(c, "inventory_bingo.messages.winner", "&a{player} completed Inventory Bingo!"),
                string(c, "inventory_bingo.messages.timeout", "&cInventory Bingo ended without a winner."));

        Map<String, List<String>> rewards = new LinkedHashMap<>();
        for (Config profile : tables(c, "reward_profiles")) {
            // Profile ids are lowercased, so "VIP" and "vip" share one key, and the later profile
            // replaces the earlier one before validation can see a duplicate.
            rewards.put(string(profile, "id", "").toLowerCase(Locale.ROOT),
                    strings(profile, "commands", List.of()));
        }
        // Map.copyOf yields an unmodifiable map whose iteration order is unspecified, so the
        // snapshot does not keep the file order of the profiles.
        return new ConfigSnapshot.ManualGames(numbers, bingo, Map.copyOf(rewards));
    }

    /**
     * Checks the range, name and id rules file by file and stops at the first failure, whose
     * message names the file and key. Disabled games are still checked. Only the
     * at-least-one-enabled rules for trivia and word scramble depend on the game being enabled.
     */
    private static void validate(ConfigSnapshot c) throws IOException {
        require(c.rotation().initialDelaySeconds() >= 0, "rotation.toml: initial_delay_seconds cannot be negative");
        require(c.rotation().intervalSeconds() >= 10, "rotation.toml: interval_seconds must be at least 10");
        require(c.rotation().minimumOnlinePlayers() >= 0, "rotation.toml: minimum_online_players cannot be negative");
        List<String> validGames = List.of("trivia", "quick_math", "reaction", "word_scramble");
        // strings keeps an empty games array empty rather than substituting the default, so such
        // an array reaches this check. Game names must match exactly, case included.
        require(!c.rotation().games().isEmpty(), "rotation.toml: games cannot be empty");
        for (String game : c.rotation().games()) {
            require(validGames.contains(game), "rotation.toml: unknown game " + game);
        }

        require(c.trivia().durationSeconds() > 0, "trivia.toml: duration_seconds must be positive");
        // With trivia enabled, a question list that is absent or has every question disabled fails
        // here.
        require(!c.trivia().enabled() || c.trivia().questions().stream().anyMatch(ConfigSnapshot.TriviaQuestion::enabled),
                "trivia.toml: at least one question must be enabled when trivia is enabled");
        Set<String> questionIds = new HashSet<>();
        for (var q : c.trivia().questions()) {
            require(!q.id().isBlank() && !q.prompt().isBlank() && !q.answers().isEmpty(),
                    "trivia.toml: each question needs id, prompt, and answers");
            // Ids are compared lowercased, so "Q1" and "q1" count as duplicates.
            require(questionIds.add(q.id().toLowerCase(Locale.ROOT)), "trivia.toml: duplicate question id " + q.id());
            validateRewardMode(q.rewardMode(), "trivia.toml question " + q.id());
        }

        require(c.quickMath().durationSeconds() > 0, "quick-math.toml: duration_seconds must be positive");
        require(!c.quickMath().operations().isEmpty(), "quick-math.toml: operations cannot be empty");
        for (String op : c.quickMath().operations()) {
            require(List.of("add", "subtract", "multiply").contains(op), "quick-math.toml: unknown operation " + op);
        }
        require(c.quickMath().additionMin() <= c.quickMath().additionMax(), "quick-math.toml: invalid addition range");
        require(c.quickMath().subtractionMin() <= c.quickMath().subtractionMax(), "quick-math.toml: invalid subtraction range");
        require(c.quickMath().multiplicationMin() <= c.quickMath().multiplicationMax(), "quick-math.toml: invalid multiplication range");

        require(c.reaction().minimumDelaySeconds() >= 0
                        && c.reaction().minimumDelaySeconds() <= c.reaction().maximumDelaySeconds(),
                "reaction-test.toml: invalid ready delay range");
        require(c.reaction().responseSeconds() > 0 && !c.reaction().keyword().isBlank(),
                "reaction-test.toml: response_seconds and keyword must be valid");

        require(c.wordScramble().durationSeconds() > 0, "word-scramble.toml: duration_seconds must be positive");
        require(!c.wordScramble().enabled() || c.wordScramble().words().stream().anyMatch(ConfigSnapshot.ScrambleWord::enabled),
                "word-scramble.toml: at least one word must be enabled when word scramble is enabled");
        Set<String> wordIds = new HashSet<>();
        for (var word : c.wordScramble().words()) {
            require(!word.id().isBlank() && word.word().trim().length() >= 2,
                    "word-scramble.toml: each word needs an id and at least two characters");
            // The count of distinct lowercased characters must exceed one, so "aaa" and "Aa" are
            // rejected while "ab" passes.
            require(word.word().toLowerCase(Locale.ROOT).chars().distinct().count() > 1,
                    "word-scramble.toml: word cannot be scrambled: " + word.word());
            require(wordIds.add(word.id().toLowerCase(Locale.ROOT)), "word-scramble.toml: duplicate word id " + word.id());
            validateRewardMode(word.rewardMode(), "word-scramble.toml word " + word.id());
        }

        require(c.manualGames().numbers().guessCooldownSeconds() >= 0, "manual-games.toml: number cooldown cannot be negative");
        require(c.manualGames().numbers().minimumDurationSeconds() >= 1, "manual-games.toml: number minimum duration must be positive");
        require(c.manualGames().numbers().minimumDurationSeconds() <= c.manualGames().numbers().maximumDurationSeconds(),
                "manual-games.toml: invalid number duration range");
        require(c.manualGames().bingo().minimumDurationSeconds() >= 1
                        && c.manualGames().bingo().minimumDurationSeconds() <= c.manualGames().bingo().maximumDurationSeconds(),
                "manual-games.toml: invalid bingo duration range");
        require(c.manualGames().bingo().maximumObjectives() >= 1 && c.manualGames().bingo().maximumObjectives() <= 54,
                "manual-games.toml: maximum_objectives must be between 1 and 54");
        require(c.manualGames().bingo().scanIntervalTicks() >= 5 && c.manualGames().bingo().scanIntervalTicks() <= 1200,
                "manual-games.toml: scan_interval_ticks must be between 5 and 1200");
        // A reward profile is required whether or not bingo is used. A blank id here is the
        // lowercased empty fallback from readManual.
        require(!c.manualGames().bingoRewards().isEmpty(), "manual-games.toml: at least one reward profile is required");
        for (Map.Entry<String, List<String>> entry : c.manualGames().bingoRewards().entrySet()) {
            require(!entry.getKey().isBlank() && !entry.getValue().isEmpty(),
                    "manual-games.toml: reward profiles need an id and commands");
        }
    }

    private static void validateRewardMode(String mode, String location) throws IOException {
        // Matching is case-insensitive, so "Override" passes, though the record stores the value
        // in its original case.
        require(List.of("default", "override", "none").contains(mode.toLowerCase(Locale.ROOT)),
                location + ": reward_mode must be default, override, or none");
    }

    /**
     * Every validation failure goes through here as a checked IOException, matching load's throws
     * clause.
     */
    private static void require(boolean condition, String message) throws IOException {
        if (!condition) throw new IOException(message);
    }

    /**
     * Returns the fallback for an absent key or a non-string value; prompt = 5, for example, reads
     * as the fallback.
     */
    private static String string(Config c, String path, String fallback) {
        Object value = c.get(path);
        return value instanceof String s ? s : fallback;
    }

    private static int integer(Config c, String path, int fallback) {
        Object value = c.get(path);
        // TOML integers and floats both pass as Number. intValue truncates, so 2.7 becomes 2, and
        // a long outside int range keeps only its low 32 bits.
        return value instanceof Number n ? n.intValue() : fallback;
    }

    private static boolean bool(Config c, String path, boolean fallback) {
        Object value = c.get(path);
        return value instanceof Boolean b ? b : fallback;
    }

    /**
     * A present list keeps only its string items, so ["add", 3] reads as ["add"], and an empty
     * list stays empty. Only an absent or non-list value uses the fallback. Both paths return an
     * unmodifiable copy.
     */
    private static List<String> strings(Config c, String path, List<String> fallback) {
        Object value = c.get(path);
        if (value instanceof List<?> list) {
            List<String> result = new ArrayList<>();
            for (Object item : list) if (item instanceof String s) result.add(s);
            return List.copyOf(result);
        }
        return List.copyOf(fallback);
    }

    /**
     * Collects the tables from a TOML array of tables and skips non-table items. An absent key
     * gives an empty list, which validate treats as no entries.
     */
    private static List<Config> tables(Config c, String path) {
        Object value = c.get(path);
        if (value instanceof List<?> list) {
            List<Config> result = new ArrayList<>();
            for (Object item : list) if (item instanceof Config config) result.add(config);
            return result;
        }
        return List.of();
    }
}
