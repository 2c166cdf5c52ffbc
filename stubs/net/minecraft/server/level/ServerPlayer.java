// Stand-in for Minecraft's ServerPlayer: a player connected to this server.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(MinecraftServer server, GameProfile profile) {
        super(server, profile);
    }
}
