/*
 * Runs each job of the mod end to end on an in-process MinecraftServer. Every test gets a fresh
 * temporary game directory and acts as the console, as joining players or through chat. It moves
 * time forward with tick and then asserts on the lines the server printed into a shared list. The
 * helpers console, chat and edit are how tests act, and saw, told and last are how they check.
 * Config files sit under config/runeveilchatgames and are edited as text before a reload or a
 * restart.
 */
package com.caltedex.chatgames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the mod, run through the stand-in server as a server owner and players would.
 */
class ChatGamesJobsTest {
    /**
     * Each test gets its own directory, so config files and saved prizes never leak between tests.
     * Within one test the directory survives stop and startServer, and the restart tests rely on
     * that.
     */
    @TempDir
    Path gameDir;
    /**
     * Collects every line the server prints, tagged "[console]", "[broadcast]", "[to Name]" or
     * "[command]". Only clear() empties it, so most checks ask whether a fragment appeared at any
     * point in the test.
     */
    private final List<String> printed = new ArrayList<>();
    private MinecraftServer server;

    /**
     * Runs before every test and is also called directly after server.stop(). That builds a new
     * server over the same gameDir, which is how a restart is simulated.
     */
    @BeforeEach
    void startServer() throws ReflectiveOperationException {
        server = new MinecraftServer(gameDir, printed::add);
        // Naming the mod class here is what loads the mod into the server.
        server.start(CaltedexChatGamesMod.class.getName());
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /**
     * The first start copies all seven files. interval_seconds = 5 breaks the minimum of 10 that
     * ConfigManagerTest shows, so after a restart start returns 0 and prints the refusal.
     * Restoring 900 and reloading brings games back.
     */
    @Test
    void startCopiesAndLoadsTheConfigAndABrokenFileRefusesGamesUntilAReload() throws Exception {
        for (String file : List.of("rotation", "trivia", "quick-math", "reaction-test", "word-scramble",
                "manual-games", "permissions")) {
            assertTrue(Files.exists(config(file + ".toml")), file);
        }
        assertEquals(1, console("chatgames start math"));

        // The server is stopped before the edit so that the broken file is first read at startup,
        // not by a reload.
        server.stop();
        edit("rotation.toml", "interval_seconds = 900", "interval_seconds = 5");
        startServer();
        assertEquals(0, console("chatgames start math"));
        assertTrue(saw("[console] Configuration is not loaded."));
        edit("rotation.toml", "interval_seconds = 5", "interval_seconds = 900");
        assertEquals(1, console("chatgames reload"));
        assertEquals(1, console("chatgames start math"));
    }

    @Test
    void reloadAppliesAnEditAndRefusesABrokenOneKeepingThePreviousConfig() throws IOException {
        edit("rotation.toml", "initial_delay_seconds = 1050", "initial_delay_seconds = 60");
        assertEquals(1, console("chatgames reload"));
        console("chatgames status");
        assertTrue(saw("Next automatic attempt in 60 seconds."));

        // A duration of 0 fails validation. The status check after starting trivia still shows
        // about 120 seconds, which proves the old snapshot stayed active.
        edit("trivia.toml", "duration_seconds = 120", "duration_seconds = 0");
        assertEquals(0, console("chatgames reload"));
        assertTrue(saw("[console] Reload failed; the previous configuration is still active: "
                + "trivia.toml: duration_seconds must be positive"));
        console("chatgames start trivia");
        console("chatgames status");
        assertTrue(saw("time remaining: 120 seconds."));
    }

    @Test
    void triviaByIdIsWonByTheAnswerInOtherCaseAndItsTimeoutShowsTheAnswer() throws IOException {
        // The two-second duration matches tick(40) below: the status test shows 20 ticks take one
        // second off.
        edit("trivia.toml", "duration_seconds = 120", "duration_seconds = 2");
        console("chatgames reload");
        server.join("Alice");
        console("chatgames start trivia capital_france");
        String question = last("[broadcast]");
        assertTrue(question.contains("What is the capital of France?"), question);
        // A leftover {placeholder} or & code in the broadcast would mean MessageUtil left part of
        // the template unconverted.
        assertFalse(question.contains("{") || question.contains("&"), question);

        chat("Alice", "london");
        assertFalse(saw("answered correctly"));
        // This wins because chat and answers pass through TextNormalizer, so "  pARIS " becomes
        // "paris". The message still shows the configured "Paris".
        chat("Alice", "  pARIS ");
        assertTrue(saw("Alice answered correctly: \u00a7fParis"));
        // Reward commands show up as "[command]" lines run by the server.
        assertTrue(saw("[command] crate givekey vote Alice 1"));
        assertTrue(saw("[command] eco give Alice 150"));

        console("chatgames start trivia red_planet");
        server.tick(40);
        assertTrue(saw("The answer was \u00a7fMars"));
    }

    @Test
    void rewardModesOverrideAndNoneReplaceTheDefaultCommands() throws IOException {
        // This changes red_planet's reward_mode from default to an upper-case "NONE", which the
        // loader must accept. hexagon_sides keeps its override mode, whose commands give 300 and
        // no crate key.
        edit("trivia.toml", "answers = [\"Mars\"]\nreward_mode = \"default\"", "answers = [\"Mars\"]\nreward_mode = \"NONE\"");
        console("chatgames reload");
        server.join("Alice");
        console("chatgames start trivia hexagon_sides");
        chat("Alice", "six");
        assertTrue(saw("[command] eco give Alice 300"));
        assertFalse(saw("crate"));

        // Clearing here makes the checks below see only the red_planet round.
        printed.clear();
        console("chatgames start trivia red_planet");
        chat("Alice", "mars");
        assertTrue(saw("Alice answered correctly"));
        assertFalse(saw("[command] eco") || saw("[command] crate"));
    }

    @Test
    void quickMathIsWonByTheWorkedOutAnswer() {
        server.join("Alice");
        console("chatgames start math");
        // Reads a problem such as "12 × 7 = ?" from the latest broadcast. The answer is worked out
        // with the same three operators, and × falls to the default branch.
        Matcher problem = Pattern.compile("(\\d+) ([-+\u00d7]) (\\d+) = \\?").matcher(last("[broadcast]"));
        assertTrue(problem.find());
        long left = Long.parseLong(problem.group(1));
        long right = Long.parseLong(problem.group(3));
        long answer = switch (problem.group(2)) {
            case "+" -> left + right;
            case "-" -> left - right;
            default -> left * right;
        };
        // An answer off by one must not win.
        chat("Alice", Long.toString(answer + 1));
        assertFalse(saw("solved it"));
        // The padded answer still matches once it is normalized.
        chat("Alice", " " + answer + " ");
        assertTrue(saw("Alice solved it: \u00a7f" + answer));
    }

    @Test
    void reactionDisqualifiesAnEarlyKeywordAndTheFirstAfterGoWins() throws IOException {
        // With both delays at one second, GO arrives within the 20 ticks below.
        edit("reaction-test.toml", "minimum_delay_seconds = 5\nmaximum_delay_seconds = 20",
                "minimum_delay_seconds = 1\nmaximum_delay_seconds = 1");
        console("chatgames reload");
        server.join("Alice");
        server.join("Bob");
        console("chatgames start reaction");
        // Saying the keyword before GO disqualifies Alice. Her later "go" is therefore ignored,
        // and Bob's upper-case "GO" is the first valid one.
        chat("Alice", "go");
        assertTrue(saw("Alice went early and is disqualified"));
        server.tick(20);
        assertTrue(saw("GO!"));
        chat("Alice", "go");
        assertFalse(saw("Alice had the fastest reaction"));
        chat("Bob", "GO");
        assertTrue(saw("Bob had the fastest reaction!"));
        assertTrue(saw("[command] eco give Bob 150"));
    }

    @Test
    void wordScrambleByIdIsWonByAnAlias() {
        server.join("Bob");
        console("chatgames start scramble pickaxe");
        assertTrue(saw("Unscramble: "));
        // "Pick  Axe" normalizes to "pick axe", which must be accepted for the pickaxe entry. The
        // announced word stays "pickaxe".
        chat("Bob", "Pick  Axe");
        assertTrue(saw("Bob unscrambled \u00a7fpickaxe"));
    }

    @Test
    void closestNumberGivesTheHotbarPrizeToTheClosestGuess() {
        // The staff member's hotbar supplies the prize. The last check shows the staff member
        // keeps those items, so the winner gets copies.
        ServerPlayer staff = opped("Staff");
        console("give Staff minecraft:diamond 3");
        console("give Staff minecraft:emerald 2");
        ServerPlayer alice = server.join("Alice");
        ServerPlayer bob = server.join("Bob");
        chat("Staff", "/chatgames start numbers 1 2 10 hotbar");
        assertTrue(saw("Pick a number from \u00a7f1\u00a7e to \u00a7f2"));

        chat("Alice", "1");
        assertTrue(told("Alice", "Your guess of \u00a7f1"));
        chat("Alice", "2");
        // The second guess inside the cooldown is refused and does not replace Alice's first.
        assertTrue(told("Alice", "Wait 3 seconds"));
        chat("Bob", "2");
        assertTrue(told("Bob", "Your guess of \u00a7f2"));
        // 200 ticks is ten seconds, enough to end this round.
        server.tick(200);

        Matcher result = Pattern.compile("\u00a7a(\\w+) wins! Target: \u00a7f(\\d)").matcher(last("[broadcast]"));
        assertTrue(result.find());
        // Alice guessed 1 and Bob 2, and the target is 1 or 2. So the exact guess wins, and the
        // winner is read back from the broadcast before the prize slots are checked.
        ServerPlayer winner = result.group(2).equals("1") ? alice : bob;
        assertEquals(winner.m_36316_().getName(), result.group(1));
        assertEquals("3 minecraft:diamond", winner.m_150109_().m_8020_(0).toString());
        assertEquals("2 minecraft:emerald", winner.m_150109_().m_8020_(1).toString());
        assertEquals("3 minecraft:diamond", staff.m_150109_().m_8020_(0).toString());
    }

    @Test
    void aPrizeWonWhileOfflineIsDeliveredOnceAtTheNextJoinAfterARestart() throws Exception {
        opped("Staff");
        console("give Staff minecraft:diamond 4");
        server.join("Alice");
        // The range 5..5 makes Alice's guess exact. She leaves before the round ends, so the prize
        // cannot be handed over and must wait for her.
        chat("Staff", "/chatgames start numbers 5 5 10");
        chat("Alice", "5");
        server.leave("Alice");
        server.tick(200);
        assertTrue(saw("Alice wins!"));

        // The restart proves the pending prize was saved under gameDir rather than held in memory.
        // The second rejoin shows it is delivered only once.
        server.stop();
        startServer();
        ServerPlayer alice = server.join("Alice");
        assertTrue(saw("[to Alice] Your pending CalteDex Chat Games prize was delivered."));
        assertEquals("4 minecraft:diamond", alice.m_150109_().m_8020_(0).toString());
        printed.clear();
        server.leave("Alice");
        server.join("Alice");
        assertFalse(saw("prize was delivered"));
    }

    @Test
    void hotbarBingoIsWonByTheFirstPlayerHoldingEveryObjective() {
        opped("Staff");
        console("give Staff minecraft:stone 2");
        console("give Staff minecraft:dirt");
        server.join("Alice");
        // Objectives come from the starter's hotbar: Stone x2 and Dirt x1.
        chat("Staff", "/chatgames start bingo hotbar 10 small");
        assertTrue(saw("seconds: \u00a7fStone x2, Dirt x1"));
        // The starter holds every objective, so leaves for the game to go on.
        server.leave("Staff");
        console("give Alice minecraft:stone 2");
        // One 20-tick scan with only the stone must not count as complete. The dirt then completes
        // the set on the next scan.
        server.tick(20);
        assertFalse(saw("completed Inventory Bingo"));
        console("give Alice minecraft:dirt");
        server.tick(20);
        assertTrue(saw("Alice completed Inventory Bingo!"));
        assertTrue(saw("[command] eco give Alice 100"));
    }

    @Test
    void listBingoTakesBothFormsAndRefusesABadEntryWithItsReason() {
        // Two forms are accepted: objectives alone, which use 300 seconds, or a duration and a
        // profile before them, as in "60 event". Each game is stopped before the next start. An
        // unknown item returns 0 and prints its reason.
        assertEquals(1, console("chatgames start bingo list minecraft:stone*64, minecraft:dirt"));
        assertTrue(saw("\u00a7f300\u00a7d seconds: \u00a7fStone x64, Dirt x1"));
        console("chatgames stop");
        assertEquals(1, console("chatgames start bingo list 60 event minecraft:stone*2"));
        assertTrue(saw("\u00a7f60\u00a7d seconds: \u00a7fStone x2"));
        console("chatgames stop");
        assertEquals(0, console("chatgames start bingo list minecraft:stone, minecraft:unobtainium"));
        assertTrue(saw("[console] Unknown item ID: minecraft:unobtainium"));
    }

    @Test
    void stopEndsTheActiveGame() {
        server.join("Alice");
        console("chatgames start trivia capital_france");
        // Stop returns 1 while a game runs. Afterwards a correct answer gets no response, and a
        // second stop returns 0.
        assertEquals(1, console("chatgames stop"));
        assertTrue(saw("The active trivia game was stopped by staff."));
        chat("Alice", "paris");
        assertFalse(saw("answered correctly"));
        assertEquals(0, console("chatgames stop"));
        assertTrue(saw("[console] No chat game is active."));
    }

    @Test
    void statusTellsTheActiveGameOrTheNextAutomaticOne() {
        console("chatgames status");
        // 1050 is the default initial delay. After 20 ticks the trivia time left drops from 120 to
        // 119.
        assertTrue(saw("[console] No game is active. Next automatic attempt in 1050 seconds."));
        console("chatgames start trivia");
        server.tick(20);
        console("chatgames status");
        assertTrue(saw("[console] Active game: trivia; time remaining: 119 seconds."));
    }

    @Test
    void rotationStartsAGameByItselfOnlyWithEnoughPlayers() throws IOException {
        // A one-second first attempt finds no player online and starts nothing. Once Alice joins,
        // 200 ticks allow exactly one broadcast.
        edit("rotation.toml", "initial_delay_seconds = 1050", "initial_delay_seconds = 1");
        edit("rotation.toml", "interval_seconds = 900", "interval_seconds = 10");
        console("chatgames reload");
        server.tick(20);
        assertFalse(saw("[broadcast]"));
        server.join("Alice");
        server.tick(200);
        assertEquals(1, printed.stream().filter(line -> line.startsWith("[broadcast]")).count());
        console("chatgames status");
        assertTrue(saw("Active game: "));
    }

    @Test
    void onlyOperatorsAndTheConsoleRunChatGamesCommands() {
        server.join("Bob");
        chat("Bob", "/chatgames status");
        chat("Bob", "/chatgames start math");
        // Without operator level 2 the chatgames branches are hidden, so the dispatcher answers
        // both commands with "Unknown or incomplete command". After op, the same command works.
        assertEquals(2, printed.stream().filter(line -> line.equals("[to Bob] Unknown or incomplete command")).count());
        assertFalse(saw("[broadcast]"));
        console("op Bob");
        chat("Bob", "/chatgames status");
        assertTrue(saw("[to Bob] No game is active."));
    }

    @Test
    void completionOffersIdsProfilesAndItemsAfterAComma() {
        // Completion offers trivia ids, filters scramble ids by the typed prefix "pi", and offers
        // profile names after a bingo duration. In a list, only the entry after the last comma is
        // completed, and earlier entries are rejoined without the space.
        assertTrue(server.complete("chatgames start trivia ").containsAll(List.of(
                "chatgames start trivia capital_france", "chatgames start trivia hexagon_sides")));
        assertEquals(List.of("chatgames start scramble pickaxe"), server.complete("chatgames start scramble pi"));
        assertTrue(server.complete("chatgames start bingo hotbar 10 ").containsAll(List.of(
                "chatgames start bingo hotbar 10 event", "chatgames start bingo hotbar 10 small")));
        assertEquals(List.of("chatgames start bingo list minecraft:stone*2,minecraft:dirt",
                        "chatgames start bingo list minecraft:stone*2,minecraft:diamond"),
                server.complete("chatgames start bingo list minecraft:stone*2, minecraft:di"));
    }

    private ServerPlayer opped(String name) {
        ServerPlayer player = server.join(name);
        console("op " + name);
        return player;
    }

    /**
     * Returns the command's own result; in these tests 1 means it ran and 0 means it was refused.
     */
    private int console(String command) {
        return server.m_129892_().m_230957_(server.m_129893_(), command);
    }

    /** Chats as the player; the guess is handled on the next tick, as the server thread would. */
    private void chat(String name, String text) {
        server.chat(name, text);
        server.tick(1);
    }

    private Path config(String file) {
        return gameDir.resolve("config").resolve("runeveilchatgames").resolve(file);
    }

    /**
     * Fails if the expected text is missing, so a changed default file can't make an edit silently
     * do nothing. String.replace changes every occurrence.
     */
    private void edit(String file, String from, String to) throws IOException {
        String text = Files.readString(config(file));
        assertTrue(text.contains(from), from);
        Files.writeString(config(file), text.replace(from, to));
    }

    private boolean saw(String fragment) {
        return printed.stream().anyMatch(line -> line.contains(fragment));
    }

    private boolean told(String name, String fragment) {
        return printed.stream().anyMatch(line -> line.startsWith("[to " + name + "]") && line.contains(fragment));
    }

    /**
     * Returns the newest line with the prefix, or "" when there is none, so a Matcher on it simply
     * fails find.
     */
    private String last(String prefix) {
        return printed.stream().filter(line -> line.startsWith(prefix)).reduce((first, second) -> second).orElse("");
    }
}
