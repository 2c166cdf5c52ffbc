// Stand-in for Forge's FMLPaths: folders of the running game.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private static Path gameDir;

    /** Sets the game folder; the server calls this as it starts. */
    public static void setup(Path dir) {
        gameDir = dir;
    }

    public Path get() {
        return gameDir.resolve("config");
    }
}
