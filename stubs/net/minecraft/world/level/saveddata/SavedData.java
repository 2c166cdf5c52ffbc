// Stand-in for Minecraft's SavedData: data a world keeps in a file.
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    /** Fills the tag with what is to be saved. */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    public void m_77762_() {
        dirty = true;
    }

    /** Writes the data to the file when it changed since the last write. */
    public void m_77757_(File file) {
        if (!dirty) return;
        file.getParentFile().mkdirs();
        // Java serialization here, not Minecraft's compressed NBT format.
        try (ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(file))) {
            output.writeObject(m_7176_(new CompoundTag()));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        dirty = false;
    }
}
