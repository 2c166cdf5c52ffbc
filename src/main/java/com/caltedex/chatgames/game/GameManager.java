/*
 * Runs the server's chat mini-games, keeping at most one game in the single active field that
 * every start, chat, tick and stop path reads and clears. tick advances an internal counter, fires
 * the reaction signal, scans inventories for bingo, times out the active game and, once per
 * interval, starts the next automatic game drawn from the rotation bag. handleChat checks each
 * normalized chat line against the active game and, on a win, clears the game before announcing it
 * and running its rewards. Start methods check availability and configuration, then install a game
 * whose deadline is an absolute value on the counter. serverStarted or reload must run before
 * ticks schedule anything.
 */
package com.caltedex.chatgames.game;

import com.caltedex.chatgames.config.ConfigManager;
import com.caltedex.chatgames.config.ConfigSnapshot;
import com.caltedex.chatgames.reward.RewardService;
import com.caltedex.chatgames.storage.PendingRewardData;
import com.caltedex.chatgames.util.MessageUtil;
import com.caltedex.chatgames.util.RotationBag;
import com.caltedex.chatgames.util.TextNormalizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class GameManager {
    private final ConfigManager configs;
    private final Random random;
    /**
     * Holds the names of enabled automatic games; refreshBags rebuilds it and the two id bags
     * below from the current snapshot.
     */
    private final RotationBag<String> rotation;
    private final RotationBag<String> triviaQuestions;
    private final RotationBag<String> scrambleWords;
    private ActiveGame active;
    /**
     * Counts only ticks seen while a configuration is loaded. Every deadline is an absolute value
     * on this counter, at 20 ticks per second.
     */
    private long ticks;
    /**
     * Long.MAX_VALUE parks the schedule when no configuration exists at start.
     */
    private long nextAutomaticTick;
    /**
     * Shared by all closest-number games and never reset, so accepted guesses carry strictly
     * rising sequence numbers.
     */
    private long guessSequence;

    public GameManager(ConfigManager configs) {
        this(configs, new Random());
    }

    /**
     * Lets package callers supply the one Random used by all three bags, the math generator, the
     * scrambler and the reaction delay, so a single seed fixes every draw.
     */
    GameManager(ConfigManager configs, Random random) {
        this.configs = configs;
        this.random = random;
        this.rotation = new RotationBag<>(random);
        this.triviaQuestions = new RotationBag<>(random);
        this.scrambleWords = new RotationBag<>(random);
    }

    /**
     * Resets the counter and drops any game without an announcement. With a configuration, the
     * first automatic attempt lands at the initial delay, e.g. 30 seconds gives tick 600.
     */
    public void serverStarted() {
        ticks = 0L;
        active = null;
        if (configs.get() == null) {
            nextAutomaticTick = Long.MAX_VALUE;
            return;
        }
        refreshBags();
        nextAutomaticTick = secondsToTicks(configs.get().rotation().initialDelaySeconds());
    }

    /**
     * If load throws IOException the bags and schedule are left as they were. On success the
     * active game is kept and the next automatic attempt moves to now plus the initial delay, e.g.
     * ticks 1000 and a 30 second delay give 1600.
     */
    public Result reload() {
        try {
            configs.load();
            refreshBags();
            nextAutomaticTick = ticks + secondsToTicks(configs.get().rotation().initialDelaySeconds());
            return Result.success("Reloaded all chat-game configuration files.");
        } catch (IOException exception) {
            return Result.failure("Reload failed; the previous configuration is still active: " + exception.getMessage());
        }
    }

    /**
     * Drops the game silently; no timeout message or reward runs.
     */
    public void shutdown() {
        active = null;
    }

    public void tick(MinecraftServer server) {
        // Without a configuration the counter stays frozen, so existing deadlines do not move.
        if (configs.get() == null) return;
        ticks++;

        // signaled flips once, so the go message is broadcast a single time per reaction game.
        if (active instanceof ReactionGame reaction && !reaction.signaled && ticks >= reaction.signalAt) {
            reaction.signaled = true;
            broadcast(server, configs.get().reaction().goMessage(), "keyword", configs.get().reaction().keyword(),
                    "seconds", Integer.toString(configs.get().reaction().responseSeconds()));
        }
        if (active instanceof BingoGame bingo && ticks >= bingo.nextScanAt) {
            // The next scan is scheduled before scanning, so the interval holds whether or not a
            // winner is found.
            bingo.nextScanAt = ticks + configs.get().manualGames().bingo().scanIntervalTicks();
            ServerPlayer winner = findBingoWinner(server, bingo);
            if (winner != null) {
                broadcast(server, configs.get().manualGames().bingo().winnerMessage(), "player", winner.m_36316_().getName());
                // Clearing before the reward commands run, and returning at once, skips the
                // timeout check and the automatic schedule for this tick.
                active = null;
                RewardService.runCommands(server, winner, bingo.rewardCommands);
                return;
            }
        }
        // timeout reads the finished game before the field is cleared.
        if (active != null && ticks >= active.endsAt()) {
            timeout(server, active);
            active = null;
        }

        ConfigSnapshot.Rotation automatic = configs.get().rotation();
        // Advances the schedule by whole intervals until it passes the counter, so missed slots
        // collapse into one attempt: next 600, interval 300 and ticks 1000 give 900 and then 1200.
        if (ticks < nextAutomaticTick) return;
        do {
            nextAutomaticTick += secondsToTicks(automatic.intervalSeconds());
        } while (nextAutomaticTick <= ticks);
        // The slot is used up before these checks, so a skipped attempt while disabled, busy or
        // short of players waits a full interval.
        if (!automatic.enabled() || active != null || server.m_7416_() < automatic.minimumOnlinePlayers()) return;

        // The game only leaves the rotation once it actually started.
        String game = rotation.peek();
        // A null peek means no enabled game is in the rotation.
        if (game == null) return;
        Result outcome = switch (game) {
            case "trivia" -> startTrivia(server, null);
            case "quick_math" -> startMath(server);
            case "reaction" -> startReaction(server);
            case "word_scramble" -> startScramble(server, null);
            default -> Result.failure("Unknown automatic game: " + game);
        };
        // A failed start leaves the same game at the front, so it is tried again at every slot
        // until it starts.
        if (outcome.success()) rotation.take();
    }

    /**
     * Each game branch returns, so a chat line is matched against one game only.
     */
    public void handleChat(ServerPlayer player, String rawText) {
        if (active == null) return;
        String normalized = TextNormalizer.normalize(rawText);
        MinecraftServer server = player.m_20194_();
        // Without a server from the player nothing can be broadcast, so the line is ignored.
        if (server == null) return;

        if (active instanceof TriviaGame trivia) {
            // Answers are normalized on every message, so they match the same way the typed text
            // was normalized.
            if (trivia.answers.stream().anyMatch(answer -> TextNormalizer.normalize(answer).equals(normalized))) {
                // Clearing first means any later matching line finds no game, so only one player
                // is rewarded.
                active = null;
                broadcast(server, configs.get().trivia().winnerMessage(), "player", player.m_36316_().getName(),
                        "answer", trivia.primaryAnswer);
                RewardService.runCommands(server, player, trivia.rewardCommands);
            }
            return;
        }
        if (active instanceof MathGame math) {
            try {
                // Lines that do not parse as a long are ignored; a parsed value must equal the
                // answer exactly.
                if (Long.parseLong(normalized) == math.answer) {
                    active = null;
                    broadcast(server, configs.get().quickMath().winnerMessage(), "player", player.m_36316_().getName(),
                            "answer", Long.toString(math.answer));
                    RewardService.runCommands(server, player, math.rewardCommands);
                }
            } catch (NumberFormatException ignored) {
                return;
            }
            return;
        }
        if (active instanceof ScrambleGame scramble) {
            if (scramble.answers.stream().anyMatch(answer -> TextNormalizer.normalize(answer).equals(normalized))) {
                active = null;
                broadcast(server, configs.get().wordScramble().winnerMessage(), "player", player.m_36316_().getName(),
                        "answer", scramble.answer);
                RewardService.runCommands(server, player, scramble.rewardCommands);
            }
            return;
        }
        if (active instanceof ReactionGame reaction) {
            // Lines other than the keyword are ignored in both phases.
            if (!TextNormalizer.normalize(configs.get().reaction().keyword()).equals(normalized)) return;
            if (!reaction.signaled) {
                // Set.add is true only the first time, so the early message goes out once per
                // player. Without disqualifyEarly an early keyword is simply ignored and the
                // player can still win.
                if (configs.get().reaction().disqualifyEarly() && reaction.disqualified.add(player.m_20148_())) {
                    broadcast(server, configs.get().reaction().earlyMessage(), "player", player.m_36316_().getName());
                }
            } else if (!reaction.disqualified.contains(player.m_20148_())) {
                active = null;
                broadcast(server, configs.get().reaction().winnerMessage(), "player", player.m_36316_().getName());
                RewardService.runCommands(server, player, reaction.rewardCommands);
            }
            return;
        }
        if (active instanceof NumberGame numbers) {
            // Guesses are only recorded here; the winner is chosen when the game times out.
            handleNumberGuess(player, normalized, numbers);
        }
    }

    /**
     * A null id draws the next question from the bag; a given id is looked up case-insensitively
     * among enabled questions. The first answer is announced as the answer.
     */
    public Result startTrivia(MinecraftServer server, String requestedId) {
        Result available = requireAvailable();
        if (!available.success()) return available;
        ConfigSnapshot.Trivia config = configs.get().trivia();
        if (!config.enabled()) return Result.failure("Trivia is disabled in trivia.toml.");
        // nextQuestion takes from the bag, so the drawn question is consumed even if the start
        // fails later.
        ConfigSnapshot.TriviaQuestion question = requestedId == null ? nextQuestion(config) : findQuestion(config, requestedId);
        if (question == null) return Result.failure(requestedId == null ? "No enabled trivia questions are available." : "Unknown or disabled trivia question: " + requestedId);
        // The per-question reward mode decides between the trivia defaults, the question's own
        // commands or none.
        List<String> rewards = resolveRewards(config.rewardCommands(), question.rewardMode(), question.rewardCommands());
        active = new TriviaGame(ticks + secondsToTicks(config.durationSeconds()), question.answers(),
                question.answers().get(0), rewards);
        broadcast(server, config.questionMessage(), "question", question.prompt(), "seconds",
                Integer.toString(config.durationSeconds()));
        return Result.success("Started trivia question " + question.id() + ".");
    }

    public Result startMath(MinecraftServer server) {
        Result available = requireAvailable();
        if (!available.success()) return available;
        ConfigSnapshot.QuickMath config = configs.get().quickMath();
        if (!config.enabled()) return Result.failure("Quick math is disabled in quick-math.toml.");
        MathProblemGenerator.Problem problem = MathProblemGenerator.generate(config, random);
        active = new MathGame(ticks + secondsToTicks(config.durationSeconds()), problem.answer(), config.rewardCommands());
        broadcast(server, config.questionMessage(), "question", problem.question(), "seconds",
                Integer.toString(config.durationSeconds()));
        return Result.success("Started a quick-math game.");
    }

    /**
     * The game ends one response window after the signal, not after the ready message.
     */
    public Result startReaction(MinecraftServer server) {
        Result available = requireAvailable();
        if (!available.success()) return available;
        ConfigSnapshot.Reaction config = configs.get().reaction();
        if (!config.enabled()) return Result.failure("Reaction tests are disabled in reaction-test.toml.");
        // Picks a whole-second delay uniformly in the inclusive range: minimum 3 and maximum 7
        // give nextInt(5), so 3 to 7 seconds.
        int delay = config.minimumDelaySeconds()
                + random.nextInt(config.maximumDelaySeconds() - config.minimumDelaySeconds() + 1);
        long signalAt = ticks + secondsToTicks(delay);
        active = new ReactionGame(signalAt + secondsToTicks(config.responseSeconds()), signalAt, config.rewardCommands());
        // Only the ready message goes out now; tick broadcasts the go message when signalAt is
        // reached.
        broadcast(server, config.readyMessage(), "keyword", config.keyword());
        return Result.success("Started a reaction test.");
    }

    public Result startScramble(MinecraftServer server, String requestedId) {
        Result available = requireAvailable();
        if (!available.success()) return available;
        ConfigSnapshot.WordScramble config = configs.get().wordScramble();
        if (!config.enabled()) return Result.failure("Word scramble is disabled in word-scramble.toml.");
        ConfigSnapshot.ScrambleWord word = requestedId == null ? nextWord(config) : findWord(config, requestedId);
        if (word == null) return Result.failure(requestedId == null ? "No enabled scramble words are available." : "Unknown or disabled scramble word: " + requestedId);
        String scrambled;
        // A word the scrambler rejects ends the start with its exception message as the failure
        // text.
        try { scrambled = WordScrambler.scramble(word.word(), random); } catch (IllegalArgumentException exception) {
            return Result.failure(exception.getMessage());
        }
        // The word itself comes first, then its aliases; any of them wins.
        List<String> answers = new ArrayList<>();
        answers.add(word.word());
        answers.addAll(word.aliases());
        List<String> rewards = resolveRewards(config.rewardCommands(), word.rewardMode(), word.rewardCommands());
        active = new ScrambleGame(ticks + secondsToTicks(config.durationSeconds()), word.word(), List.copyOf(answers), rewards);
        broadcast(server, config.questionMessage(), "scrambled", scrambled, "seconds",
                Integer.toString(config.durationSeconds()));
        return Result.success("Started word scramble " + word.id() + ".");
    }

    /**
     * requireAvailable runs first, so the configuration is known to be loaded for the reads below.
     */
    public Result startNumbers(MinecraftServer server, int minimum, int maximum, int target, int durationSeconds,
                               List<ItemStack> prize) {
        Result available = requireAvailable();
        if (!available.success()) return available;
        ConfigSnapshot.NumberSettings config = configs.get().manualGames().numbers();
        if (minimum > maximum) return Result.failure("Minimum cannot be greater than maximum.");
        // Range and duration bounds are inclusive; the target must lie in the announced range so a
        // guess can equal it.
        if (target < minimum || target > maximum) return Result.failure("Target must be inside the announced range.");
        if (durationSeconds < config.minimumDurationSeconds() || durationSeconds > config.maximumDurationSeconds()) {
            return Result.failure("Duration must be between " + config.minimumDurationSeconds() + " and "
                    + config.maximumDurationSeconds() + " seconds.");
        }
        // Stacks failing the m_41619_ check are dropped and the rest mapped through m_41777_; if
        // none remain the game is refused.
        List<ItemStack> copied = prize.stream().filter(stack -> !stack.m_41619_()).map(ItemStack::m_41777_).toList();
        if (copied.isEmpty()) return Result.failure("The selected prize contains no items.");
        active = new NumberGame(ticks + secondsToTicks(durationSeconds), minimum, maximum, target, copied);
        broadcast(server, config.startMessage(), "min", Integer.toString(minimum),
                "max", Integer.toString(maximum), "seconds", Integer.toString(durationSeconds));
        return Result.success("Started a closest-number game with " + copied.size() + " prize stack(s).");
    }

    /**
     * The chosen reward profile must exist in the bingo reward map; objectives are announced by
     * display name.
     */
    public Result startBingo(MinecraftServer server, int durationSeconds, String rewardProfile,
                             List<ItemObjective> objectives) {
        Result available = requireAvailable();
        if (!available.success()) return available;
        ConfigSnapshot.BingoSettings config = configs.get().manualGames().bingo();
        if (durationSeconds < config.minimumDurationSeconds() || durationSeconds > config.maximumDurationSeconds()) {
            return Result.failure("Duration must be between " + config.minimumDurationSeconds() + " and "
                    + config.maximumDurationSeconds() + " seconds.");
        }
        if (objectives.isEmpty() || objectives.size() > config.maximumObjectives()) {
            return Result.failure("Inventory bingo requires 1-" + config.maximumObjectives() + " objectives.");
        }
        // The profile name is lower-cased with Locale.ROOT before the map lookup.
        List<String> rewards = configs.get().manualGames().bingoRewards().get(rewardProfile.toLowerCase(Locale.ROOT));
        if (rewards == null) return Result.failure("Unknown bingo reward profile: " + rewardProfile);
        // The first inventory scan runs one scan interval after the start.
        active = new BingoGame(ticks + secondsToTicks(durationSeconds), List.copyOf(objectives), rewards,
                ticks + config.scanIntervalTicks());
        String objectiveText = String.join(", ", objectives.stream().map(ItemObjective::displayName).toList());
        broadcast(server, config.startMessage(), "seconds", Integer.toString(durationSeconds), "objectives", objectiveText);
        return Result.success("Started inventory bingo with " + objectives.size() + " objective(s).");
    }

    /**
     * Ends the game without rewards or its timeout message, using a fixed staff-stop template
     * behind the configured prefix.
     */
    public Result stop(MinecraftServer server) {
        if (active == null) return Result.failure("No chat game is active.");
        String name = active.name();
        active = null;
        broadcast(server, "&cThe active {game} game was stopped by staff.", "game", name);
        return Result.success("Stopped " + name + ".");
    }

    public String status() {
        // Without a configuration nothing is scheduled, and the far-off next tick would overflow below.
        if (configs.get() == null) return "Configuration is not loaded.";
        if (active == null) {
            // Seconds round up: 21 ticks left give (21 + 19) / 20 = 2, and Math.max hides negative
            // values.
            return "No game is active. Next automatic attempt in "
                    + Math.max(0, (nextAutomaticTick - ticks + 19) / 20) + " seconds.";
        }
        return "Active game: " + active.name() + "; time remaining: "
                + Math.max(0, (active.endsAt() - ticks + 19) / 20) + " seconds.";
    }

    /**
     * Lists enabled question ids in configuration order, or none when nothing is loaded.
     */
    public List<String> triviaIds() {
        if (configs.get() == null) return List.of();
        return configs.get().trivia().questions().stream().filter(ConfigSnapshot.TriviaQuestion::enabled)
                .map(ConfigSnapshot.TriviaQuestion::id).toList();
    }

    public List<String> wordIds() {
        if (configs.get() == null) return List.of();
        return configs.get().wordScramble().words().stream().filter(ConfigSnapshot.ScrambleWord::enabled)
                .map(ConfigSnapshot.ScrambleWord::id).toList();
    }

    /**
     * Key order follows the configured map's key set.
     */
    public List<String> bingoRewardIds() {
        if (configs.get() == null) return List.of();
        return List.copyOf(configs.get().manualGames().bingoRewards().keySet());
    }

    /**
     * Expects a loaded configuration; unlike the id lists it does not check. 60 seconds is capped
     * by the maximum and raised to the minimum: minimum 30 and maximum 45 give 45.
     */
    public int defaultNumberDurationSeconds() {
        ConfigSnapshot.NumberSettings config = configs.get().manualGames().numbers();
        return Math.max(config.minimumDurationSeconds(), Math.min(60, config.maximumDurationSeconds()));
    }

    /**
     * Same clamp around 300 seconds: minimum 600 and maximum 900 give 600.
     */
    public int defaultBingoDurationSeconds() {
        ConfigSnapshot.BingoSettings config = configs.get().manualGames().bingo();
        return Math.max(config.minimumDurationSeconds(), Math.min(300, config.maximumDurationSeconds()));
    }

    /**
     * Invalid or out-of-range numbers are ignored without a reply. A player may guess several
     * times, each after the cooldown, and every accepted guess is kept.
     */
    private void handleNumberGuess(ServerPlayer player, String normalized, NumberGame numbers) {
        int guess;
        try { guess = Integer.parseInt(normalized); } catch (NumberFormatException ignored) { return; }
        if (guess < numbers.minimum || guess > numbers.maximum) return;
        ConfigSnapshot.NumberSettings config = configs.get().manualGames().numbers();
        long allowedAt = numbers.nextGuessAt.getOrDefault(player.m_20148_(), 0L);
        if (ticks < allowedAt) {
            // Rounds the wait up and shows at least 1 second, e.g. 5 ticks left still read 1
            // second.
            long seconds = Math.max(1, (allowedAt - ticks + 19) / 20);
            player.m_213846_(prefixed(config.cooldownMessage(), "seconds", Long.toString(seconds)));
            return;
        }
        // The cooldown starts on acceptance, so rejected lines never extend it.
        numbers.nextGuessAt.put(player.m_20148_(), ticks + secondsToTicks(config.guessCooldownSeconds()));
        numbers.guesses.add(new NumberGameLogic.Guess(player.m_20148_(), player.m_36316_().getName(),
                guess, guessSequence++));
        player.m_213846_(prefixed(config.acceptedMessage(), "guess", Integer.toString(guess)));
    }

    /**
     * Announces the end for each game type; a closest-number game is scored here instead of just
     * timing out.
     */
    private void timeout(MinecraftServer server, ActiveGame game) {
        if (game instanceof TriviaGame trivia)
            broadcast(server, configs.get().trivia().timeoutMessage(), "answer", trivia.primaryAnswer);
        else if (game instanceof MathGame math)
            broadcast(server, configs.get().quickMath().timeoutMessage(), "answer", Long.toString(math.answer));
        else if (game instanceof ScrambleGame scramble)
            broadcast(server, configs.get().wordScramble().timeoutMessage(), "answer", scramble.answer);
        else if (game instanceof ReactionGame)
            broadcast(server, configs.get().reaction().timeoutMessage());
        else if (game instanceof NumberGame numbers)
            finishNumbers(server, numbers);
        else if (game instanceof BingoGame)
            broadcast(server, configs.get().manualGames().bingo().timeoutMessage());
    }

    /**
     * NumberGameLogic.winner picks from all recorded guesses against the target; when it yields
     * null only the timeout message is sent.
     */
    private void finishNumbers(MinecraftServer server, NumberGame numbers) {
        NumberGameLogic.Guess winner = NumberGameLogic.winner(numbers.guesses, numbers.target);
        if (winner == null) {
            broadcast(server, configs.get().manualGames().numbers().timeoutMessage(), "target",
                    Integer.toString(numbers.target));
            return;
        }
        broadcast(server, configs.get().manualGames().numbers().winnerMessage(), "player", winner.playerName(),
                "target", Integer.toString(numbers.target), "guess", Integer.toString(winner.value()));
        // When the lookup by the winner's UUID yields null, the prize is queued in
        // PendingRewardData instead of handed over now.
        ServerPlayer online = server.m_6846_().m_11259_(winner.playerId());
        if (online == null) PendingRewardData.get(server).add(server, winner.playerId(), numbers.prize);
        else giveItems(online, numbers.prize);
    }

    /**
     * Each reward goes through m_41777_ first, and m_36176_ is called only when the stack
     * afterwards fails the m_41619_ check.
     */
    private static void giveItems(ServerPlayer player, List<ItemStack> rewards) {
        for (ItemStack reward : rewards) {
            ItemStack stack = reward.m_41777_();
            player.m_150109_().m_36054_(stack);
            if (!stack.m_41619_()) player.m_36176_(stack, false);
        }
    }

    /**
     * The first player in the list whose inventory meets every objective wins; later players
     * meeting them too get nothing.
     */
    private static ServerPlayer findBingoWinner(MinecraftServer server, BingoGame bingo) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (bingo.objectives.stream().allMatch(objective -> objective.isSatisfiedBy(player.m_150109_())))
                return player;
        }
        return null;
    }

    /**
     * Returns success only when a configuration is loaded and no game is active; the empty success
     * message is never shown.
     */
    private Result requireAvailable() {
        if (configs.get() == null) return Result.failure("Configuration is not loaded.");
        return active == null ? Result.success("") : Result.failure("A " + active.name() + " game is already active.");
    }

    /**
     * Names that are unknown or belong to a disabled game are filtered out, so the rotation only
     * offers games that can start.
     */
    private void refreshBags() {
        ConfigSnapshot snapshot = configs.get();
        if (snapshot == null) return;
        List<String> enabledGames = snapshot.rotation().games().stream().filter(game ->
                switch (game) {
                    case "trivia" -> snapshot.trivia().enabled();
                    case "quick_math" -> snapshot.quickMath().enabled();
                    case "reaction" -> snapshot.reaction().enabled();
                    case "word_scramble" -> snapshot.wordScramble().enabled();
                    default -> false;
                }
        ).toList();
        rotation.setSource(enabledGames);
        triviaQuestions.setSource(snapshot.trivia().questions().stream()
                .filter(ConfigSnapshot.TriviaQuestion::enabled).map(ConfigSnapshot.TriviaQuestion::id).toList());
        scrambleWords.setSource(snapshot.wordScramble().words().stream()
                .filter(ConfigSnapshot.ScrambleWord::enabled).map(ConfigSnapshot.ScrambleWord::id).toList());
    }

    /**
     * Resolves the bag's id against the current configuration; an empty bag gives null.
     */
    private ConfigSnapshot.TriviaQuestion nextQuestion(ConfigSnapshot.Trivia config) {
        String id = triviaQuestions.take();
        return id == null ? null : findQuestion(config, id);
    }

    /**
     * Matches ids case-insensitively and takes the first enabled match.
     */
    private static ConfigSnapshot.TriviaQuestion findQuestion(ConfigSnapshot.Trivia config, String id) {
        return config.questions().stream().filter(ConfigSnapshot.TriviaQuestion::enabled)
                .filter(q -> q.id().equalsIgnoreCase(id)).findFirst().orElse(null);
    }

    private ConfigSnapshot.ScrambleWord nextWord(ConfigSnapshot.WordScramble config) {
        String id = scrambleWords.take();
        return id == null ? null : findWord(config, id);
    }

    private static ConfigSnapshot.ScrambleWord findWord(ConfigSnapshot.WordScramble config, String id) {
        return config.words().stream().filter(ConfigSnapshot.ScrambleWord::enabled)
                .filter(word -> word.id().equalsIgnoreCase(id)).findFirst().orElse(null);
    }

    /**
     * The mode is lower-cased, and anything other than override or none, including a typo, falls
     * back to the defaults.
     */
    private static List<String> resolveRewards(List<String> defaults, String mode, List<String> override) {
        return switch (mode.toLowerCase(Locale.ROOT)) {
            case "override" -> List.copyOf(override);
            case "none" -> List.of();
            default -> List.copyOf(defaults);
        };
    }

    /**
     * Callers pass values as alternating placeholder names and values.
     */
    private void broadcast(MinecraftServer server, String template, String... values) {
        server.m_6846_().m_240416_(prefixed(template, values), false);
    }

    /**
     * The configured prefix is joined to the template before formatting.
     */
    private Component prefixed(String template, String... values) {
        return MessageUtil.format(configs.get().rotation().prefix() + template, values);
    }

    /**
     * Multiplying as long keeps large second counts from overflowing an int.
     */
    private static long secondsToTicks(int seconds) {
        return (long) seconds * 20L;
    }

    /**
     * Outcome of a command-facing operation: a success flag plus a message for the caller.
     */
    public record Result(boolean success, String message) {
        public static Result success(String message) {
            return new Result(true, message);
        }

        public static Result failure(String message) {
            return new Result(false, message);
        }
    }

    /**
     * Common view of the running game; endsAt is an absolute tick on the manager's counter.
     */
    private interface ActiveGame {
        String name();

        long endsAt();
    }

    /**
     * The answers list includes the primary answer, which is what win and timeout messages show.
     */
    private record TriviaGame(long endsAt, List<String> answers, String primaryAnswer,
                              List<String> rewardCommands) implements ActiveGame {
        @Override
        public String name() {
            return "trivia";
        }
    }

    private record MathGame(long endsAt, long answer, List<String> rewardCommands) implements ActiveGame {
        @Override
        public String name() {
            return "quick math";
        }
    }

    private record ScrambleGame(long endsAt, String answer, List<String> answers,
                                List<String> rewardCommands) implements ActiveGame {
        @Override
        public String name() {
            return "word scramble";
        }
    }

    /**
     * Mutable state: signaled is set once by tick, and disqualified gathers players who typed the
     * keyword before the signal.
     */
    private static final class ReactionGame implements ActiveGame {
        private final long endsAt;
        private final long signalAt;
        private final List<String> rewardCommands;
        private final Set<UUID> disqualified = new HashSet<>();
        private boolean signaled;

        private ReactionGame(long endsAt, long signalAt, List<String> rewardCommands) {
            this.endsAt = endsAt;
            this.signalAt = signalAt;
            this.rewardCommands = List.copyOf(rewardCommands);
        }

        @Override
        public String name() {
            return "reaction";
        }

        @Override
        public long endsAt() {
            return endsAt;
        }
    }

    /**
     * Collects guesses in arrival order and keeps each player's next allowed guess tick.
     */
    private static final class NumberGame implements ActiveGame {
        private final long endsAt;
        private final int minimum;
        private final int maximum;
        private final int target;
        private final List<ItemStack> prize;
        private final List<NumberGameLogic.Guess> guesses = new ArrayList<>();
        private final Map<UUID, Long> nextGuessAt = new HashMap<>();

        private NumberGame(long endsAt, int minimum, int maximum, int target, List<ItemStack> prize) {
            this.endsAt = endsAt;
            this.minimum = minimum;
            this.maximum = maximum;
            this.target = target;
            this.prize = List.copyOf(prize);
        }

        @Override
        public String name() {
            return "closest number";
        }

        @Override
        public long endsAt() {
            return endsAt;
        }
    }

    /**
     * nextScanAt is moved forward by tick after every scan; objectives are stored as the caller
     * passed them.
     */
    private static final class BingoGame implements ActiveGame {
        private final long endsAt;
        private final List<ItemObjective> objectives;
        private final List<String> rewardCommands;
        private long nextScanAt;

        private BingoGame(long endsAt, List<ItemObjective> objectives, List<String> rewardCommands, long nextScanAt) {
            this.endsAt = endsAt;
            this.objectives = objectives;
            this.rewardCommands = List.copyOf(rewardCommands);
            this.nextScanAt = nextScanAt;
        }

        @Override
        public String name() {
            return "inventory bingo";
        }

        @Override
        public long endsAt() {
            return endsAt;
        }
    }
}
