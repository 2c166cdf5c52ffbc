// Stand-in for Minecraft's Items: here only air; the others live in ForgeRegistries.ITEMS.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item f_41852_ = new Item(new ResourceLocation("minecraft", "air"));

    private Items() {}
}
