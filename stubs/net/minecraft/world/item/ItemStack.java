// Stand-in for Minecraft's ItemStack: an item and a count; every item stacks to 64.
package net.minecraft.world.item;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    private final Item item;
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    private ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** True for air or a count below 1. */
    public boolean m_41619_() {
        return item == Items.f_41852_ || count < 1;
    }

    public ItemStack m_41777_() {
        return new ItemStack(item, count);
    }

    public void m_41764_(int count) {
        this.count = count;
    }

    public int m_41613_() {
        return count;
    }

    /** The item's name from its id: "minecraft:oak_log" reads "Oak Log". */
    public Component m_41786_() {
        String path = item.toString().substring(item.toString().indexOf(':') + 1);
        return Component.m_237113_(Arrays.stream(path.split("_"))
                .map(word -> word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1))
                .collect(Collectors.joining(" ")));
    }

    /** True when both stacks hold the same item. */
    public static boolean m_150942_(ItemStack first, ItemStack second) {
        return first.item == second.item;
    }

    /** Reads a stack written by m_41739_. */
    public static ItemStack m_41712_(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.getString("id"));
        return new ItemStack(ForgeRegistries.ITEMS.getValue(id), tag.getInt("Count"));
    }

    /** Writes the item id and count into the tag. */
    public CompoundTag m_41739_(CompoundTag tag) {
        tag.putString("id", item.toString());
        // Written as an int here; Minecraft writes Count as a byte.
        tag.putInt("Count", count);
        return tag;
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
