/*
 * Describes an item goal as a template stack set to count one plus a required quantity. It is
 * checked against an inventory by summing the counts of matching slots and shown as the template
 * name with an "x" multiplier. Lists of goals can be merged so that matching templates become one
 * objective with the summed count.
 */
package com.caltedex.chatgames.game;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public record ItemObjective(ItemStack template, int requiredCount) {
    /**
     * The template goes through m_41777_ and m_41764_(1) before the count check, so a null
     * template throws there before requiredCount is looked at. A requiredCount of zero or less is
     * rejected.
     */
    public ItemObjective {
        template = template.m_41777_();
        template.m_41764_(1);
        if (requiredCount < 1) throw new IllegalArgumentException("requiredCount must be positive");
    }

    /**
     * The scan stops early: with requiredCount 5 and matching slots holding 3 then 2, the method
     * returns true at the second match without reading later slots.
     */
    public boolean isSatisfiedBy(Inventory inventory) {
        int count = 0;
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (ItemStack.m_150942_(template, stack)) count += stack.m_41613_();
            if (count >= requiredCount) return true;
        }
        return false;
    }

    public String displayName() {
        return template.m_41786_().getString() + " x" + requiredCount;
    }

    /**
     * Keeps first-seen order, comparing each candidate against already merged entries with
     * m_150942_. A match replaces that entry with the first template and the summed count, so
     * counts 2 and 3 become 5. Math.addExact throws ArithmeticException on int overflow, and the
     * result is an unmodifiable list.
     */
    public static List<ItemObjective> mergeMatching(List<ItemObjective> objectives) {
        List<ItemObjective> merged = new ArrayList<>();
        for (ItemObjective candidate : objectives) {
            int matchingIndex = -1;
            for (int index = 0; index < merged.size(); index++) {
                if (ItemStack.m_150942_(merged.get(index).template(), candidate.template())) {
                    matchingIndex = index;
                    break;
                }
            }
            if (matchingIndex < 0) {
                merged.add(candidate);
            } else {
                ItemObjective existing = merged.get(matchingIndex);
                merged.set(matchingIndex, new ItemObjective(
                    existing.template(),
                    Math.addExact(existing.requiredCount(), candidate.requiredCount())
                ));
            }
        }
        return List.copyOf(merged);
    }
}
