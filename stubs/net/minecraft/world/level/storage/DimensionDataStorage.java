// Stand-in for Minecraft's DimensionDataStorage: saved data kept under <world>/data.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Reads <name>.dat by Java serialization, not compressed NBT as in Minecraft, and throws on read
 * errors, where Minecraft logs and uses the factory.
 */
public class DimensionDataStorage {
    private final File folder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(File folder) {
        this.folder = folder;
    }

    /** Returns the cached data, else the data loaded from <name>.dat, else a new one. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, ignored -> {
            File file = new File(folder, name + ".dat");
            if (!file.exists()) return factory.get();
            try (ObjectInputStream input = new ObjectInputStream(new FileInputStream(file))) {
                return loader.apply((CompoundTag) input.readObject());
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            } catch (ClassNotFoundException exception) {
                throw new IllegalStateException(exception);
            }
        });
    }
}
