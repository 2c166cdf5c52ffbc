// Stand-in for Forge's registry: values by id, with a default for unknown ids.
package net.minecraftforge.registries;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class ForgeRegistry<V> {
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();
    private final V defaultValue;

    ForgeRegistry(V defaultValue) {
        this.defaultValue = defaultValue;
    }

    void register(ResourceLocation id, V value) {
        entries.put(id, value);
    }

    /** Returns the value for the id, or the default value when unknown. */
    public V getValue(ResourceLocation id) {
        return entries.getOrDefault(id, defaultValue);
    }

    public boolean containsKey(ResourceLocation id) {
        return entries.containsKey(id);
    }

    public Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(entries.keySet());
    }
}
