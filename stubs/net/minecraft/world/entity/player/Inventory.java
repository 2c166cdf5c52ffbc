// Stand-in for Minecraft's Inventory: 36 slots, 0 to 8 being the hotbar.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];

    public Inventory() {
        Arrays.setAll(items, slot -> new ItemStack(Items.f_41852_));
    }

    public int m_6643_() {
        // Gives 36 here; Minecraft's also counts the armor and offhand slots, giving 41.
        return items.length;
    }

    public ItemStack m_8020_(int slot) {
        return items[slot];
    }

    /**
     * Moves what fits onto matching stacks, then into empty slots, shrinking the given stack by
     * what it moved; true when anything moved.
     */
    public boolean m_36054_(ItemStack stack) {
        int before = stack.m_41613_();
        for (ItemStack held : items) {
            if (!held.m_41619_() && ItemStack.m_150942_(held, stack)) move(stack, held);
        }
        for (int slot = 0; slot < items.length && !stack.m_41619_(); slot++) {
            if (items[slot].m_41619_()) {
                items[slot] = stack.m_41777_();
                items[slot].m_41764_(0);
                move(stack, items[slot]);
            }
        }
        return stack.m_41613_() < before;
    }

    private static void move(ItemStack from, ItemStack to) {
        int moved = Math.min(from.m_41613_(), 64 - to.m_41613_());
        to.m_41764_(to.m_41613_() + moved);
        from.m_41764_(from.m_41613_() - moved);
    }
}
