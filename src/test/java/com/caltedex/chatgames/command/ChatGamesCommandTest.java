/*
 * Checks ChatGamesCommand.parseObjectives, which turns a comma-separated bingo list into
 * ItemObjectives. Entries are trimmed and may end in "*count", a bare name like dirt still
 * resolves, and repeats of one item add up, so 64 + 3 gives Stone x67. Each malformed entry raises
 * IllegalArgumentException, and its message is compared word for word.
 */
package com.caltedex.chatgames.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.caltedex.chatgames.game.ItemObjective;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ChatGamesCommandTest {
    @Test
    void objectivesTakeCountsAfterAStarAndMergeTheSameItem() {
        List<ItemObjective> objectives = ChatGamesCommand.parseObjectives("minecraft:stone*64, dirt ,minecraft:stone * 3");
        assertEquals(List.of("Stone x67", "Dirt x1"), objectives.stream().map(ItemObjective::displayName).toList());
    }

    /**
     * The rows cover an empty entry, two stars, upper-case ids, unknown items and air, a missing
     * count, and a count just over the 1..2304 range.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', quoteCharacter = '`', value = {
        "minecraft:stone,, minecraft:dirt | Bingo objectives cannot contain an empty entry.",
        "minecraft:stone*2*3 | Invalid objective 'minecraft:stone*2*3'. Use namespace:item*count.",
        "Minecraft:Stone | Invalid item ID: Minecraft:Stone",
        "minecraft:unobtainium | Unknown item ID: minecraft:unobtainium",
        "minecraft:air | Unknown item ID: minecraft:air",
        "minecraft:stone* | Invalid count in objective 'minecraft:stone*'.",
        "minecraft:stone*2305 | Objective counts must be between 1 and 2304: minecraft:stone*2305",
    })
    void aBadObjectiveIsRefusedWithItsReason(String objectives, String reason) {
        IllegalArgumentException refusal = assertThrows(IllegalArgumentException.class,
                () -> ChatGamesCommand.parseObjectives(objectives));
        assertEquals(reason, refusal.getMessage());
    }
}
