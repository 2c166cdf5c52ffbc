// Stand-in for Forge's ForgeRegistries: the item registry, with air and a few common vanilla items.
package net.minecraftforge.registries;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class ForgeRegistries {
    public static final ForgeRegistry<Item> ITEMS = new ForgeRegistry<>(Items.f_41852_);

    static {
        ITEMS.register(new ResourceLocation("minecraft", "air"), Items.f_41852_);
        // Only these and air are registered; Forge's registry holds every game item.
        for (String name : List.of("stone", "dirt", "cobblestone", "oak_log", "oak_planks", "stick", "coal",
                "diamond", "iron_ingot", "gold_ingot", "emerald", "apple", "bread")) {
            ResourceLocation id = new ResourceLocation("minecraft", name);
            ITEMS.register(id, new Item(id));
        }
    }

    private ForgeRegistries() {}
}
