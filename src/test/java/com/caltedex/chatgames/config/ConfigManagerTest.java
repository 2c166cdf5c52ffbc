/*
 * Writes the default config into a temporary directory, edits one file as text and loads again to
 * test ConfigManager's validation. A broken rule raises IOException whose message names the file
 * and the reason. The snapshot from the last good load stays in place as the very same object. A
 * key of the wrong type, or a missing one, quietly takes its default.
 */
package com.caltedex.chatgames.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ConfigManagerTest {
    /**
     * The first load in each test fills this empty directory with the default files that edit then
     * changes.
     */
    @TempDir
    Path directory;

    /**
     * Each row gives a file, the exact text to find, its replacement and the expected start of the
     * message. A prefix is compared because some messages go on after the reason. "enabled = =
     * true" is a TOML syntax error and gets only the generic message. Capital_France clashes with
     * capital_france, so duplicate ids are caught regardless of case. "EeE" has one letter
     * ignoring case and so cannot be scrambled.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', quoteCharacter = '`', value = {
        "rotation.toml | enabled = true | enabled = = true | Invalid CalteDex Chat Games configuration: rotation.toml",
        "rotation.toml | interval_seconds = 900 | interval_seconds = 9 | rotation.toml: interval_seconds must be at least 10",
        "rotation.toml | \"word_scramble\"] | \"word_scramble\", \"bingo\"] | rotation.toml: unknown game bingo",
        "trivia.toml | id = \"red_planet\" | id = \"Capital_France\" | trivia.toml: duplicate question id Capital_France",
        "trivia.toml | reward_mode = \"override\" | reward_mode = \"double\" | trivia.toml question hexagon_sides: reward_mode must be",
        "quick-math.toml | operations = [\"add\", | operations = [\"divide\", | quick-math.toml: unknown operation divide",
        "quick-math.toml | multiplication_min = 2 | multiplication_min = 13 | quick-math.toml: invalid multiplication range",
        "reaction-test.toml | keyword = \"go\" | keyword = \" \" | reaction-test.toml: response_seconds and keyword must be valid",
        "word-scramble.toml | word = \"creeper\" | word = \"EeE\" | word-scramble.toml: word cannot be scrambled: EeE",
        "manual-games.toml | maximum_objectives = 9 | maximum_objectives = 55 | manual-games.toml: maximum_objectives must be between 1 and 54",
        "manual-games.toml | scan_interval_ticks = 20 | scan_interval_ticks = 4 | manual-games.toml: scan_interval_ticks must be between 5 and 1200",
        "manual-games.toml | commands = [\"/eco give {player} 100\"] | commands = [] | manual-games.toml: reward profiles need an id and commands",
    })
    void aBrokenRuleIsRefusedWithItsReasonAndThePreviousSnapshotStays(String file, String from, String to, String reason)
            throws IOException {
        ConfigManager manager = new ConfigManager(directory);
        manager.load();
        ConfigSnapshot before = manager.get();
        edit(file, from, to);

        IOException refusal = assertThrows(IOException.class, manager::load);
        assertTrue(refusal.getMessage().startsWith(reason), refusal.getMessage());
        // assertSame rules out the failed load swapping in even an equal copy.
        assertSame(before, manager.get());
    }

    @Test
    void aMissingOrMistypedKeyFallsBackToItsDefault() throws IOException {
        ConfigManager manager = new ConfigManager(directory);
        manager.load();
        // A quoted "60" is a string rather than a number, so 900 stays. The deleted
        // minimum_online_players line falls back to 1.
        edit("rotation.toml", "interval_seconds = 900", "interval_seconds = \"60\"");
        edit("rotation.toml", "minimum_online_players = 1", "");
        manager.load();
        assertEquals(900, manager.get().rotation().intervalSeconds());
        assertEquals(1, manager.get().rotation().minimumOnlinePlayers());
    }

    @Test
    void triviaWithoutAnEnabledQuestionLoadsOnlyWhileTriviaIsDisabled() throws IOException {
        ConfigManager manager = new ConfigManager(directory);
        manager.load();
        // replace turns every "enabled = true" false, both the trivia flag and each question's
        // flag. Loading that passes because trivia is off.
        String trivia = Files.readString(directory.resolve("trivia.toml")).replace("enabled = true", "enabled = false");
        Files.writeString(directory.resolve("trivia.toml"), trivia);
        manager.load();

        // replaceFirst turns back on only the first flag, trivia's own, as the expected message
        // confirms. With trivia on and no question enabled, the load fails.
        Files.writeString(directory.resolve("trivia.toml"), trivia.replaceFirst("enabled = false", "enabled = true"));
        IOException refusal = assertThrows(IOException.class, manager::load);
        assertEquals("trivia.toml: at least one question must be enabled when trivia is enabled", refusal.getMessage());
    }

    private void edit(String file, String from, String to) throws IOException {
        String text = Files.readString(directory.resolve(file));
        assertTrue(text.contains(from), from);
        // Only the first match changes, and Pattern.quote keeps brackets and quotes in the search
        // text literal.
        Files.writeString(directory.resolve(file), text.replaceFirst(Pattern.quote(from), to));
    }
}
