// Stand-in for Minecraft's PlayerList: the players online.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Shows the message to every player and the console. */
    public void m_240416_(Component message, boolean overlay) {
        // No player gets the message here; Minecraft sends it to each of them.
        server.print("[broadcast] " + message.getString());
    }

    /** Returns the online player with that UUID, or null. */
    public ServerPlayer m_11259_(UUID id) {
        return players.stream().filter(player -> player.m_20148_().equals(id)).findFirst().orElse(null);
    }

    /** Returns the online player with that name, or null. */
    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.m_36316_().getName().equals(name)).findFirst().orElse(null);
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }
}
