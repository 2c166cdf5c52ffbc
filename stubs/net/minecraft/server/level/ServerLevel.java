// Stand-in for Minecraft's ServerLevel: the overworld, here only its saved data.
package net.minecraft.server.level;

import java.nio.file.Path;

import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel {
    private final DimensionDataStorage dataStorage;

    public ServerLevel(Path dataFolder) {
        this.dataStorage = new DimensionDataStorage(dataFolder.toFile());
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }
}
